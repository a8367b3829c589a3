/*
 * Edits one detail extra-field record of a bank version. Before binding, the form copies its
 * custom parameters into the model and page cache, then loads the existing record by its "number"
 * to fill the interface combo and a single entry row. On "btn_save", it checks that an interface
 * is chosen and that the new key bankVersionID|extra_field is not held by another record. It then
 * deletes the record under the old key and saves a new one. Closing always returns
 * "create_success" to the parent without checking for unsaved changes.
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.aqap.common.model.repository.DetailExtraFieldRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class updateExtraFieldPlugin extends AbstractFormPlugin implements IBillPlugin {

    /**
     * Both repositories are taken from the Spring context once, when the plugin instance is
     * created.
     */
    private DetailExtraFieldRepository detailExtraFieldRepository = SpringContextUtil.getBean(DetailExtraFieldRepository.class);
    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("btn_save".equals(formOperate.getOperateKey())) {
            saveData(args);
        }
    }

    /**
     * Precondition: the "number" parameter must be present and match at least one record, and only
     * the first match is used. A missing parameter or an empty result throws instead of leaving
     * the form blank.
     */
    void setDefaultDataWhenUpdate() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String bankVersionIDAndExtraField = paramMap.get("number").toString();
        List<DetailExtraField> detailExtraFields = detailExtraFieldRepository.findByNumber(bankVersionIDAndExtraField);
        DetailExtraField detailExtraField = detailExtraFields.get(0);
        String detailInterface = detailExtraField.getDetail_interface();
        List<ComboItem> data = new ArrayList<>();
        // The combo gets only this one item, so the detail interface cannot be switched to another
        // while editing.
        data.add(new ComboItem(new LocaleString(detailInterface), detailInterface));
        ComboEdit comboEdit = (ComboEdit) this.getControl("combofield");
        comboEdit.setComboItems(data);
        getModel().getDataEntity().set("combofield", detailInterface);

        IEntryOperate entryOperate = this.getModel();
        // The entry is cleared and then given one new row, so it always holds exactly one row at
        // index 0, which save and isRepeat read.
        entryOperate.deleteEntryData("entryentity");
        int row = entryOperate.createNewEntryRow("entryentity");
        getModel().setValue("extra_field", detailExtraField.getExtra_field(), row);
        getModel().setValue("description", detailExtraField.getDes(), row);
    }

    void saveData(BeforeDoOperationEventArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // "bankVersionID" builds the new key, while "number" is the old key whose record is
        // removed before the new one is saved.
        String bankVersionID = paramMap.get("bankVersionID").toString();
        String bankVersionIdAndExtraField = paramMap.get("number").toString();
        boolean right = isRight(bankVersionID, args);

        // Deleting happens only after validation passes, so a cancelled save leaves the old record
        // untouched. The delete and the save are separate calls.
        if (right) {
            deleteOne(bankVersionIdAndExtraField);
            save(bankVersionID);
            getView().showTipNotification(MultiLang.getAddNewSuccessTip());
        }
    }

    /**
     * 获取到值执行更新
     */
    void save(String bankVersionID) {
        String customID = RequestContext.get().getTenantId();
        String modifier = RequestContext.get().getUserName();
        String detailInterface = (String) getModel().getValue("combofield");
        // A fresh object is created each time, so an update is a delete followed by an insert of a
        // new record rather than an in-place edit.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("detail_extra_field_r");

        IEntryOperate entryOperate = this.getModel();
        DynamicObjectCollection collection = (DynamicObjectCollection) entryOperate.getEntryEntity("entryentity");
        DynamicObject firstEntry = collection.get(0);
        String finalField = firstEntry.getString("extra_field");
        String des = firstEntry.getString("description");

        // The key joins the bank version ID and field name with "|". For example, "B01" and "memo"
        // give "B01|memo", the same format isRepeat and deleteOne use.
        dataEntity.set("number", bankVersionID + "|" + finalField);
        dataEntity.set("group", bankVersionRepository.loadDynamicObjectByBankVersionID(bankVersionID));
        dataEntity.set("detail_interface", detailInterface);
        dataEntity.set("custom_id", customID);
        dataEntity.set("extra_field", finalField);
        dataEntity.set("description", des);
        dataEntity.set("spare", "");
        dataEntity.set("bank_version_id", bankVersionID);
        dataEntity.set("updatename", modifier);
        dataEntity.set("modifytime", new Date());
        DynamicObject[] dataEntities = {dataEntity};

        SaveServiceHelper.save(dataEntities);
    }

    private boolean isRight(String bankVersionID, BeforeDoOperationEventArgs args) {

        String combofield = (String) getModel().getDataEntity().get("combofield");
        // The interface check runs before the duplicate check, so a form with both problems
        // reports only the missing interface.
        if (StringUtil.isNil(combofield)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，交易明细接口必选。", "updateExtraFieldPlugin_0", "ebg-aqap-formplugin"));
            args.setCancel(true);
            return false;
        }

        if (isRepeat(bankVersionID)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，扩展字段重复。", "updateExtraFieldPlugin_2", "ebg-aqap-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 修改时直接将原来的删除
     */
    void deleteOne(String bankversionidAndExtraField) {
        // Every record whose number equals the old key is deleted, not just one.
        DeleteServiceHelper.delete("detail_extra_field_r", new QFilter[]{new QFilter("number", "=", bankversionidAndExtraField)});
    }

    private Boolean isRepeat(String bankVersionID) {
        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        DynamicObject dynamicObject = getModel().getEntryRowEntity("entryentity", 0);
        String number = bankVersionID + "|" + dynamicObject.getString("extra_field");
        // When adding, any existing record with the new key counts as a duplicate.
        if (operationStatus == OperationStatus.ADDNEW) {
            List<DetailExtraField> result = detailExtraFieldRepository.findByNumber(number);
            return result.size() > 0;

        } else {
            //id是当前要修改的扩展字段的id，由于可以修改字段名称，所以要结合bankVersionID一起判断是否重复
            String id = this.getPageCache().get("id");
            // When editing, a match is a duplicate only if it belongs to another record. For
            // example, editing id "7" to "B01|memo" passes if "B01|memo" is id "7" and fails if it
            // is id "9". A null cached id makes any match count as a duplicate.
            DynamicObject itemDynamicObject = detailExtraFieldRepository.queryOne(number);
            if (itemDynamicObject != null) {
                return !itemDynamicObject.getString("id").equalsIgnoreCase(id);
            }
        }
        return false;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // The id is kept in the page cache because isRepeat reads it later, during the save
        // request. The cast requires the "id" parameter to be a String or null.
        getPageCache().put("id", (String) paramMap.get("id"));
        getModel().setValue("bankversion", paramMap.get("bankName"));
        getModel().setValue("bankversionid", paramMap.get("bankVersionID"));
        getModel().setValue("modifier", paramMap.get("modifier"));
        // This shows the time the form was opened, as text. The saved modifytime is taken
        // separately, at save time.
        getModel().setValue("modifieddate", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Runs after the header fields are set, so the combo and entry row are filled last.
        setDefaultDataWhenUpdate();
    }

    /**
     * 页面关闭前
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        //不检查页面数据是否有变化
        e.setCheckDataChange(false);
        // The parent receives "create_success" on every close, including when the user leaves
        // without saving.
        getView().returnDataToParent("create_success");
    }

}
