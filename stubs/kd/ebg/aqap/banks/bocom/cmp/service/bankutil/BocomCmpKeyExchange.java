// Stand-in for the bank side of the key exchange: the bank issues a new working key for a bank login.
package kd.ebg.aqap.banks.bocom.cmp.service.bankutil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;

public final class BocomCmpKeyExchange {
    private static final SecureRandom RANDOM = new SecureRandom();

    private BocomCmpKeyExchange() {
    }

    /**
     * Makes a new key for the current context's bank login and tenant and keeps it as their only aqap_bank_key row
     * (bank_login, custom_id, work_key, create_time). Code "0" on success; otherwise another code and the reason.
     */
    public static Map<String, String> execute() {
        EBContext context = EBContext.getContext();
        if (context == null || context.getBankLoginID() == null || context.getBankLoginID().isEmpty()) {
            return result("1", "当前线程没有前置机上下文");
        }
        String bankLogin = context.getBankLoginID();
        if (context.getParameters().isEmpty()) {
            return result("2", "前置机" + bankLogin + "没有已保存的配置");
        }
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        QFilter filter = new QFilter("bank_login", "=", bankLogin).and(new QFilter("custom_id", "=", context.getCustomID()));
        DeleteServiceHelper.delete("aqap_bank_key", filter.toArray());
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_bank_key");
        row.set("bank_login", bankLogin);
        row.set("custom_id", context.getCustomID());
        row.set("work_key", HexFormat.of().formatHex(key));
        row.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
        return result("0", "密钥已保存");
    }

    private static Map<String, String> result(String code, String msg) {
        return Map.of("code", code, "msg", msg);
    }
}
