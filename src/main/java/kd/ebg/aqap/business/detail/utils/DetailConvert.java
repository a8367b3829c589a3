/*
 * Copies one stored detail row into a Detail field by field. Dates become text in fixed patterns,
 * and the three money columns go through decimal so the result holds BigDecimal or null.
 * info.getData() must not be null.
 */
package kd.ebg.aqap.business.detail.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/** Turns stored details into the Detail form the lists show. */
public final class DetailConvert {

    private DetailConvert() {
    }

    /**
     * Reads the row by column name; trans_time feeds detailDateTime, e.g. 2024-03-01 09:30:00
     * gives "20240301093000".
     */
    public static Detail convert(DetailInfo info) {
        DynamicObject row = info.getData();
        Detail d = new Detail();
        d.setId(row.getString("id"));
        d.setAccNo(row.getString("acc_no"));
        d.setAccName(row.getString("acc_name"));
        d.setBankName(row.getString("bank_name"));
        d.setCurrency(row.getString("currency"));
        d.setTransDate(DateUtil.formatDate(row.getDate("trans_date"), "yyyyMMdd"));
        d.setDetailDateTime(DateUtil.formatDate(row.getDate("trans_time"), "yyyyMMddHHmmss"));
        d.setUniqueSeq(row.getString("unique_seq"));
        d.setBankDetailNo(row.getString("bank_detail_no"));
        d.setIsKeyRepeat(row.getInt("is_key_repeat"));
        d.setMatchNode(row.getString("match_node"));
        d.setDebitAmount(decimal(row.get("debit_amount")));
        d.setCreditAmount(decimal(row.get("credit_amount")));
        d.setOppAccNo(row.getString("opp_acc_no"));
        d.setOppAccName(row.getString("opp_acc_name"));
        d.setOppBankName(row.getString("opp_bank_name"));
        d.setBalance(decimal(row.get("balance")));
        d.setReceiptNo(row.getString("receipt_no"));
        d.setExplanation(row.getString("explanation"));
        d.setSortField(row.getString("sort_field"));
        d.setInsertTime(DateUtil.formatDate(row.getDate("insert_time"), "yyyy-MM-dd HH:mm:ss"));
        d.setUpdateTime(DateUtil.formatDate(row.getDate("update_time"), "yyyy-MM-dd HH:mm:ss"));
        return d;
    }

    /**
     * Returns null and BigDecimal values as they are, and parses anything else from its trimmed
     * text. For example, " 12.50 " gives 12.50, a blank gives null and non-numeric text throws
     * NumberFormatException.
     */
    private static BigDecimal decimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }
}
