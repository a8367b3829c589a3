/*
 * Serves one page of stored transaction details for an account and currency, optionally fetching
 * new ones from the bank first. detail calls download, which asks BankDetailServer for the range
 * and skips transactions whose bank detail number is already stored or already seen in the same
 * reply. download stores the rest with repeat flag and timestamps, then countSync adds one to a
 * per-day sync counter. Only then does detail read the page, so fresh rows appear in it.
 */
package kd.ebg.aqap.formplugin.service.biz;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bankside.BankDetailServer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.detail.utils.DetailConvert;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponseBody;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.formplugin.util.LocalDateUtils;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.model.data.Page;
import org.springframework.stereotype.Service;

/** Transaction details of an account: the stored ones, optionally after fetching new ones from the bank. */
@Service
public class BizService {

    private static final String DETAIL = DetailInfoService.ENTITY;
    /** is_key_repeat of a suspected repeat. */
    private static final int IS_KEY_REPEAT_Y = 1;

    /**
     * One page (numbered from 1) of the stored details of the account and currency in the date range, with the
     * given is_key_repeat flag when not null. With downloadFromBank the bank is asked first: the details it reports
     * that are not stored yet (by bank detail number) are stored, and each day of the range counts one more online
     * query in aqap_detail_sync_record.
     */
    public DetailResponse detail(String customerID, String accNo, LocalDate startDate, LocalDate endDate, String currencyNumber,
                                 Integer isKeyRepeat, int currentPage, int pageSize, boolean downloadFromBank) {
        // Downloading runs before the page query so newly stored rows are counted and listed in
        // this same response.
        if (downloadFromBank) {
            download(customerID, accNo, currencyNumber, startDate, endDate);
        }
        Page<DetailInfo> page = DetailInfoService.getInstance().selectForPageAllowNull(customerID, "", accNo, currencyNumber,
                startDate, endDate, isKeyRepeat, null, currentPage, pageSize, null);
        List<Detail> details = new ArrayList<>();
        page.getContent().forEach(info -> details.add(DetailConvert.convert(info)));
        DetailResponseBody body = new DetailResponseBody();
        body.setDetails(details);
        // The long total is cast to int; a total above Integer.MAX_VALUE would wrap.
        body.setTotalCount((int) page.getTotalElements());
        return new DetailResponse(body);
    }

    private void download(String customerID, String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        List<Map<String, Object>> transactions = BankDetailServer.query(accNo, currency, startDate, endDate);
        DynamicObject acnt = BusinessDataServiceHelper.loadSingle("aqap_bank_acnt", new QFilter[]{new QFilter("number", "=", accNo)});
        // The known set covers every stored detail of the customer, account and currency, not only
        // the requested dates, so duplicates outside the range are also caught.
        QFilter mine = new QFilter("custom_id", "=", customerID).and(new QFilter("acc_no", "=", accNo))
                .and(new QFilter("currency", "=", currency));
        Set<String> detailNos = new HashSet<>();
        Set<String> keys = new HashSet<>();
        for (DynamicObject stored : QueryServiceHelper.query(DETAIL,
                "bank_detail_no,trans_date,debit_amount,credit_amount,opp_acc_no", mine.toArray())) {
            detailNos.add(stored.getString("bank_detail_no"));
            // Stored rows seed the repeat keys, so a new transaction matching an already stored
            // one by day, amounts and opposite account is flagged.
            keys.add(key(LocalDateUtils.date2LocalDate(stored.getDate("trans_date")), stored));
        }
        Date now = new Date();
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> txn : transactions) {
            // A transaction without a bank detail number is never skipped; add also records each
            // new number, so a second copy in the same bank reply is dropped.
            String detailNo = txn.get("bank_detail_no") == null ? null : String.valueOf(txn.get("bank_detail_no"));
            if (detailNo != null && !detailNos.add(detailNo)) {
                continue;
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(DETAIL);
            // Every field of the bank map except id is copied, so the store assigns its own id;
            // date values are converted by toStored.
            txn.forEach((field, value) -> {
                if (!"id".equalsIgnoreCase(field)) {
                    row.set(field, toStored(value));
                }
            });
            // Set after the copy so these values override whatever the bank map held under the
            // same names.
            row.set("custom_id", customerID);
            row.set("acc_no", accNo);
            row.set("currency", currency);
            if (acnt != null) {
                row.set("bank_version_id", acnt.getString("group.number"));
                if (txn.get("acc_name") == null) {
                    row.set("acc_name", acnt.getString("name"));
                }
            }
            // The fallback takes trans_date as already converted to a Date.
            if (txn.get("trans_time") == null) {
                row.set("trans_time", row.get("trans_date"));
            }
            // A detail with the same day, amounts and opposite account as another one is a suspected repeat.
            boolean repeated = !keys.add(key((LocalDate) txn.get("trans_date"), row));
            row.set("is_key_repeat", repeated ? IS_KEY_REPEAT_Y : CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
            row.set("is_confirm", "0");
            row.set("insert_time", now);
            row.set("update_time", now);
            rows.add(row);
        }
        // All new rows go in one save call, skipped when nothing is new.
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
        // Days are counted even when the bank reported nothing new.
        countSync(customerID, accNo, currency, startDate, endDate);
    }

    /** Adds one to the sync count of every day of the range, creating missing day records. */
    private void countSync(String customerID, String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        // Both ends are included, e.g. a start of day 1 and an end of day 3 gives three records; a
        // start after the end gives none.
        for (LocalDate day = startDate; !day.isAfter(endDate); day = day.plusDays(1)) {
            DynamicObject record = BusinessDataServiceHelper.loadSingle(DetailSyncRecordRepository.ENTITY,
                    DetailSyncRecordRepository.filters(customerID, accNo, currency, day, day).toArray());
            if (record == null) {
                record = BusinessDataServiceHelper.newDynamicObject(DetailSyncRecordRepository.ENTITY);
                record.set("custom_id", customerID);
                record.set("acc_no", accNo);
                record.set("currency", currency);
                record.set("sync_date", toStored(day));
            }
            // Each call adds exactly one per day, whether the record was found or just created.
            record.set("sync_count", record.getInt("sync_count") + 1);
            SaveServiceHelper.save(new DynamicObject[]{record});
        }
    }

    private static String key(LocalDate day, DynamicObject row) {
        // For example a debit of "100.00", no credit and opposite account A gives "day|100|0|A",
        // equal to the key of a debit written "100".
        return day + "|" + amount(row.get("debit_amount")) + "|" + amount(row.get("credit_amount")) + "|" + row.getString("opp_acc_no");
    }

    private static String amount(Object value) {
        // Null or blank amounts count as "0"; trailing zeros are stripped so 100.00 and 100
        // compare equal, and plain notation keeps 1E+2 out of the key.
        return value == null || value.toString().isBlank() ? "0"
                : new BigDecimal(value.toString().trim()).stripTrailingZeros().toPlainString();
    }

    /** Dates are stored as java.util.Date. */
    private static Object toStored(Object value) {
        if (value instanceof LocalDate d) {
            // A bare day becomes midnight in the system time zone.
            return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime t) {
            return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
        }
        return value;
    }
}
