/*
 * Serves stored details a page at a time through one shared instance. Each given criterion becomes
 * a QFilter and the list is turned into one array. That array is used twice, first to count every
 * match and then to load the requested page in order, so the total and the page always use the
 * same conditions.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.model.data.Page;

/** Reads stored transaction details (aqap_detail_info). */
public final class DetailInfoService {

    public static final String ENTITY = "aqap_detail_info";
    /**
     * id breaks ties between equal trans_time values, so rows keep one order from page to page.
     */
    private static final String DEFAULT_ORDER = "trans_time desc, id desc";
    private static final DetailInfoService INSTANCE = new DetailInfoService();

    private DetailInfoService() {
    }

    public static DetailInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * One page (numbered from 1) of the stored details matching every given criterion; a null or empty criterion is
     * left out. The date range covers whole days, both ends included. sortInfo is an order-by text; without it the
     * newest details come first.
     */
    public Page<DetailInfo> selectForPageAllowNull(String customID, String bankVersionNumber, String accNo, String currencyNumber,
                                                   LocalDate startDate, LocalDate endDate, Integer isKeyRepeat,
                                                   List<QFilter> filters, int page, int pageSize, String sortInfo) {
        List<QFilter> all = new ArrayList<>();
        addEquals(all, "custom_id", customID);
        addEquals(all, "bank_version_id", bankVersionNumber);
        addEquals(all, "acc_no", accNo);
        addEquals(all, "currency", currencyNumber);
        if (startDate != null) {
            all.add(new QFilter("trans_date", ">=", startDate));
        }
        if (endDate != null) {
            // The exclusive bound of the next day keeps the whole end day, e.g. endDate 2024-03-03
            // gives trans_date < 2024-03-04.
            all.add(new QFilter("trans_date", "<", endDate.plusDays(1)));
        }
        if (isKeyRepeat != null) {
            all.add(new QFilter("is_key_repeat", "=", isKeyRepeat));
        }
        if (filters != null) {
            // Null entries in the caller's list are dropped; the others are ANDed with the
            // criteria above.
            filters.stream().filter(f -> f != null).forEach(all::add);
        }
        QFilter[] conditions = all.toArray(new QFilter[0]);
        long total = QueryServiceHelper.query(ENTITY, "count(1) as n", conditions).get(0).getLong("n");
        String orderBy = StringUtil.isNil(sortInfo) ? DEFAULT_ORDER : sortInfo;
        List<DetailInfo> content = new ArrayList<>();
        // A page below 1 is treated as 1 and turned into a zero-based index, e.g. page 3 becomes
        // 2.
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "*", conditions, orderBy, Math.max(page, 1) - 1, pageSize)) {
            content.add(new DetailInfo(row));
        }
        return new Page<>(content, total);
    }

    /**
     * Nil values (per StringUtil.isNil) add no filter, so that criterion matches everything.
     */
    private static void addEquals(List<QFilter> filters, String field, String value) {
        if (StringUtil.isNotNil(value)) {
            filters.add(new QFilter(field, "=", value));
        }
    }
}
