/*
 * Controls the reconciliation rule list: the toolbar's new, modify and delete buttons are shown
 * only for tenants in a fixed list, and enable/disable is handled entirely here instead of by the
 * platform. After the superclass's beforeDoOperation runs, processBeforeDoOperation logs feature
 * use. It then either switches each selected rule's state between "1" and "0" and refreshes
 * the list, or, for delete, copies each rule into aqap_rc_history_rule before the standard delete
 * goes on. Notifications and the refresh go through small helpers that do nothing when the view is
 * null.
 */
package kd.ebg.aqap.formplugin.plugin.reconciliation;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * aqap_reconciliation_rule 列表的新增、修改、删除按钮受租户白名单控制
 * {@link #afterBindData(EventObject)}
 * 校验规则列表 上增加启用、禁用按钮，预设的不允许被禁用
 * {@link #beforeDoOperation(BeforeDoOperationEventArgs)}
 * {@link #processBeforeDoOperation(BeforeDoOperationEventArgs)}
 */
public class EBReconciliationPlugin extends EbcAddBankListPlugin {

    /**
     * 新增、修改、删除按钮只在这些租户下显示
     */
    public static List<String> TENANT_LIST = Arrays.asList(
            "tenant_feature_sit_fi_test",
            "tenant_devfi_dev"
    );

    /**
     * Logger for this plugin; processBeforeDoOperation also uses it to record feature usage.
     */
    EBGLogger log = EBGLogger.getInstance()
            .getLogger(EBReconciliationPlugin.class);

    @Override
    public void afterBindData(EventObject event) {
        String tenantID = RequestContext.get().getTenantId();
        // True only when the current tenant is in TENANT_LIST, and true makes the three buttons
        // visible; every other tenant, including a null tenant ID, gets them hidden.
        boolean isVisible = TENANT_LIST.contains(tenantID);
        this.getView().setVisible(isVisible, "tblnew", "tblmodify", "tbldel");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The superclass runs first so its own checks can cancel the operation;
        // processBeforeDoOperation then returns early on a cancelled event.
        super.beforeDoOperation(args);
        processBeforeDoOperation(args);
    }

    public void processBeforeDoOperation(BeforeDoOperationEventArgs args) {
        // If the superclass or another handler has already cancelled, nothing is logged and no
        // rule is touched.
        if (args.isCancel()) {
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // The selection may be null or empty; both branches below check this before reading a row.
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();

        // 记录新增、修改、启用、禁用功能的使用情况
        if ("new".equals(operateKey)
                || "modify".equals(operateKey)
                || "enable".equals(operateKey)
                || "disable".equalsIgnoreCase(operateKey)) {
            log.monitorFeature("sk_2024_037_013", "aqap_reconciliation_rule", operateKey, "EBReconciliationPlugin");
        }
        // Enable targets state "1" and disable targets "0". Whatever happens inside, the event is
        // cancelled at the end of this branch, so the platform's own enable/disable operation
        // never runs afterwards.
        if ("enable".equalsIgnoreCase(operateKey)
                || "disable".equalsIgnoreCase(operateKey)) {
            // 启用、禁用功能
            String state = "enable".equalsIgnoreCase(operateKey) ? "1" : "0";
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // Each selected row is processed in turn, with its own notification.
                for (ListSelectedRow selectedRow : listSelectedRowCollection) {
                    // The rule is reloaded by its number, not its primary key, so the record used is
                    // the single rule that matches that number.
                    QFilter qFilter = QFilter.of("number=?", selectedRow.getNumber());
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_reconciliation_rule",
                            qFilter.toArray());
                    // Compares the stored state with the target: disabling a rule stored as "1" goes
                    // ahead, while disabling one already stored as "0" only shows the "already
                    // disabled" tip.
                    if (!state.equalsIgnoreCase(dynamicObject.getString("state"))) {

                        // 预设数据不允许禁用
                        boolean isBankRef = Boolean.parseBoolean(dynamicObject.getString("is_bank_ref"));
                        // Boolean.parseBoolean treats only the text "true", in any case, as preset
                        // data. Presets can still be enabled but are never disabled.
                        if (isBankRef && "0".equalsIgnoreCase(state)) {
                            showTipNotification(this.getView(),
                                    ResManager.loadKDString("预设数据不允许禁用。",
                                            "ReconciliationFormPlugin_2",
                                            "ebg-aqap-formplugin")
                            );
                        } else {

                            // The new state is written to the loaded record and updated in place, so
                            // no new rule row is created.
                            dynamicObject.set("state", state);
                            SaveServiceHelper.update(dynamicObject);
                            showSuccessNotification(this.getView(),
                                    ResManager.loadKDString("数据状态变更成功。",
                                            "EBReconciliationPlugin_1",
                                            "ebg-aqap-formplugin")
                            );
                            // Invokes the list's refresh operation so the changed state column is
                            // reloaded on screen.
                            refreshView(this.getView());
                        }
                    } else {
                        // Picks the "already enabled" or "already disabled" tip from the target state,
                        // since the stored state equals it here.
                        String message = "1".equalsIgnoreCase(state)
                                ? ResManager.loadKDString("数据已为启用状态。",
                                "EBReconciliationPlugin_2",
                                "ebg-aqap-formplugin")
                                : ResManager.loadKDString("数据已为禁用状态。",
                                "EBReconciliationPlugin_3",
                                "ebg-aqap-formplugin");
                        showTipNotification(this.getView(), message);
                    }
                }
            } else {
                // Nothing was selected; the tip is shown and the event is still cancelled below.
                showTipNotification(this.getView(),
                        ResManager.loadKDString("请选择要执行的数据。",
                                "EBReconciliationPlugin_4",
                                "ebg-aqap-formplugin")
                );
            }
            // 已在此处理完成，取消后续的标准操作
            args.setCancel(true);
        } else if ("delete".equalsIgnoreCase(operateKey)) {
            // 对象删除
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // This branch never cancels, so the standard delete runs after the history copies are
                // saved. Each selected row gets a history record.
                for (ListSelectedRow selectedRow : listSelectedRowCollection) {
                    QFilter qFilter = QFilter.of("number=?", selectedRow.getNumber());
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_reconciliation_rule",
                            qFilter.toArray());

                    // 保存删除前的规则到历史记录
                    DynamicObject hisDynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_rc_history_rule");
                    // A freshly generated long ID gives each deletion its own history entry, even when
                    // rules with the same number are deleted more than once.
                    hisDynamicObject.set("id", ID.genLongId());
                    hisDynamicObject.set("group", dynamicObject.get("group"));
                    hisDynamicObject.set("number", dynamicObject.get("number"));
                    hisDynamicObject.set("name", dynamicObject.get("name"));
                    hisDynamicObject.set("biz_type", dynamicObject.get("biz_type"));
                    hisDynamicObject.set("interface_code", dynamicObject.get("interface_code"));
                    hisDynamicObject.set("content_type", dynamicObject.get("content_type"));
                    hisDynamicObject.set("node_name", dynamicObject.get("node_name"));
                    hisDynamicObject.set("node_path", dynamicObject.get("node_path"));
                    hisDynamicObject.set("bank_field_size", dynamicObject.get("bank_field_size"));
                    hisDynamicObject.set("kd_flag", dynamicObject.get("kd_flag"));
                    hisDynamicObject.set("kd_size", dynamicObject.get("kd_size"));
                    hisDynamicObject.set("is_merge", dynamicObject.get("is_merge"));
                    hisDynamicObject.set("is_bank_ref", dynamicObject.get("is_bank_ref"));
                    hisDynamicObject.set("state", dynamicObject.get("state"));
                    hisDynamicObject.set("record_num", dynamicObject.get("record_num"));
                    hisDynamicObject.set("status", "A");
                    // Fixed values on every history entry; operate records that this copy came from a
                    // delete.
                    hisDynamicObject.set("operate", "delete");
                    SaveServiceHelper.save(new DynamicObject[]{hisDynamicObject});
                }
            }
        }
    }

    /**
     * The null checks in these helpers let the operation logic call them without checking the view
     * itself.
     */
    private void refreshView(IFormView view) {
        if (view != null) {
            view.invokeOperation("refresh");
        }
    }

    private void showSuccessNotification(IFormView view, String message) {
        if (view != null) {
            view.showSuccessNotification(message);
        }
    }

    private void showTipNotification(IFormView view, String message) {
        if (view != null) {
            view.showTipNotification(message);
        }
    }
}
