// Stand-in for the host platform (kd.bos): the view of an open form.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void createControlIndex(List<Control> controls);

    String getEntityId();

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void invokeOperation(String operationKey);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void download(String url);

    <T> T getService(Class<T> type);
}
