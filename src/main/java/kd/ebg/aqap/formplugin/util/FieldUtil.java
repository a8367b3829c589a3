package kd.ebg.aqap.formplugin.util;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/** Display names of configuration items. */
public final class FieldUtil {

    private FieldUtil() {
    }

    /** The localized name, or the plain name when there is none. */
    public static String getName(MultiLangEnumBridge mlName, String name) {
        String text = mlName == null ? null : mlName.getDescription();
        return text == null || text.isEmpty() ? name : text;
    }
}
