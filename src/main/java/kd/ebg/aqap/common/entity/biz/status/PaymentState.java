package kd.ebg.aqap.common.entity.biz.status;

import kd.bos.dataentity.resource.ResManager;

/** States of a payment, by the numeric code stored in status_id / back_status. */
public enum PaymentState {
    SUBMITTED(1, "已提交"),
    PROCESSING(2, "处理中"),
    SUCCESS(3, "交易成功"),
    FAIL(4, "交易失败"),
    UNKNOWN(5, "交易结果未知");

    private final int id;
    private final String cnName;

    PaymentState(int id, String cnName) {
        this.id = id;
        this.cnName = cnName;
    }

    public String getCnName() {
        return ResManager.loadKDString(cnName, "PaymentState_" + ordinal(), "ebg-aqap-formplugin");
    }

    /** The state of a code, or null for a code that is none of them. */
    public static PaymentState getEnumById(int id) {
        for (PaymentState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }

    /** The state with that Chinese name, or null. */
    public static PaymentState getEnumByCnName(String cnName) {
        for (PaymentState state : values()) {
            if (state.getCnName().equals(cnName)) {
                return state;
            }
        }
        return null;
    }
}
