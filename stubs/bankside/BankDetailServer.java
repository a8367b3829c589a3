// Stand-in for the bank side: the bank's transaction-detail service, answering detail queries from transactions a caller adds.
package bankside;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the transactions a bank would report. Each transaction is a map of fields (acc_no, currency,
 * trans_date as a LocalDate, bank_detail_no, and whatever else the caller puts in: trans_time, debit_amount,
 * credit_amount, balance, opp_acc_no, opp_acc_name, opp_bank_name, explanation, receipt_no, ...).
 */
public final class BankDetailServer {

    private static final List<Map<String, Object>> TRANSACTIONS = new ArrayList<>();
    private static String failure;

    private BankDetailServer() {
    }

    /** Forgets every transaction and any failure. */
    public static synchronized void clear() {
        TRANSACTIONS.clear();
        failure = null;
    }

    /** Adds one transaction and returns its live field map, so the caller can put more fields in. */
    public static synchronized Map<String, Object> add(String accNo, String currency, LocalDate transDate, String bankDetailNo) {
        Map<String, Object> txn = new HashMap<>();
        txn.put("acc_no", accNo);
        txn.put("currency", currency);
        txn.put("trans_date", transDate);
        txn.put("bank_detail_no", bankDetailNo);
        TRANSACTIONS.add(txn);
        return txn;
    }

    /** Makes every following query fail with this message (null: answer normally again). */
    public static synchronized void setFailure(String message) {
        failure = message;
    }

    /** Copies of the transactions of one account and currency whose trans_date lies in [from, to], in the order added. */
    public static synchronized List<Map<String, Object>> query(String accNo, String currency, LocalDate from, LocalDate to) {
        if (failure != null) {
            throw new IllegalStateException(failure);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> txn : TRANSACTIONS) {
            LocalDate day = (LocalDate) txn.get("trans_date");
            if (accNo != null && accNo.equals(txn.get("acc_no")) && currency != null && currency.equals(txn.get("currency"))
                    && day != null && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
                result.add(new HashMap<>(txn));
            }
        }
        return result;
    }
}
