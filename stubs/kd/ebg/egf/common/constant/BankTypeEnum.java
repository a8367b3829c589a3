// Stand-in for the framework library (kd.ebg.egf): bank types, held as text in aqap_bank.bank_type.
package kd.ebg.egf.common.constant;

public enum BankTypeEnum {
    /** State-owned commercial bank. */
    guoyou(1),
    /** National joint-stock commercial bank. */
    quanguo(2);

    private final int value;

    BankTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
