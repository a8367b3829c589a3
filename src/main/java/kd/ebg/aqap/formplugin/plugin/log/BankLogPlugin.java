/*
 * Fills the bank_log_detail code editor with the request and response messages of one bank
 * interaction log. When the form is created, and before any operation runs, queryBankLogs reads
 * the log_id show parameter and loads that aqap_new_log record. It then collects the record's
 * messages through ShowNewLogDetailPlugin.getBizLog, and formatView joins the request and response
 * entries into labelled text. An empty result is replaced by a localized placeholder.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.esclient.LogInfo;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.egf.common.framework.frame.BusinessTypeUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankLogPlugin extends EbcAddBankListPlugin implements IBillPlugin {

    /**
     * Entity that log_id is looked up in; of the fields listed below, only the three number fields
     * and biz_name are read here.
     */
    private String ENTITY_NAME_LIST = "aqap_new_log";

    private String SELECT_ALL_PROPERTIES_LIST = "id,biz_name,account,bank_version,bank_login,logger_batch_no,"
            + "logger_detail_no,dt_query,logger_bank_no,logger_type,biz_seq,bd_bank_version.name";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Runs on every operation, so the editor text is reloaded from storage each time, not only
        // when the form opens.
        queryBankLogs();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        queryBankLogs();
    }

    private void queryBankLogs() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        DynamicObject dynamicObject = null;
        String logger_id = "";
        String fileContent = "";

        // With no custom params, fileContent stays empty and the placeholder is shown; with params
        // but no log_id, the method returns before touching the editor, leaving its earlier text.
        if (params != null) {
            Object log_id = params.get("log_id");
            if (log_id == null) return;
            logger_id = log_id.toString();
            // log_id must be a long in string form; Long.parseLong throws on anything else.
            QFilter filter = QFilter.of("id=?", Long.parseLong(logger_id));
            dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME_LIST, SELECT_ALL_PROPERTIES_LIST, filter.toArray());
            String logger_bank_no = dynamicObject.getString("logger_bank_no");
            String logger_batch_no = dynamicObject.getString("logger_batch_no");
            String logger_detail_no = dynamicObject.getString("logger_detail_no");
            String bizName = dynamicObject.getString("biz_name");
            ShowNewLogDetailPlugin plugin = new ShowNewLogDetailPlugin();
            // First lookup passes the bank log number and no business type.
            List<LogInfo> logInfosQuery = plugin.getBizLog(logger_batch_no, logger_detail_no, logger_bank_no, "bussiness_bank", null);
            List<LogInfo> logInfos = new ArrayList<>(1);
            // When biz_name is empty or getBusinessType marks it as multi-page, a second lookup is
            // made without the bank number but with the business type from getBussiness. Its
            // entries are added before the first lookup's, so they print first.
            if (StringUtils.isEmpty(bizName) || BusinessTypeUtil.INSTANCE.isMuilPage(bizName)) {
                List<LogInfo> logInfos2 = plugin.getBizLog(logger_batch_no, logger_detail_no, null, "bussiness_bank", getBussiness(bizName));
                logInfos.addAll(logInfos2);
            }
            logInfos.addAll(logInfosQuery);
            fileContent = formatView(logInfos);

        }
        CodeEdit codeEdit = (CodeEdit) this.getControl("bank_log_detail");
        if (StringUtils.isEmpty(fileContent)) {
            fileContent = ResManager.loadKDString("银行交互日志为空。", "BankLogPlugin_3", "ebg-aqap-formplugin");
        }
        codeEdit.setText(fileContent);
    }

    /**
     * Entries whose opdesc is neither request nor response are skipped. Each kept entry becomes a
     * localized label line followed by its message line, both ended with CRLF. A null list gives
     * an empty string, which the caller turns into the placeholder.
     */
    private String formatView(List<LogInfo> logInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        if (logInfos != null) {
            for (LogInfo info : logInfos) {
                if ("request".equals(info.getOpdesc())) {
                    String tips = ResManager.loadKDString("请求报文：", "BankLogPlugin_1", "ebg-aqap-formplugin");
                    stringBuilder.append(tips);
                    stringBuilder.append("\r\n");
                    stringBuilder.append(info.getMessage());
                    stringBuilder.append("\r\n");
                } else if ("response".equals(info.getOpdesc())) {
                    String tips = ResManager.loadKDString("响应报文：", "BankLogPlugin_2", "ebg-aqap-formplugin");
                    stringBuilder.append(tips);
                    stringBuilder.append("\r\n");
                    stringBuilder.append(info.getMessage());
                    stringBuilder.append("\r\n");
                }
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Delegates to the shared BusinessTypeUtil instance to map a biz_name to the business type
     * passed to getBizLog.
     */
    public static String getBussiness(String bizName) {
        return BusinessTypeUtil.INSTANCE.getBusinessType(bizName);
    }
}
