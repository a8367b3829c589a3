// Stand-in for the framework library (kd.ebg.egf): reads the saved configuration of bank logins.
package kd.ebg.egf.common.framework.service;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public final class BankLoginConfigService {
    private static final BankLoginConfigService INSTANCE = new BankLoginConfigService();

    private BankLoginConfigService() {
    }

    public static BankLoginConfigService getInstance() {
        return INSTANCE;
    }

    /** The aqap_bank_login_config rows of this bank-login number and tenant. */
    public List<BankLoginConfig> getBankLoginConfigByBankLogin(String bankLoginId, String tenantId) {
        QFilter filter = new QFilter("number", "=", bankLoginId).and(new QFilter("custom_id", "=", tenantId));
        return QueryServiceHelper.query("aqap_bank_login_config", "bank_config_id, bank_config_value", filter.toArray())
                .stream().map(r -> new BankLoginConfig(r.getString("bank_config_id"), r.getString("bank_config_value")))
                .toList();
    }
}
