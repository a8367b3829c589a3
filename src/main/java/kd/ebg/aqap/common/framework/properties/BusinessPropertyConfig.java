package kd.ebg.aqap.common.framework.properties;

/** Defaults of the business settings. */
public final class BusinessPropertyConfig {

    /** Online detail queries allowed per account and day when search_from_bank_max_num is not set. */
    private static final int SEARCH_FROM_BANK_MAX_NUM = 3;

    private BusinessPropertyConfig() {
    }

    public static int getSearchFromBankMaxNumDefualtValue() {
        return SEARCH_FROM_BANK_MAX_NUM;
    }
}
