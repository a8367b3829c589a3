/*
 * Carries one detail as plain fields with getters and setters that neither check nor convert
 * anything, so values filled by DetailConvert, nulls included, come back out unchanged. Amounts
 * stay BigDecimal while all dates are already text.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.math.BigDecimal;

/**
 * One bank transaction detail. Dates are text: transDate yyyyMMdd, detailDateTime yyyyMMddHHmmss, insertTime and
 * updateTime yyyy-MM-dd HH:mm:ss; id is the numeric id of the stored detail.
 */
public class Detail {

    /**
     * Text, so comparing two ids as numbers needs parsing first.
     */
    private String id;
    private String accNo;
    private String accName;
    private String bankName;
    private String currency;
    /**
     * Because yyyyMMdd is zero-padded, plain string order is date order, e.g. "20240301" <
     * "20240303".
     */
    private String transDate;
    private String detailDateTime;
    private String uniqueSeq;
    private String bankDetailNo;
    /**
     * Boxed, so it can hold null; DetailConvert copies the stored is_key_repeat code as is.
     */
    private Integer isKeyRepeat;
    private String matchNode;
    /**
     * Null when the stored value is null or blank, as DetailConvert.decimal makes it; the same
     * holds for creditAmount and balance.
     */
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    private BigDecimal balance;
    private String receiptNo;
    private String explanation;
    private String sortField;
    /**
     * The zero-padded yyyy-MM-dd HH:mm:ss text also sorts by time as a plain string.
     */
    private String insertTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getDetailDateTime() {
        return detailDateTime;
    }

    public void setDetailDateTime(String detailDateTime) {
        this.detailDateTime = detailDateTime;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }

    public String getBankDetailNo() {
        return bankDetailNo;
    }

    public void setBankDetailNo(String bankDetailNo) {
        this.bankDetailNo = bankDetailNo;
    }

    public Integer getIsKeyRepeat() {
        return isKeyRepeat;
    }

    public void setIsKeyRepeat(Integer isKeyRepeat) {
        this.isKeyRepeat = isKeyRepeat;
    }

    public String getMatchNode() {
        return matchNode;
    }

    public void setMatchNode(String matchNode) {
        this.matchNode = matchNode;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
