package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.springframework.stereotype.Repository;

/**
 * Online detail queries per day: rows of aqap_detail_sync_record (custom_id, acc_no, currency, sync_date, sync_count),
 * one per tenant, account, currency and day.
 */
@Repository
public class DetailSyncRecordRepository {

    public static final String ENTITY = "aqap_detail_sync_record";

    /** Number of days in [from, to] (both included) that have a sync record. */
    public int countByCustomIDAndAccNoAndSyncDateBetween(String customID, String accNo, String currency, LocalDate from, LocalDate to) {
        return count(filters(customID, accNo, currency, from, to));
    }

    /** Number of days in [from, to] whose sync count is below maxNum. */
    public int countByCustomIDAndAccNoAndSyncDateBetweenAndSyncCountLessThan(String customID, String accNo, String currency,
                                                                            LocalDate from, LocalDate to, int maxNum) {
        return count(filters(customID, accNo, currency, from, to).and(new QFilter("sync_count", "<", maxNum)));
    }

    /** Filter of the records of one tenant, account and currency in [from, to]. */
    public static QFilter filters(String customID, String accNo, String currency, LocalDate from, LocalDate to) {
        return new QFilter("custom_id", "=", customID).and(new QFilter("acc_no", "=", accNo))
                .and(new QFilter("currency", "=", currency))
                .and(new QFilter("sync_date", ">=", from)).and(new QFilter("sync_date", "<=", to));
    }

    private static int count(QFilter filter) {
        return QueryServiceHelper.query(ENTITY, "count(1) as n", filter.toArray()).get(0).getInt("n");
    }
}
