/*
 * Loads each text by its key from the ebg-aqap-formplugin resources, with the Chinese text as the
 * fallback.
 */
package kd.ebg.aqap.formplugin.lang;

import kd.bos.dataentity.resource.ResManager;

/** Localized texts shared by several forms. */
public final class MultiLang {

    private static final String PROJECT = "ebg-aqap-formplugin";

    private MultiLang() {
    }

    public static String getAddNewSuccessTip() {
        return ResManager.loadKDString("保存成功。", "MultiLang_0", PROJECT);
    }

    /**
     * The loaded text must keep exactly one %s, which receives bankLoginId.
     */
    public static String getCheckLinkErrorTip(String bankLoginId) {
        return String.format(ResManager.loadKDString("前置机【%s】的连接地址不正确，请检查。", "MultiLang_1", PROJECT), bankLoginId);
    }
}
