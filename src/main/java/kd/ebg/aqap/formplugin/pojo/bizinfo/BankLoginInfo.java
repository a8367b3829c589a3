package kd.ebg.aqap.formplugin.pojo.bizinfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/** One configuration item of a bank version, read from an aqap_bank_login_item row. */
public class BankLoginInfo {
    private final String bankConfigId;
    private final String bankConfigName;
    private final String bankConfigValue;
    private final String inputType;
    private final String type;
    private final boolean nullable;

    public BankLoginInfo(DynamicObject item) {
        bankConfigId = item.getString("bank_config_id");
        bankConfigName = item.getString("name");
        bankConfigValue = item.getString("bank_config_value");
        inputType = item.getString("input_type");
        String group = item.getString("type");
        type = group == null || group.isEmpty() ? null : group;
        nullable = item.getBoolean("nullable");
    }

    /** The item id, also the key of its property on the bank-login form. */
    public String getBankConfigId() {
        return bankConfigId;
    }

    public String getBankConfigName() {
        return bankConfigName;
    }

    public MultiLangEnumBridge getMlBankConfigName() {
        return new MultiLangEnumBridge(bankConfigName, "BankLoginInfo_" + bankConfigId, "ebg-aqap-formplugin");
    }

    /** The default value. */
    public String getBankConfigValue() {
        return bankConfigValue;
    }

    public String getInputType() {
        return inputType;
    }

    /** The panel group, null for the default group. */
    public String getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }
}
