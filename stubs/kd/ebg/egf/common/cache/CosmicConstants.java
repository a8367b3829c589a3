// Stand-in for the framework library (kd.ebg.egf): shared constants.
package kd.ebg.egf.common.cache;

public final class CosmicConstants {
    /** Business type of a bank-login relation for payments (a value of the business_type combo). */
    public static final String BANK_LOGIN_REL_CONFIG_TYPE_PAY = "pay";
    /** is_key_repeat value of a detail that is not a suspected repeat. */
    public static final int DETAIL_IS_KEY_REPEAT_N = 0;

    private CosmicConstants() {
    }
}
