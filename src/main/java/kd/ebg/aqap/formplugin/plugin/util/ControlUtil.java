package kd.ebg.aqap.formplugin.plugin.util;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Helpers for the certificate upload controls of the bank-login form. */
public final class ControlUtil {
    /** Form that uploads one certificate and returns it as CertInfo JSON. */
    public static final String UPLOAD_FORM_ID = "aqap_cert_upload";

    private ControlUtil() {
    }

    /**
     * Opens the upload page captioned with the item's name, modal or in a new tab, for the bank version; its close
     * callback on the plugin has the upload button key as action id.
     */
    public static void showUploadPage(String caption, String uploadKey, boolean modal, AbstractFormPlugin plugin,
                                      IFormView view, String bankVersion) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(UPLOAD_FORM_ID);
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(modal ? ShowType.Modal : ShowType.MainNewTabPage);
        parameter.setCustomParam("bankVersion", bankVersion);
        parameter.setCloseCallBack(new CloseCallBack(plugin, uploadKey));
        view.showForm(parameter);
    }

    /** The name for key in comma-joined "btn_<id>-<name>" pairs, "" when there is none. */
    public static String getUploadName(String nameMap, String key) {
        if (nameMap != null && key != null) {
            for (String pair : nameMap.split(",")) {
                if (pair.startsWith(key + "-")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return "";
    }
}
