// Stand-in for the framework library (kd.ebg.egf): one saved configuration value of a bank login.
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfig {
    private final String bankConfigId;
    private final String bankConfigValue;

    public BankLoginConfig(String bankConfigId, String bankConfigValue) {
        this.bankConfigId = bankConfigId;
        this.bankConfigValue = bankConfigValue;
    }

    public String getBankConfigId() {
        return bankConfigId;
    }

    public String getBankConfigValue() {
        return bankConfigValue;
    }
}
