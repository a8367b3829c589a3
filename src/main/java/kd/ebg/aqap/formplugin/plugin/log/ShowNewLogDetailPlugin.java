package kd.ebg.aqap.formplugin.plugin.log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ebg.aqap.formplugin.esclient.LogInfo;
import kd.ebg.aqap.formplugin.esclient.LogSearchClient;

/** Bank interaction log details; getBizLog works without a view. */
public class ShowNewLogDetailPlugin extends AbstractFormPlugin {

    /**
     * The logged messages whose batch number, detail number and bussiness_type tag equal the given ones and, when
     * given (not null or empty), whose bank number and business type do too; oldest first, never null.
     */
    public List<LogInfo> getBizLog(String loggerBatchNo, String loggerDetailNo, String loggerBankNo, String bussinessType,
                                   String businessType) {
        Map<String, String> terms = new LinkedHashMap<>();
        terms.put("logger_batch_no", loggerBatchNo);
        terms.put("logger_detail_no", loggerDetailNo);
        terms.put("bussiness_type", bussinessType);
        if (loggerBankNo != null && !loggerBankNo.isEmpty()) {
            terms.put("logger_bank_no", loggerBankNo);
        }
        if (businessType != null && !businessType.isEmpty()) {
            terms.put("business_type", businessType);
        }
        return LogSearchClient.termQuery(terms);
    }
}
