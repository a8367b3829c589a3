// Stand-in for the framework library (kd.ebg.egf): maps business names to business types.
package kd.ebg.egf.common.framework.frame;

import java.util.Locale;

public enum BusinessTypeUtil {
    INSTANCE;

    /** Business type number of a business name (case-insensitive); null for empty or unknown names. */
    public String getBusinessType(String bizName) {
        String name = bizName == null ? "" : bizName.trim().toLowerCase(Locale.ROOT);
        return switch (name) {
            case "pay", "querypay" -> "pay";
            case "balance", "detail", "receipt" -> name;
            default -> null;
        };
    }

    /** True for the businesses whose logs span several pages: detail and receipt. */
    public boolean isMuilPage(String bizName) {
        String type = getBusinessType(bizName);
        return "detail".equals(type) || "receipt".equals(type);
    }
}
