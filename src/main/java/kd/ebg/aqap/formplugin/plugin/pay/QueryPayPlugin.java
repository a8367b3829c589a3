/*
 * Backs a paged list of payment records from aqap_bd_paymentinfo for the current tenant, with
 * colour-coded status columns and links to log views. The filter panel, quick search and custom
 * form parameters each store their conditions in the page cache, as strings such as a JSON list of
 * batch ids, a status list and a date-time range. beforeCreateListDataProvider reads those cache
 * entries into a parameter map and installs a provider that calls getCollection for each page.
 * getCollection counts and loads the rows, then rewrites row fields for display, and packageData
 * colours cells from the rewritten values. setFilter must run before the provider, because its
 * leftover platform filters are only used on the date-range query path.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;
import kd.ebg.aqap.formplugin.plugin.log.PayRouteLogPlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * 交易流水查询
 */
public class QueryPayPlugin extends EBGBasePlugin {

    /**
     * Used only to turn the cached selectedAcntId into an account number for the acc_no condition.
     */
    private EbcBankAcntRepository bankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private static final String ENTITY_KEY_PAYMENTINFO = "aqap_bd_paymentinfo";
    /**
     * Set by getCollection on every page load and read by the list provider as the total row
     * count, so the count always matches the most recent query.
     */
    private int totalNum = 0;
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";//日期显示格式
    /**
     * Platform filters kept by setFilter; getCollection puts its own tenant and date filter at the
     * head and uses the whole list only when it is not querying by batch ids.
     */
    private LinkedList<QFilter> rowQFilter = new LinkedList<QFilter>();

    /**
     * Copies the platform's filters into rowQFilter but drops those on bank_version.*,
     * bank_acnt.*, status_msg and trans_date. Status and date are applied from the page cache in
     * getCollection, so keeping them here would apply those conditions twice. The list is cleared
     * first so filters from an earlier search do not carry over.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        rowQFilter.clear();
        if (CollectionUtil.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                if (StringUtils.isNotEmpty(qFilter.getProperty())) {
                    if (qFilter.getProperty().startsWith("bank_version.") || qFilter.getProperty().startsWith("bank_acnt.")) {
                        continue;
                    }
                    else if ("status_msg".equalsIgnoreCase(qFilter.getProperty())) {
                        continue;
                    }
                    else if ("trans_date".equalsIgnoreCase(qFilter.getProperty())) {
                        continue;
                    }
                    rowQFilter.add(qFilter);
                }
            }
        }

    }

    /**
     * When the page was opened with custom parameters, for example from another instruction list,
     * fills the trans_date range and status_msg defaults of the common filter panel from them.
     * Without parameters the panel keeps its own defaults.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        if (CollectionUtils.isEmpty(paramMap))
            return;
        /**
         * 有指令查询的列表,则新建标签默认赋值
         */
        for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.equalsIgnoreCase("trans_date")) {
                // trans_date_start is the only key checked here; trans_date_end is copied even if
                // it is null.
                if (paramMap.get("trans_date_start") != null) {
                    List<Object> dateRange = new ArrayList<Object>(1);
                    dateRange.add(paramMap.get("trans_date_start"));
                    dateRange.add(paramMap.get("trans_date_end"));
                    commonFilterColumn.setDefaultValues(dateRange);
                }
            } else if (fieldName.equalsIgnoreCase("status_msg")) {
                if (paramMap.get("status_msg") != null) {
                    commonFilterColumn.setDefaultValue((String) paramMap.get("status_msg"));
                }
            }
        }
    }

    /**
     * Saves the quick-search values and the chosen status into the page cache so that
     * beforeCreateListDataProvider can read them on the next data load.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        List<Map<String, List<Object>>> fastFilters = args.getFastFilterValues();
        List<String> batchSeqIDList = new ArrayList<>(16);
        /**
         * 快速搜索条件暂时放在页面缓存
         */
        if (fastFilters.size() > 0) {
            // Flattens the Value list of every fast filter into one list of batch ids. For
            // example, two filters holding [A] and [B, C] give ["A","B","C"]. No fast filter gives
            // "[]", which later counts as having no quick search.
            for (int i = 0; i < fastFilters.size(); i++) {
                List<Object> batchSeqIDs = fastFilters.get(i).get("Value");
                for (int j = 0; j < batchSeqIDs.size(); j++) {
                    batchSeqIDList.add(String.valueOf(batchSeqIDs.get(j)));
                }
            }
        }
        String SearchCondition = JSON.toJSONString(batchSeqIDList);
        this.getPageCache().put("SearchCondition", SearchCondition);
        /**
         * 标签中指令状态条件暂时放在页面缓存
         */

        String payStatus = String.valueOf(getConditionValue(args.getFilterValues(), "status_msg"));
        if ("null".equalsIgnoreCase(payStatus)) {
            payStatus = "";
        }
        this.getPageCache().put("status_msg", payStatus);
    }

    /**
     * Looks up one field of the custom filter by name and returns its Value list, or null when
     * that field was not submitted.
     */
    private Object getConditionValue(Map<String, List<Map<String, List<Object>>>> argsMap, String key) {
        Map<String, Object> map = this.getConditionValues(argsMap);
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return null;
        }
    }

    /**
     * Builds a map from the first FieldName entry of each custom filter row to that row's whole
     * Value list. If a field appears twice, the later row wins.
     */
    private Map<String, Object> getConditionValues(Map<String, List<Map<String, List<Object>>>> argsMap) {
        Map<String, Object> map = new HashMap<String, Object>(1);
        List<Map<String, List<Object>>> customFilter = argsMap.get("customfilter");
        for (int i = 0; i < customFilter.size(); i++) {
            List<Object> tempKeyList = customFilter.get(i).get("FieldName");
            List<Object> tempValueList = customFilter.get(i).get("Value");
            map.put(String.valueOf(tempKeyList.get(0)), tempValueList);
        }
        return map;
    }

    /**
     * Colours the status cells while the list renders: green for SUCCESS, orange for UNKNOWN and
     * red for FAIL. Other states keep the default colour. The row index used is the id that
     * getCollection rewrote to the row's offset. back_status is matched by its Chinese name,
     * because getCollection already replaced the code with getStatusName's text.
     */
    public void packageData(PackageDataEvent evt) {

        Object obj = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        int status = rowData.getInt("status_id");
        String back_status = rowData.getString("back_status");
        int seq = rowData.getInt("id");

        if (obj instanceof ComboColumnDesc) {
            if ("status_msg".equalsIgnoreCase(((ComboColumnDesc) obj).getKey())) {
                if (PaymentState.SUCCESS == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#1BA854");
                } else if (PaymentState.UNKNOWN == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#FF991C");
                } else if (PaymentState.FAIL == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#FB2323");
                }
            }
        } else if (obj instanceof TextColumnDesc) {
            if ("back_status".equalsIgnoreCase(((TextColumnDesc) obj).getKey())) {
                if (PaymentState.SUCCESS == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#1BA854");
                } else if (PaymentState.UNKNOWN == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#FF991C");
                } else if (PaymentState.FAIL == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#FB2323");
                }
            }
        }
    }

    /**
     * Sends a one-cell style to the billlistap list control, setting only the foreground colour of
     * one field in one row.
     */
    private void setListUnitStyle(int row, String key, String color) {
        List<CellStyle> cellStyles = new ArrayList<CellStyle>(16);
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(key);
        cellStyle.setRow(row);
        cellStyle.setForeColor(color);
        cellStyles.add(cellStyle);
        BillList billList = this.getView().getControl("billlistap");
        billList.setCellStyle(cellStyles);
    }

    /**
     * Builds the query parameters from the page cache and installs a list data provider that pages
     * through getCollection.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        String SearchCondition = this.getPageCache().get("SearchCondition");
        String acntNo = "";
        String payStatus = "";
        String bankVersion = "";
        LocalDate startDate = LocalDate.now();
        LocalDate endDate = LocalDate.now();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        /**
         * 无快捷搜索条件
         */
        if (StringUtil.isNil(SearchCondition) || "[]".equalsIgnoreCase(SearchCondition)) {
            /**
             * 如果是第一次进入,参数时间为null,给当前日期赋值(如指令传递了查询时间,则按照指令传递的时间赋值)
             */
            if (this.getPageCache().get("isFirstInit") == null
                    && !CollectionUtils.isEmpty(paramMap)
                    && paramMap.get("trans_date_start") != null) {//有指令查询的列表用于新建时间赋值
                this.getPageCache().put("startDateTime", (String) paramMap.get("trans_date_start"));
                this.getPageCache().put("endDateTime", (String) paramMap.get("trans_date_end"));
                this.getPageCache().put("status_msg", (String) paramMap.get("status_msg"));
                this.getPageCache().put("isFirstInit", "false");
            } else { //所有指令列表查询
                // With no range cached yet, both ends default to the current time, which
                // getCollection widens to cover the whole current day.
                if (StringUtil.isNil(this.getPageCache().get("startDateTime"))) {
                    this.getPageCache().put("startDateTime", DateUtil.formatDate(new Date(), dateFormat));
                    this.getPageCache().put("endDateTime", DateUtil.formatDate(new Date(), dateFormat));
                }
            }
            if (StringUtil.isNotNil(this.getPageCache().get("selectedAcntId"))) {
                DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf(this.getPageCache().get("selectedAcntId")));
                acntNo = acnt.getString("number");
            }
            if (StringUtil.isNotNil(this.getPageCache().get("bank_version"))) {
                bankVersion = this.getPageCache().get("bank_version");
            }
            /**
             * 从缓存中取的时间为string
             */
            startDate = LocalDate.parse(this.getPageCache().get("startDateTime"), DateTimeFormatter.ofPattern(dateFormat));
            endDate = LocalDate.parse(this.getPageCache().get("endDateTime"), DateTimeFormatter.ofPattern(dateFormat));
        }

        /**
         *  指令状态条件传到ListDataProvider的条件中
         */
        if (StringUtil.isNotNil(this.getPageCache().get("status_msg"))) {
            payStatus = this.getPageCache().get("status_msg");
        }

        Map<String, Object> params = new HashMap<>(5);
        params.put("accNo", acntNo);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("SearchCondition", SearchCondition);
        params.put("status_msg", payStatus);
        params.put("bank_version", bankVersion);
        IPageCache iPageCache = this.getPageCache();
        String dataCountCacheKey = "page_data_data_count";
        // iPageCache and the params map are captured here. getRealCount reads the count that
        // getData last stored, so getData must run before the count is asked for.
        args.setListDataProvider(new ListDataProvider() {
            public int getRealCount() {
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Turns the row offset into a page number. For example, start 40 and limit 20 give
                // page 2 with 20 rows. This assumes start is a multiple of limit.
                int currentPage = start / limit;
                int pageSize = limit;
                DynamicObjectCollection dataCollection = getCollection(currentPage, pageSize, params);
                if (dataCollection != null) {
                    this.getQueryResult().setCollection(dataCollection);
                    this.getQueryResult().setDataCount(totalNum);
                    iPageCache.put(dataCountCacheKey, totalNum + "");
                } else {
                    // getCollection returns null only when the date range is invalid. The count is
                    // then reset to zero so the pager shows no rows.
                    iPageCache.put(dataCountCacheKey, "0");
                }
                return dataCollection;
            }
        });
    }

    /**
     * Returns one page of payment records plus the total count, which it stores in totalNum. With
     * a non-empty list of batch ids it filters by tenant, those ids and the status. Otherwise it
     * filters by tenant, date range, account, status, bank version and the platform filters from
     * setFilter.
     */
    public DynamicObjectCollection getCollection(int page, int pageSize, Map<String, Object> params) {
        String customID = RequestContext.get().getTenantId();
        String accNo = (String) params.get("accNo");
        LocalDate startDate = (LocalDate) params.get("startDate");
        LocalDate endDate = (LocalDate) params.get("endDate");
        String SearchCondition = (String) params.get("SearchCondition");
        String payStatus = (String) params.get("status_msg");
        String bankVersion = (String) params.get("bank_version");
        // An end date before the start date shows an error and returns null, and no query runs.
        if (endDate.isBefore(startDate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("查询截止日期超前于起始日期。", "QueryPayPlugin_1", "ebg-aqap-formplugin"));
            return null;
        }

        /**
         * 查询结束日期,由yyyy-mm-dd变成yyyy-mm-dd+1天
         */
        endDate = endDate.plusDays(1L);

        /**
         * 需要显示的字段
         */
        String selectFields = "id,custom_id,bank_version_id,amount,iso_currency_code,acc_no,acc_name,income_acc_no,income_acc_name,status_id,status_msg,"
                + "batch_seq_id,insert_time,update_operation,reason,operator,"
                + "back_status,last_submit_time,update_time," +
                   "detail_seq_id,bank_batch_seq_id,bank_detail_seq_id,detail_biz_no,version,"
                + "back_bank_status,sync_count,reversed1,reversed_biz_field,reversed2,verify_field,bank_msg";

        /**
         * 根据页面查询查询条件,从数据库拿数
         */
        DynamicObject[] dynamicObjects;
        DynamicObjectCollection dCollection;
        QFilter[] qFilters = new QFilter[1];
        boolean queryByDateRange;
        if (StringUtil.isNotNil(SearchCondition)) {
            List<String> batchSeqIDList = JSONArray.parseArray(SearchCondition, String.class);
            // Parsing "[]" gives an empty list, which sends the query down the date-range path
            // instead of matching no batch ids.
            queryByDateRange = batchSeqIDList.size() == 0;
            QFilter filter = new QFilter("batch_seq_id", "in", batchSeqIDList);
            if (StringUtil.isNotNil(payStatus) && !"[]".equalsIgnoreCase(payStatus)) {
                filter.and(getStatusFilter(payStatus));
            }
            // On the batch-id path only the tenant, batch and status conditions apply. The date,
            // account, bank version and setFilter's platform filters are all ignored.
            qFilters = QFilter.of("custom_id = ?", customID).and(filter).toArray();
        } else {
            queryByDateRange = true;
        }
        if (queryByDateRange) {
            QFilter filter = QFilter.of("custom_id = ? and insert_time >= ? and insert_time < ?", customID, startDate, endDate);
            if (StringUtil.isNotNil(accNo)) {
                filter.and(QFilter.of("acc_no = ?", accNo));
            }
            if (StringUtil.isNotNil(payStatus) && !"[]".equalsIgnoreCase(payStatus)) {
                filter.and(getStatusFilter(payStatus));
            }
            if (StringUtil.isNotNil(bankVersion)) {
                filter.and(QFilter.of("bank_version_id = ?", bankVersion));
            }
            // Places the tenant and date filter at the front of the platform filters kept by
            // setFilter.
            rowQFilter.addFirst(filter);
            qFilters = rowQFilter.toArray(new QFilter[16]);
        }

        // Counts with the same filters as the page load, so totalNum covers all matching rows, not
        // just this page.
        dCollection = QueryServiceHelper.query(ENTITY_KEY_PAYMENTINFO, "count(1) as count_num", qFilters);
        totalNum = dCollection.get(0).getInt("count_num");
        // Reads an empty collection that still has the selected columns. It is returned as is when
        // the page load finds no rows.
        QFilter nFilter = QFilter.of("id = 0");
        /**
         * 读取一个空的dataCollection
         */
        dCollection = QueryServiceHelper.query(ENTITY_KEY_PAYMENTINFO, selectFields, nFilter.toArray());
        // Loads the requested page, with the newest batch first by batch_seq_id in descending
        // order.
        dynamicObjects = BusinessDataServiceHelper.load(ENTITY_KEY_PAYMENTINFO, selectFields, qFilters, "batch_seq_id desc", page, pageSize);

        if (dynamicObjects.length > 0) {
            dCollection = new DynamicObjectCollection();
            for (int i = 0; i < dynamicObjects.length; i++) {
                // The real record id is kept in number, because id is replaced by the row's offset
                // (page*pageSize+i, so 40, 41… on page 2 of size 20). searchlog and routelog read
                // the record back through number.
                dynamicObjects[i].set("number", dynamicObjects[i].get("id"));
                dynamicObjects[i].set("id", page * pageSize + i);
                // Both status columns get display names from their numeric codes. Non-numeric or
                // empty codes become an empty string.
                dynamicObjects[i].set("status_msg", getStatusName(dynamicObjects[i].getString("status_id")));
                dynamicObjects[i].set("back_status", getStatusName(dynamicObjects[i].getString("back_status")));
                // reversed1 shows the bookPayFlag value from the JSON in reversed_biz_field as
                // "true" or "false". A missing field or empty JSON gives "false".
                String bookPayFlagStr = getBiz("bookPayFlag", dynamicObjects[i].getString("reversed_biz_field"));
                boolean bookPayFlag = Boolean.parseBoolean(bookPayFlagStr);
                dynamicObjects[i].set("reversed1", String.valueOf(bookPayFlag));
                dynamicObjects[i].set("reversed2", dynamicObjects[i].getString("bank_version_id"));
                dCollection.add(i, dynamicObjects[i]);
            }
        }
        return dCollection;
    }

    /**
     * Reads one string value from a JSON object text. Empty content returns a single space, which
     * Boolean.parseBoolean treats as false.
     */
    private String getBiz(String key, String content) {
        if (StringUtils.isEmpty(content)) {
            return " ";
        }
        JSONObject obj = JSONObject.parseObject(content);
        return obj.getString(key);
    }

    /**
     * Maps a numeric status code to its PaymentState Chinese name.
     */
    private String getStatusName(String value) {
        if (StringUtils.isNotEmpty(value)) {
            try {
                int status = Integer.parseInt(value);
                return PaymentState.getEnumById(status).getCnName();
            } catch (NumberFormatException e) {
                return "";
            }
        } else {
            return "";
        }
    }


    /**
     * Handles three list operations. donothing checks that an account and a date range are cached,
     * then refreshes. searchlog opens the log list for one selected payment. routelog opens the
     * route log dialog for the first selected payment.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
            /**
             * 查询账号为空不能查询
             */
            if (this.getPageCache().get("selectedAcntId") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择账号。", "QueryPayPlugin_2", "ebg-aqap-formplugin"));
                return;
            }

            /**
             * 查询日期为空不能查询
             */
            if (this.getPageCache().get("startDateTime") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择交易日期范围。", "QueryPayPlugin_3", "ebg-aqap-formplugin"));
                return;
            }

            this.getView().invokeOperation("refresh");
        } else if (StringUtils.equals("searchlog", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            if (listSelectedData == null || listSelectedData.isEmpty()) {
                return;
            }
            // searchlog is cancelled as soon as any row is selected, so the platform's own
            // operation never runs and this handler opens the log view instead.
            args.setCancel(true);
            if (listSelectedData.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("不支持多笔交易记录日志查询,请选择一笔交易记录进行查询。", "QueryPayPlugin_4", "ebg-aqap-formplugin"));
                return;
            }
            /**
             * 再次从数据库读取该事务的bank_batch_seq_id
             */
            String selField = "id,custom_id,bank_version_id,bank_batch_seq_id,insert_time";
            // number holds the real record id that getCollection saved, not the row offset now
            // stored in id.
            String selNumber = listSelectedData.get(0).getNumber();
            QFilter qFilter = QFilter.of("id = ?", Long.valueOf(selNumber));
            DynamicObject payment = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_KEY_PAYMENTINFO,
                    selField, qFilter.toArray());
            String bank_batch_seq_id = payment.getString("bank_batch_seq_id");
            Date insertTime = payment.getDate("insert_time");
            // The log search window runs from the payment's insert time to the current time, both
            // in the user's time zone.
            String startDate = DateUtil.transTimeZoneSystemToUser(insertTime);//转换成用户所在时区的时间
            String endDate = DateUtil.transTimeZoneSystemToUser(new Date());//转换成用户所在时区的时间
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("aqap_new_log");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(1);
            params.put("bank_batch_seq_id", bank_batch_seq_id);
            params.put("trans_date_start", startDate);
            params.put("trans_date_end", endDate);
            if (StringUtil.isNotNil(this.getPageCache().get("selectedBankId"))) {
                params.put("bank_id", this.getPageCache().get("selectedBankId"));
            }
            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);

        } else if (StringUtils.equals("routelog", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            if (listSelectedData == null || listSelectedData.size() <= 0) {
                return;
            }
            // Only the first selected row is used, even when several are selected.
            String selNumber = String.valueOf(listSelectedData.get(0).getNumber());
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setFormId(PayRouteLogPlugin.ENTITY_NAME);
            Map<String, Object> params = new HashMap<String, Object>(16);
            params.put("id", selNumber);
            params.put("entityName", ENTITY_KEY_PAYMENTINFO);
            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);
            // The cancel is set after the dialog opens, so the platform's default routelog
            // operation does not also run.
            args.setCancel(true);
        }
    }

    /**
     * Builds a status_id condition. Text in square brackets is read as a JSON list for an in
     * condition; anything else is one numeric code. For example, "[1, 3]" gives status_id in (1,
     * 3), and "2" gives status_id = 2. A list that parses empty returns null.
     */
    private QFilter getStatusFilter(String payStatus) {
        QFilter filter = null;
        /**
         * 指令状态支持多选条件,用[]表示多选
         */
        if (payStatus.startsWith("[") && payStatus.endsWith("]")) {
            List<String> statusList = JSONArray.parseArray(payStatus, String.class);
            List<Long> payStatusList = new ArrayList<>(16);
            for (String status : statusList) {
                payStatusList.add(Long.valueOf(status));
            }

            if (payStatusList.size() > 0) {
                filter = new QFilter("status_id", "in", payStatusList);
            }
        } else {
            filter = new QFilter("status_id", "=", Long.valueOf(payStatus));
        }
        return filter;
    }
}
