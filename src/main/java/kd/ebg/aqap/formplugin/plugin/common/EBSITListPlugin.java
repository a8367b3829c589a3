/*
 * A bank list plugin that shows a set of toolbar items only for the tenants in a fixed list, and
 * handles two row operations. Both operations act only when exactly one row is selected.
 * "editbatchsize" loads the selected pay-interface record, checks its bank type, business type and
 * batch limit, and opens a modal edit form whose close callback refreshes the list. "viewDoc"
 * loads the record's document URL and either asks the client to open it or cancels the operation
 * with a tip.
 */
package kd.ebg.aqap.formplugin.plugin.common;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.constant.BankTypeEnum;
import kd.ebg.egf.common.utils.string.StringUtils;

public class EBSITListPlugin extends EbcAddBankListPlugin {

    /**
     * Matching is by exact tenant ID. A tenant listed here gets the toolbar items shown, and every
     * other tenant has them hidden.
     */
    public static List<String> TENANT_LIST = Arrays.asList(
            "tenant_feature_sit_fi_test",
            "tenant_devfi_dev");
    private static final String PAY_BIZ_TYPE = "pay";
    /**
     * The same action ID is given to the modal form's CloseCallBack and checked in closedCallBack,
     * so both places must keep using this constant.
     */
    private static final String CALLBACKID_REFRESH = "refresh";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tenantID = RequestContext.get().getTenantId();
        boolean isVisible = TENANT_LIST.contains(tenantID);
        this.getView().setVisible(isVisible,
                "tblnew",
                "baritemap1",
                "tbldel",
                "tblsubmit",
                "tblaudit",
                "tbldisable",
                "tblnamehistory");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("editbatchsize", formOperate.getOperateKey())) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // With zero rows or several rows selected, nothing happens and the operation is not
            // cancelled.
            if (listSelectedData.size() == 1) {
                ListSelectedRow listSelectedRow = listSelectedData.get(0);
                // The cast assumes the list's primary key is a Long.
                Long value = (Long) listSelectedRow.getPrimaryKeyValue();
                QFilter filter = QFilter.of("id=?", value);
                // Only the fields needed for the checks and the form parameters are loaded. If no
                // record has this id, the result is null and the operation does nothing.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_pay_interface",
                        "group.number,biz_type.number,limit_num,group.bank_type",
                        filter.toArray());
                if (dynamicObject != null) {
                    int limitNum = dynamicObject.getInt("limit_num");
                    String bizType = dynamicObject.getString("biz_type.number");
                    String bankVersion = dynamicObject.getString("group.number");
                    String bankType = dynamicObject.getString("group.bank_type");
                    // bank_type is held as a string, so it is compared with the string form of the
                    // enum values. Any other value, including null, shows the tip and stops. These
                    // returns do not cancel the operation.
                    if (!String.valueOf(BankTypeEnum.guoyou.getValue()).equals(bankType) && !String.valueOf(BankTypeEnum.quanguo.getValue()).equals(bankType)) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前只支持修改【国有商业银行】和【全国性股份制商业银行】。",
                                "EBSITListPlugin_3", "ebg-aqap-formplugin"));
                        return;
                    }

                    // The checks run in order: bank type, then business type "pay", then the batch
                    // limit. Only the first failing check shows its tip.
                    if (!PAY_BIZ_TYPE.equals(bizType)) {
                        this.getView().showTipNotification(ResManager.loadKDString("业务类型非【付款】，不支持修改。", "EBSITListPlugin_0", "ebg-aqap-formplugin"));
                        return;
                    }
                    // A limit of 0 or 1 is rejected; 2 or more opens the editor.
                    if (limitNum <= 1) {
                        this.getView().showTipNotification(ResManager.loadKDString("【每批最大笔数】没有大于1，不支持修改。", "EBSITListPlugin_1", "ebg-aqap-formplugin"));
                        return;
                    }
                    formShowParameter.setStatus(OperationStatus.EDIT);
                    // The edit form receives the primary key, the row's display name and the bank
                    // version number as custom parameters.
                    formShowParameter.setCustomParam("value", value);
                    formShowParameter.setCustomParam("name", listSelectedRow.getName());
                    formShowParameter.setCustomParam("number", bankVersion);
                    formShowParameter.setAppId("aqap");
                    formShowParameter.setFormId("aqap_pay_limit_edit");
                    // When the modal form closes, control returns to closedCallBack with the
                    // "refresh" action ID.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACKID_REFRESH));
                    this.getView().showForm(formShowParameter);
                }
            }
        } else if (StringUtils.equals("viewDoc", formOperate.getOperateKey())) {
            viewDoc(args);
        }
    }

    /**
     * 查看接口文档
     */
    public void viewDoc(EventObject e) {
        // The cast assumes the caller passes the BeforeDoOperationEventArgs from
        // beforeDoOperation. Any other EventObject throws ClassCastException.
        BeforeDoOperationEventArgs args = (BeforeDoOperationEventArgs) e;
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        if (listSelectedData.size() == 1) {
            ListSelectedRow listSelectedRow = listSelectedData.get(0);
            Long value = (Long) listSelectedRow.getPrimaryKeyValue();
            QFilter filter = QFilter.of("id=?", value);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_pay_interface",
                    "doc_url",
                    filter.toArray());
            if (dynamicObject != null) {
                String url = dynamicObject.getString("doc_url");
                if (StringUtils.isNotEmpty(url)) {
                    // The client view proxy is asked to run the "openUrl" action, so the page is
                    // opened on the client with the stored URL.
                    IClientViewProxy proxy =
                            (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
                    Map<String, String> params = new HashMap<>();
                    params.put("url", url);
                    proxy.addAction("openUrl", params);
                } else {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("接口文档不支持查看。", "EBSITListPlugin_4", "ebg-aqap-formplugin"));
                    // An empty URL and a missing record each cancel the operation but show
                    // different tips, so the user can tell "not viewable" apart from "not
                    // maintained".
                    args.setCancel(true);
                }


            } else {
                this.getView().showTipNotification(ResManager.loadKDString("接口文档尚未维护。", "EBSITListPlugin_2", "ebg-aqap-formplugin"));
                args.setCancel(true);
            }
        }


    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        if (CALLBACKID_REFRESH.equals(closedCallBackEvent.getActionId())) {
            // The list reloads whenever the edit form closes, whether or not anything was saved
            // there.
            this.getView().invokeOperation("refresh");
        }
    }
}
