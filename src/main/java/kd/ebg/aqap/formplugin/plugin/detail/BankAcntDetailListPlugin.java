/*
 * Backs a list page of bank transaction details, where rows come either from stored detail records
 * or, after a search or download operation, from a bank query through the business service. The
 * filter and operation handlers keep the chosen bank version, account, currency, key-repeat flag
 * and date range in the page cache. A custom list data provider reads those entries on every page
 * request. When the page is opened from "receipt_stats_by_ac_day", custom parameters seed the
 * filters and cache once, guarded by the isInitFilter and isInitQuery flags. Operations check the
 * cached selections, date limits and per-day online query counts before setting the "source" entry
 * and refreshing. Fetched details become objects of the aqap_bank_acnt_detail entity.
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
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
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.detail.utils.DetailConvert;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponseBody;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.service.biz.BizService;
import kd.ebg.aqap.formplugin.util.LocalDateUtils;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * The page cache is the shared state between events: keys such as selectedAcntId, bankCurrency,
 * startDateTime, endDateTime, isKeyRepeat and source are written by event handlers and read later,
 * when the list data is built.
 */
public class BankAcntDetailListPlugin extends EBGBasePlugin {

    /**
     * Used both to create each result row and to get an empty collection shaped like the entity
     * when there are no details.
     */
    private static final String ENTITY_KEY_BANK_ACNT_DETAIL = "aqap_bank_acnt_detail";

    /**
     * The repositories and services are looked up from the Spring context once, when the plugin
     * instance is created.
     */
    private BizService bizService = SpringContextUtil.getBean(BizService.class);
    private EbcBankAcntRepository bankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private BankCurrencyRepository currencyRepository = SpringContextUtil.getBean(BankCurrencyRepository.class);
    private ObjectPropertiesRepository objectPropertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);
    private DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
    private DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);

    private DetailInfoService detailInfoService = DetailInfoService.getInstance();
    /**
     * List filters with every condition on bank_version, bank_acnt or bank_currency removed;
     * rebuilt on each setFilter and passed to the stored-detail query. Those three conditions are
     * applied through account, bank version and currency numbers instead.
     */
    private List<QFilter> rowQFilter = new ArrayList<>(16);

    /**
     * Caches bd_currency objects by currency number for this plugin instance, so each number is
     * loaded once. A number with no match is not cached and is looked up again for every row that
     * carries it.
     */
    private Map<String, DynamicObject> currencyMap = new ConcurrentHashMap<>(5);

    /**
     * 将相关条件排除
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        // Cleared first so that filters from an earlier search do not pile up.
        rowQFilter.clear();
        if (CollectionUtil.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                String property = qFilter.getProperty();
                // A top-level filter on any of the three related objects is dropped as a whole.
                // Any other filter is kept after its nested conditions are pruned.
                if (StringUtil.isNotNil(property)
                        && !property.contains("bank_version.")
                        && !property.contains("bank_acnt.")
                        && !property.contains("bank_currency.")) {

                    // Nests are taken out and re-attached one by one with their own AND or OR,
                    // skipping those on the related objects; a nest with any other op is not
                    // re-attached. Example: trans_date >= X AND bank_acnt.number = Y becomes
                    // trans_date >= X. The filter is changed in place, so the event's own list
                    // sees the pruned filter too.
                    List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                    qFilter.clearNests();
                    for (QFilter.QFilterNest next : nests) {
                        String s = next.getFilter().getProperty();
                        if (!s.contains("bank_version.")
                                && !s.contains("bank_acnt.")
                                && !s.contains("bank_currency.")) {
                            String op = next.getOp();
                            if ("AND".equalsIgnoreCase(op)) {
                                qFilter.and(next.getFilter());
                            } else if ("OR".equalsIgnoreCase(op)) {
                                qFilter.or(next.getFilter());
                            }
                        }
                    }
                    rowQFilter.add(qFilter);
                }
            }
        }
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String fromId = (String) listShowParameter.getCustomParam("fromId");

        // Coming from the daily receipt statistics page, the passed account, date and currency are
        // added as extra filters, but only on the first call.
        if (Objects.equals(fromId, "receipt_stats_by_ac_day")) {
            String transDateStr = (String) listShowParameter.getCustomParam("transDateStr");
            Long accNoId = (Long) listShowParameter.getCustomParam("accNoId");
            Long currencyId = (Long) listShowParameter.getCustomParam("currencyId");
            String isInitFilter = getPageCache().get("isInitFilter");
            if (StringUtils.isEmpty(isInitFilter)) {

                if (accNoId != null) {
                    e.getQFilters().add(new QFilter("bank_acnt.id", "=", accNoId));
                }

                if (StringUtils.isNotEmpty(transDateStr)) {
                    // Only a lower bound on the transaction date is added here; the date string
                    // must be in yyyy-MM-dd form.
                    e.getQFilters().add(new QFilter("trans_date", ">=", DateUtil.string2Date(transDateStr, "yyyy-MM-dd")));
                }
                if (currencyId != null) {
                    e.getQFilters().add(new QFilter("bank_currency.id", "=", currencyId));
                }
                // Once this flag is set, both this block and the defaults in filterContainerInit
                // are skipped on later events, so user changes to the filters are not overwritten.
                this.getPageCache().put("isInitFilter", "true");
            }
        }
    }

    /**
     * Pre-fills the common filter columns and page cache from the custom parameters when the page
     * comes from the daily receipt statistics page and the isInitFilter flag is not yet set.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //记录初始化标志，防止重复触发
        String isInitFilter = this.getPageCache().get("isInitFilter");
        if (StringUtils.isEmpty(isInitFilter)) {
            // This is the shared BankAcntRepository instance, not the EbcBankAcntRepository field
            // of the same name.
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> paramMap = formShowParameter.getCustomParams();

            if (!CollectionUtils.isEmpty(paramMap)) {
                String fromId = (String) formShowParameter.getCustomParam("fromId");
                if (Objects.equals(fromId, "receipt_stats_by_ac_day")) {

                    String transDateStr = (String) formShowParameter.getCustomParam("transDateStr");
                    Long accNoId = (Long) formShowParameter.getCustomParam("accNoId");
                    Long currencyId = (Long) formShowParameter.getCustomParam("currencyId");
                    String selectedBankId = "";
                    if (accNoId != null) {
                        DynamicObject dynamicObject = bankAcntRepository.findById(accNoId);
                        if (dynamicObject != null) {
                            // The account's group id is cached as selectedBankId.
                            // beforeCreateListDataProvider parses it as a Long to load the bank
                            // version, and the bank_version.name column receives it as its default.
                            selectedBankId = dynamicObject.getString("group.id");
                        }
                    }

                    this.getView().getPageCache().put("selectedBankId", selectedBankId);

                    if (accNoId != null) {
                        this.getView().getPageCache().put("selectedAcntId", accNoId.toString());
                    }
                    if (currencyId != null) {
                        this.getView().getPageCache().put("bankCurrency", currencyId.toString());
                    }

                    for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                        CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                        String fieldName = commonFilterColumn.getFieldName();

                        // The date column gets the same day twice, as the start and end of a
                        // one-day range.
                        if (fieldName.equals("trans_date") && paramMap.get("transDateStr") != null) {
                            List<Object> dateRange = new ArrayList<>(16);
                            dateRange.add(transDateStr);
                            dateRange.add(transDateStr);
                            commonFilterColumn.setDefaultValues(dateRange);
                        }
                        if (fieldName.equals("bank_version.name") && StringUtils.isNotEmpty(selectedBankId)) {
                            commonFilterColumn.setDefaultValue(selectedBankId);
                        }
                        if (fieldName.equals("bank_acnt.number") && accNoId != null) {
                            commonFilterColumn.setDefaultValue(accNoId.toString());
                        }
                        if (fieldName.equals("bank_currency.name") && currencyId != null) {
                            commonFilterColumn.setDefaultValue(currencyId.toString());
                        }
                    }
                }
            }
        }
        // The parent handler runs in every case, after any defaults have been set.
        super.filterContainerInit(args);
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // String.valueOf turns a missing value into "null", which is mapped to an empty string so
        // that the provider applies no key-repeat filter; any other value is later parsed with
        // Integer.parseInt.
        String isKeyRepeat = String.valueOf(args.getFilterValue("is_key_repeat"));
        if ("null".equalsIgnoreCase(isKeyRepeat)) {
            isKeyRepeat = "";
        }
        this.getPageCache().put("isKeyRepeat", isKeyRepeat);
    }

    /**
     * Resolves the cached selections into the numbers the queries need and installs a provider
     * that fetches each page on demand. It seeds the cache from the custom parameters once, under
     * its own isInitQuery flag.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String fromId = (String) listShowParameter.getCustomParam("fromId");

        String isInitQuery = this.getPageCache().get("isInitQuery");
        if (StringUtils.isEmpty(isInitQuery) && Objects.equals(fromId, "receipt_stats_by_ac_day")) {
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();

            Long accNoId = (Long) listShowParameter.getCustomParam("accNoId");
            Long currencyId = (Long) listShowParameter.getCustomParam("currencyId");

            String selectedBankId = "";
            if (accNoId != null) {
                DynamicObject dynamicObject = bankAcntRepository.findById(accNoId);
                if (dynamicObject != null) {
                    selectedBankId = dynamicObject.getString("group.id");
                }
            }
            this.getPageCache().put("selectedBankId", selectedBankId);
            if (accNoId != null) {
                this.getPageCache().put("selectedAcntId", accNoId.toString());
            }
            if (currencyId != null) {
                this.getPageCache().put("bankCurrency", currencyId.toString());
            }
            String transDateStrCache = (String) listShowParameter.getCustomParam("transDateStr");
            if (StringUtil.isNotNil(transDateStrCache)) {
                // Start and end are both set to midnight of the passed day, so the parsed dates
                // below give a one-day range: day D gives startDate = endDate = D.
                this.getPageCache().put("startDateTime", transDateStrCache + " 00:00:00");
                this.getPageCache().put("endDateTime", transDateStrCache + " 00:00:00");
            }
            this.getPageCache().put("isInitQuery", "true");
        }
        //银行版本
        String bankVersionId = this.getPageCache().get("selectedBankId");
        //账号
        String selectedAcntIdStr = this.getPageCache().get("selectedAcntId");
        //是否重复
        String isKeyRepeatStr = this.getPageCache().get("isKeyRepeat");
        //币种
        String bankCurrencyStr = this.getPageCache().get("bankCurrency");
        //开始、结束日期
        String startDateStr = this.getPageCache().get("startDateTime");
        String endDateStr = this.getPageCache().get("endDateTime");

        String acntNo = "";
        String currency = "";
        String bankVersionID = "";
        String bankName = "";
        // Cached ids are turned into what the queries take: the account number and its bank name,
        // the bank version number, and the currency number. Each stays empty when nothing is
        // selected.
        if (StringUtils.isNotBlank(selectedAcntIdStr)) {
            DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf(selectedAcntIdStr));
            acntNo = acnt.getString("number");
            bankName = acnt.getString("group.bank_name");
        }
        if (StringUtils.isNotBlank(bankVersionId)) {
            DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByID(Long.valueOf(bankVersionId));
            bankVersionID = bankVersion.getString("number");
        }
        if (!StringUtil.isNullOrEmpty(bankCurrencyStr)) {
            DynamicObject dynamicObject = currencyRepository.findByID(Long.parseLong(bankCurrencyStr));
            if (dynamicObject != null) {
                currency = dynamicObject.getString("number");
            }
        }
        String finalCurrency = currency;//做查询时候取值

        // Null means that no key-repeat or date condition is applied.
        Integer isKeyRepeat = StringUtil.isNullOrEmpty(isKeyRepeatStr) ? null : Integer.parseInt(isKeyRepeatStr);
        // The pattern needs a time part, which is why the cached date strings end with "
        // 00:00:00"; only the date is kept.
        LocalDate startDate = StringUtil.isNullOrEmpty(startDateStr) ? null : LocalDate.parse(startDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        LocalDate endDate = StringUtil.isNullOrEmpty(endDateStr) ? null : LocalDate.parse(endDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        //排序字段
        String sortInfo = ((BillList) this.getView().getControl("billlistap")).getEntryState().getSortInfo();

        // Effectively final copies, so that the anonymous provider can capture them.
        String finalAcntNo = acntNo;
        String finalBankVersionID = bankVersionID;
        String finalBankName = bankName;
        String customID = RequestContext.get().getTenantId();
        IPageCache iPageCache = this.getPageCache();
        // The total row count is stored under this key so that getRealCount returns the count from
        // the most recent getData call.
        String dataCountCacheKey = "page_data_data_count";
        args.setListDataProvider(new ListDataProvider() {

            // Parses the count cached by getData, so it depends on getData having run at least
            // once on this page.
            public int getRealCount() {
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Page numbers start at 1: start 40 with limit 20 gives page 3.
                int currentPage = (start / limit) + 1;
                int pageSize = limit;
                // The source is read and then reset at once, so a search or download affects only
                // this fetch; later paging or refreshes read stored records again.
                String source = iPageCache.get("source");
                boolean downloadFromBank = "downloadFromBank".equals(source);
                iPageCache.put("source", "");

                //查库
                List<Detail> details;
                int dataCount;
                // An empty source reads stored DetailInfo records, converted to Detail. "search"
                // and "downloadFromBank" both go to the bank, and downloadFromBank is true only
                // for the second.
                if (StringUtil.isNullOrEmpty(source)) {
                    details = new ArrayList<>(16);
                    Page<DetailInfo> detailInfoPage = detailInfoService.selectForPageAllowNull(customID, finalBankVersionID, finalAcntNo, finalCurrency, startDate, endDate, isKeyRepeat, rowQFilter, currentPage, pageSize, sortInfo);
                    List<DetailInfo> detailInfos = detailInfoPage.getContent();
                    if (!detailInfos.isEmpty()) {
                        for (DetailInfo info : detailInfos) {
                            details.add(DetailConvert.convert(info));
                        }
                    }
                    dataCount = (int) detailInfoPage.getTotalElements();
                } else {
                    //查银行
                    DetailResponseBody responseBody = getDetails(customID, finalAcntNo, startDate, endDate, finalCurrency, isKeyRepeat, currentPage, pageSize, downloadFromBank);
                    details = responseBody.getDetails();
                    dataCount = responseBody.getTotalCount();
                }


                // The rows and count are set on the query result as well as returned, so that the
                // list shows this page and its total.
                DynamicObjectCollection dObjectCollection = getCollection(details, finalBankName);
                this.getQueryResult().setCollection(dObjectCollection);
                this.getQueryResult().setDataCount(dataCount);
                iPageCache.put(dataCountCacheKey, dataCount + "");
                return dObjectCollection;
            }

            // Maps each Detail onto a new entity object, filling currencyfield from the currency
            // cache and parsing date strings into Date values.
            private DynamicObjectCollection getCollection(List<Detail> details, String bankName) {
                String selectFields = "id, acc_no, acc_name, number, bank_name, trans_date, trans_time,detail_no, currencyfield,currency, debit_amount, credit_amount, sort_field, opp_acc_no, opp_acc_name, opp_bank_name, balance, explanation, unique_seq, bank_detail_no, is_key_repeat, match_node, receipt_no, createtime, modifytime";

                DynamicObjectCollection dCollection = new DynamicObjectCollection();

                // With no details, the entity is queried with these fields and no filter, then
                // cleared, giving an empty collection shaped to those fields. A null query result
                // is returned as it is.
                if (CollectionUtil.isEmpty(details)) {
                    DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ENTITY_KEY_BANK_ACNT_DETAIL,
                            selectFields, null);
                    if (dynamicObjectCollection != null && !dynamicObjectCollection.isEmpty()) {
                        dynamicObjectCollection.clear();
                    }

                    return dynamicObjectCollection;
                } else {

                    details.stream().forEach(detail -> {
                        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BANK_ACNT_DETAIL);

                        // The detail id must be a numeric string. It fills id, number and
                        // detail_no; number is what confirm_by_hand reads back as the detail id.
                        data.set("id", Long.parseLong(detail.getId()));
                        data.set("number", detail.getId());

                        data.set("acc_no", detail.getAccNo());
                        data.set("acc_name", detail.getAccName());

                        // The bank name of the selected account takes precedence; the detail's own
                        // bank name is used only when no account is selected.
                        if (StringUtil.isNullOrEmpty(bankName)) {
                            data.set("bank_name", detail.getBankName());
                        } else {
                            data.set("bank_name", bankName);
                        }

                        // The currency object is looked up by number in bd_currency only on a
                        // cache miss. Rows whose number has no match keep currencyfield unset.
                        if (currencyMap.get(detail.getCurrency()) == null) {
                            QFilter currencyFilter = QFilter.of("number = ?", detail.getCurrency());
                            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_currency", currencyFilter.toArray());
                            if (dynamicObject != null) {
                                currencyMap.put(detail.getCurrency(), dynamicObject);
                                data.set("currencyfield", dynamicObject);
                            }
                        } else {
                            data.set("currencyfield", currencyMap.get(detail.getCurrency()));
                        }

                        // Each date field uses its own format: trans date yyyyMMdd, detail time
                        // yyyyMMddHHmmss, insert and update times yyyy-MM-dd HH:mm:ss.
                        data.set("trans_date", DateUtil.string2Date(detail.getTransDate(), "yyyyMMdd"));
                        data.set("trans_time", DateUtil.string2Date(detail.getDetailDateTime(), "yyyyMMddHHmmss"));

                        data.set("detail_no", detail.getId());
                        data.set("unique_seq", detail.getUniqueSeq());

                        data.set("bank_detail_no", detail.getBankDetailNo());
                        data.set("is_key_repeat", detail.getIsKeyRepeat());
                        data.set("match_node", detail.getMatchNode());
                        data.set("currency", detail.getCurrency());
                        data.set("debit_amount", detail.getDebitAmount());
                        data.set("credit_amount", detail.getCreditAmount());
                        data.set("opp_acc_no", detail.getOppAccNo());
                        data.set("opp_acc_name", detail.getOppAccName());
                        data.set("opp_bank_name", detail.getOppBankName());
                        data.set("balance", detail.getBalance());
                        data.set("receipt_no", detail.getReceiptNo());
                        data.set("explanation", detail.getExplanation());
                        data.set("sort_field", detail.getSortField());
                        data.set("createtime", DateUtil.string2Date(detail.getInsertTime(), "yyyy-MM-dd HH:mm:ss"));
                        data.set("modifytime", DateUtil.string2Date(detail.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
                        dCollection.add(data);
                    });
                    return dCollection;
                }
            }
        });
    }

    /**
     * Queries the bank through the business service. Any exception is shown as an error
     * notification and replaced by an empty body with a count of 0, so that the list shows no rows
     * instead of failing.
     */
    public DetailResponseBody getDetails(String customerID, String accNo, LocalDate startDate, LocalDate endDate, String currencyNumber, Integer isKeyRepeat, int currentPage, int pageSize, boolean downloadFromBank) {
        try {
            DetailResponse data = bizService.detail(customerID,
                    accNo,
                    startDate,
                    endDate,
                    currencyNumber,
                    isKeyRepeat, currentPage, pageSize, downloadFromBank);
            return data.getBody();

        } catch (Exception ex) {
            this.getView().showErrorNotification(ex.getMessage());
            DetailResponseBody result = new DetailResponseBody();
            result.setDetails(new ArrayList<>(1));
            result.setTotalCount(0);
            return result;
        }


    }

    /**
     * Rejects a date earlier than three months before now with a tip and returns false; later
     * dates return true.
     */
    boolean validDate(Date date) {
        Date threeMonthsAgo = DateUtil.preMonth(new Date(), 3);
        if (DateUtil.isBefore(date, threeMonthsAgo)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前不允许查询3个月之前的交易明细记录。", "BankAcntDetailListPlugin_0", "ebg-aqap-formplugin"));
            return false;
        }
        return true;
    }


    /**
     * Checks and starts the search and download operations, and applies manual confirmation of
     * suspected-repeat details.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("donothing", formOperate.getOperateKey()) ||
                StringUtils.equals("download_from_bank", formOperate.getOperateKey())) {
            /**
             * 获取下拉选择的账号
             */
            if (this.getPageCache().get("selectedAcntId") == null || "".equalsIgnoreCase(this.getPageCache().get("selectedAcntId"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择账号。", "BankAcntDetailListPlugin_1", "ebg-aqap-formplugin"));
                return;
            }
            /**
             * 获取下拉选择的币种
             */
            if (this.getPageCache().get("bankCurrency") == null || "".equalsIgnoreCase(this.getPageCache().get("bankCurrency"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择币种。", "BankAcntDetailListPlugin_2", "ebg-aqap-formplugin"));
                return;
            }

            if (this.getPageCache().get("startDateTime") == null || "".equalsIgnoreCase(this.getPageCache().get("startDateTime"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择交易日期范围。", "BankAcntDetailListPlugin_3", "ebg-aqap-formplugin"));
                return;
            }

            Date startDate = DateUtil.string2Date(this.getPageCache().get("startDateTime"), "yyyy-MM-dd HH:mm:ss");
            Date endDate = DateUtil.string2Date(this.getPageCache().get("endDateTime"), "yyyy-MM-dd HH:mm:ss");
            if (!this.validDate(startDate)) {
                return;
            }

            // A range longer than 30 days, as counted by getDayDiff, is refused.
            if (DateUtil.getDayDiff(startDate, endDate) > 30) {
                getView().showTipNotification(ResManager.loadKDString("查询的时间跨度不能超过30天。", "BankAcntDetailListPlugin_4", "ebg-aqap-formplugin"));
                return;
            }

            LocalDate today = LocalDate.now();
            // Applied only when the future-date setting is on: a range starting today or earlier
            // and ending after today is rejected. Start today and end tomorrow is refused, while a
            // range wholly in the future passes.
            if (isSearchFromFutureDate() && startDate != null && endDate != null) {
                LocalDate start = LocalDateUtils.date2LocalDate(startDate);
                LocalDate end = LocalDateUtils.date2LocalDate(endDate);
                if ((start.isBefore(today) || start.isEqual(today)) && end.isAfter(today)) {
                    getView().showErrorNotification(ResManager.loadKDString("不允许同时查询未来日期和历史（或当日）日期。", "BankAcntDetailListPlugin_14", "ebg-aqap-formplugin"));
                    return;
                }
            }

            // The search operation marks the source as "search" and refreshes, so the provider
            // queries the bank without the download flag.
            if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
                this.getPageCache().put("source", "search");
                this.getView().invokeOperation("refresh");
            } else {
                DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf(this.getPageCache().get("selectedAcntId")));
                String acntNo = acnt.getString("number");
                DynamicObject dynamicObject = currencyRepository.findByID(Long.parseLong(this.getPageCache().get("bankCurrency")));
                String currency = dynamicObject.getString("number");
                String customID = RequestContext.get().getTenantId();
                LocalDate startLocalDate = LocalDateUtil.date2LocalDate(startDate);
                LocalDate endLocalDate = LocalDateUtil.date2LocalDate(endDate);
                // Days are counted inclusively: start D and end D+2 give 3.
                int days = (int) (endLocalDate.toEpochDay() - startLocalDate.toEpochDay()) + 1;

                int maxNum = getSearchFromBankMaxNum();
                // The limit is reached only if every day in the range has a sync record (count
                // equals days) and none of them has a sync count below maxNum. Example: 3 days, 3
                // records and every count at least 5 with maxNum 5 is blocked. A missing day or
                // any lower count lets the download go ahead.
                if (days == detailSyncRecordRepository.countByCustomIDAndAccNoAndSyncDateBetween(customID, acntNo, currency, startLocalDate, endLocalDate)) {
                    if (0 == detailSyncRecordRepository.countByCustomIDAndAccNoAndSyncDateBetweenAndSyncCountLessThan(customID, acntNo, currency, startLocalDate, endLocalDate, maxNum)) {
                        getView().showTipNotification(String.format(ResManager.loadKDString(
                                "账号【%1$s】在【%2$s】至【%3$s】的联机查询次数已达到最大次数%4$s，请到【银企全局参数配置】页面->【交易明细允许联机查询的最大次数】配置项调大或者使用普通查询操作。"
                                , "BankAcntDetailListPlugin_13", "ebg-aqap-formplugin"), acntNo, startLocalDate.toString(), endLocalDate.toString(),
                                maxNum));
                        return;
                    }
                }
                // The download operation marks the source so that the provider passes
                // downloadFromBank = true to the bank query.
                this.getPageCache().put("source", "downloadFromBank");
                this.getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals("confirm_by_hand", formOperate.getOperateKey())) {
            // Each selected row's number is used as the stored detail id, as set in getCollection.
            // The operation is cancelled so that the plugin saves the change itself; a return
            // inside the loop only skips to the next row.
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (null != listSelectedRowCollection && listSelectedRowCollection.size() > 0) {
                listSelectedRowCollection.forEach(selectedRow -> {
                    args.setCancel(true);
                    String detailId = selectedRow.getNumber();
                    DynamicObject dynamicObject = detailInfoRepository.findById(Long.valueOf(detailId));
                    if (dynamicObject == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前交易明细记录不存在。", "BankAcntDetailListPlugin_10", "ebg-aqap-formplugin"));
                        this.getView().invokeOperation("refresh");
                        return;
                    }
                    int isKeyRepeat = dynamicObject.getInt("is_key_repeat");
                    // A detail already marked as not a suspected repeat is left unchanged, with a
                    // tip.
                    if (CosmicConstants.DETAIL_IS_KEY_REPEAT_N == isKeyRepeat) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前交易明细记录非疑似重复。", "BankAcntDetailListPlugin_11", "ebg-aqap-formplugin"));
                        return;
                    }
                    // 更新该笔明细信息“疑似重复”字段为否
                    dynamicObject.set("is_key_repeat", CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
                    //更新该笔明细字段“是否手动确认”为是
                    dynamicObject.set("is_confirm", "1");
                    // The cleared flag and the manual confirmation mark are saved together, then
                    // the list is refreshed to show them.
                    SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "BankAcntDetailListPlugin_12", "ebg-aqap-formplugin"));
                    this.getView().invokeOperation("refresh");
                });
            }
        }
    }


    /**
     * Reads the search_from_future_date setting: a missing setting gives false, and any value
     * other than "false" (ignoring case) gives true.
     */
    boolean isSearchFromFutureDate() {
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID(
                "search_from_future_date", "ebg", "common_business");
        if (null != objectProperties && !"false".equalsIgnoreCase(objectProperties.getAttrValue())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the maximum number of online queries: a missing setting gives the configured default,
     * and a value that is not an integer makes Integer.parseInt throw.
     */
    int getSearchFromBankMaxNum() {
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID(
                "search_from_bank_max_num", "ebg", "common_business");
        if (null == objectProperties) {
            return BusinessPropertyConfig.getSearchFromBankMaxNumDefualtValue();
        }
        return Integer.parseInt(objectProperties.getAttrValue());
    }
}
