/*
 * Runs the list of aqap_new_log records. It narrows the rows to what a calling page asked for,
 * preloads filter choices and defaults, and opens other forms for selected rows. setFilter and
 * filterContainerInit both read the form's custom params: bank_id, bank_batch_seq_id,
 * logger_batch_no, bd_biz_name, bd_biz_name_id and the trans_date range. setFilter keeps state in
 * the page cache so that the caller's restriction holds until the user filters by another bank
 * version or business. beforeDoOperation turns donothing and openbank into new forms, and
 * packageData hides the openbank button on rows whose logger_type isn't 1.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.plugin.util.InitComboItemUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.framework.frame.BusinessTypeUtil;

public class BanknewLogPlugin extends EbcAddBankListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> eQFilters = e.getQFilters();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // The isFromPayment cache key holds the state: null before the first filter pass,
        // isFromPayment or isFromReceiptTask once the detail-number or batch-number filter has
        // been applied, and Pass once the user's own filters have taken over.
        String isFromPayment = getView().getPageCache().get("isFromPayment");
        QFilter bankVersionFilter = eQFilters.stream().filter(q -> "bd_bank_version.id".equalsIgnoreCase(q.getProperty())).findFirst().orElse(null);
        QFilter bizNameFilter = eQFilters.stream().filter(q -> "bd_biz_name.id".equalsIgnoreCase(q.getProperty())).findFirst().orElse(null);
        // On later passes, compares the user's filters with the caller's params. Example: bank_id
        // is "123" and the user picks bank version 456, so 456 ≠ 123 and the state becomes Pass;
        // keeping version 123 leaves it unchanged. Without a version filter, any bank_id param or
        // a business-name filter also gives Pass.
        if (Objects.equals(isFromPayment, "isFromPayment") || Objects.equals(isFromPayment, "isFromReceiptTask")) {
            if (Objects.nonNull(bankVersionFilter)) {
                if (Objects.isNull(paramMap.get("bank_id"))) {
                    getView().getPageCache().put("isFromPayment", "Pass");
                } else {
                    String bankID = (String) paramMap.get("bank_id");
                    // The filter value is cast to Long, so a single numeric version id is assumed
                    // here; bank_id arrives as a String and is parsed.
                    long bankVersionId = (Long) bankVersionFilter.getValue();
                    if (bankVersionId != Long.parseLong(bankID)) {
                        getView().getPageCache().put("isFromPayment", "Pass");
                    }
                }
            } else {
                if (Objects.nonNull(paramMap.get("bank_id")) || Objects.nonNull(bizNameFilter)) {
                    getView().getPageCache().put("isFromPayment", "Pass");
                }
            }
        }
        // Adds the detail-number restriction on the first pass, or while the state is still
        // isFromPayment. The cache is read again here, so a Pass written just above drops the
        // restriction in this same pass.
        if (!CollectionUtils.isEmpty(paramMap) && paramMap.get("bank_batch_seq_id") != null &&
                (isFromPayment == null || Objects.equals(this.getView().getPageCache().get("isFromPayment"), "isFromPayment"))) {
            Object seqID = paramMap.get("bank_batch_seq_id");
            if (seqID != null) {
                e.getQFilters().add(new QFilter("logger_detail_no", "=", seqID));
                this.getView().getPageCache().put("isFromPayment", "isFromPayment");
            }
        }

        // Adds the batch-number restriction on the first pass, or while the isFromPayment cache
        // key holds the isFromReceiptTask marker. A bd_biz_name param, when given, also limits
        // rows by business number.
        if (!CollectionUtils.isEmpty(paramMap) && paramMap.get("logger_batch_no") != null &&
                (isFromPayment == null || Objects.equals(this.getView().getPageCache().get("isFromPayment"), "isFromReceiptTask"))) {
            Object seqID = paramMap.get("logger_batch_no");
            if (seqID != null) {
                e.getQFilters().add(new QFilter("logger_batch_no", "=", seqID));
                this.getView().getPageCache().put("isFromPayment", "isFromReceiptTask");
            }
            Object bd_biz_name = paramMap.get("bd_biz_name");
            if (bd_biz_name != null) {
                e.getQFilters().add(new QFilter("bd_biz_name.number", "=", bd_biz_name));
            }
        }
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        // Prefills the logger_batch_no filter field with the batch the caller passed, so the
        // applied restriction is visible to the user.
        if (!CollectionUtils.isEmpty(paramMap)) {
            String logger_batch_no = (String) paramMap.get("logger_batch_no");
            FilterColumn textFilter = args.getFilterColumn("logger_batch_no");
            if (StringUtils.isNotEmpty(logger_batch_no))
                textFilter.setDefaultValue(logger_batch_no);
        }
        // Each common filter column is matched by field name. The bank version and business name
        // columns get new item lists from InitComboItemUtil and default to the caller's bank_id or
        // bd_biz_name_id. dt_query defaults to the caller's dates, but only when a start date was
        // passed.
        for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.equalsIgnoreCase("bd_bank_version.name")) {
                List<ComboItem> bankItems = InitComboItemUtil.initBankVersionList();
                commonFilterColumn.getComboItems().clear();
                commonFilterColumn.setComboItems(bankItems);
                if (!CollectionUtils.isEmpty(paramMap) && Objects.nonNull(paramMap.get("bank_id"))) {
                    commonFilterColumn.setDefaultValue((String) paramMap.get("bank_id"));
                }
            } else if (!CollectionUtils.isEmpty(paramMap) && "dt_query".equalsIgnoreCase(fieldName) &&
                    Objects.nonNull(paramMap.get("trans_date_start"))) {
                // Range in start, end order; trans_date_end is added as-is and may be null if only
                // a start was passed.
                List<Object> dateRange = new ArrayList<Object>(2);
                dateRange.add(paramMap.get("trans_date_start"));
                dateRange.add(paramMap.get("trans_date_end"));
                commonFilterColumn.setDefaultValues(dateRange);
            } else if (fieldName.equalsIgnoreCase("bd_biz_name.number")) {
                List<ComboItem> bizNameItems = InitComboItemUtil.initBizNameList();
                commonFilterColumn.getComboItems().clear();
                commonFilterColumn.setComboItems(bizNameItems);
                if (!CollectionUtils.isEmpty(paramMap) && Objects.nonNull(paramMap.get("bd_biz_name_id"))) {
                    commonFilterColumn.setDefaultValue((String) paramMap.get("bd_biz_name_id"));
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Stops if the base plugin already cancelled the operation.
        if (args.isCancel()) return;
        Map<String, Object> params = new HashMap<>(16);
        FormOperate formOperate = (FormOperate) args.getSource();
        String bizName = null;
        // donothing opens a log-detail page instead of its default action. With several selected
        // rows, each pass overwrites log_id and bizName, so the last row decides both, and one
        // record is loaded per row.
        if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
            ListSelectedRowCollection rowCollections = args.getListSelectedData();
            for (ListSelectedRow row : rowCollections) {
                params.put("log_id", row.getPrimaryKeyValue());
                QFilter filter = QFilter.of("id=?", row.getPrimaryKeyValue());
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_new_log", "id,biz_name", filter.toArray());
                bizName = dynamicObject.getString("biz_name");
            }
            args.setCancel(true);//不使用默认的弹窗给，自己创建新窗口
            FormShowParameter showParameter = new FormShowParameter();
            // Multi-page businesses get aqap_log_detail_query; all others, including rows with no
            // biz_name, get aqap_log_detail.
            if (StringUtils.isNotEmpty(bizName) && BusinessTypeUtil.INSTANCE.isMuilPage(bizName)) {
                showParameter.setFormId("aqap_log_detail_query");
            } else {
                showParameter.setFormId("aqap_log_detail");
            }

            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);
        } else if (StringUtils.equals("openbank", formOperate.getOperateKey())) {
            ListSelectedRowCollection rowCollections = args.getListSelectedData();
            for (ListSelectedRow row : rowCollections) {
                params.put("log_id", row.getPrimaryKeyValue());
            }
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("aqap_bank_log");
            showParameter.setCustomParams(params);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {

        // Only the operation column is changed: its openbank item is visible just for rows with
        // logger_type 1. Other columns and items pass through unchanged to super.
        if (e.getSource() instanceof ListOperationColumnDesc) {
            List<OperationColItem> items = (List<OperationColItem>) e.getFormatValue();
            DynamicObject rowData = e.getRowData();
            int loggerType = rowData.getInt("logger_type");
            for (OperationColItem item : items)
                if ("openbank".equalsIgnoreCase(item.getOperationKey()))
                    item.setVisible(loggerType == 1);
        }
        super.packageData(e);
    }

}
