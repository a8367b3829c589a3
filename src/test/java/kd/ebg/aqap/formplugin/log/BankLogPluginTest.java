/*
 * Checks the text the bank-log form shows for one log row. Each test indexes documents through
 * LogIndex, then show saves an aqap_new_log row, opens aqap_bank_log with that row's id as log_id,
 * fires afterCreateNewData and reads the bank_log_detail editor. Each message is expected under a
 * label line, with every line ending in CRLF.
 */
package kd.ebg.aqap.formplugin.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.CodeEdit;
import kd.bos.mvc.FormView;
import kd.ebg.aqap.formplugin.TestHost;
import logindex.LogIndex;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankLogPluginTest {

    @BeforeEach
    void setUp() {
        // The expected texts assume no row or document from an earlier test remains.
        TestHost.reset();
    }

    private static String show(String bizName, String detailNo) {
        DynamicObject row = TestHost.save("aqap_new_log", "biz_name", bizName, "logger_batch_no", "B1",
                "logger_detail_no", detailNo, "logger_bank_no", "N1");
        FormShowParameter p = new FormShowParameter();
        p.setCustomParam("log_id", row.get("id"));
        FormView view = FormView.open("aqap_bank_log", p);
        view.getPlugin().afterCreateNewData(new EventObject(view));
        return ((CodeEdit) view.getControl("bank_log_detail")).getText();
    }

    private static void doc(String detailNo, String bankNo, String type, String opdesc, String msg, long time) {
        // Map.of is immutable, so it is copied into a HashMap before the optional keys go in. A
        // null bank number or type leaves that key out.
        Map<String, Object> d = new HashMap<>(Map.of("logger_batch_no", "B1", "logger_detail_no", detailNo,
                "bussiness_type", "bussiness_bank", "opdesc", opdesc, "message", msg, "time", time));
        if (bankNo != null) d.put("logger_bank_no", bankNo);
        if (type != null) d.put("business_type", type);
        LogIndex.add(d);
    }

    @Test
    void showsBusinessTypeMessagesFirstThenBankMessagesOrPlaceholder() {
        doc("D1", "N1", null, "response", "R", 3);
        doc("D1", "N1", null, "request", "Q", 2);
        doc("D1", null, "detail", "request", "BQ", 1);
        doc("D9", "N1", null, "request", "X", 0);
        // BQ comes first, then Q (time 2) before R (time 3), though R was indexed first. D9 is
        // left out by its detail number, and D2, with no documents, gets the placeholder.
        assertEquals("请求报文：\r\nBQ\r\n请求报文：\r\nQ\r\n响应报文：\r\nR\r\n", show("detail", "D1"));
        assertEquals("银行交互日志为空。", show("detail", "D2"));
    }

    @Test
    void labelsRequestAndResponseAndSkipsOtherEntries() {
        doc("D1", "N1", null, "request", "Q", 1);
        doc("D1", "N1", null, "log", "X", 2);
        doc("D1", "N1", null, "response", "R", 3);
        doc("D1", null, "pay", "request", "BP", 0);
        // The "log" entry X is expected to be dropped, and so is the pay-type BP, unlike BQ in the
        // test above.
        assertEquals("请求报文：\r\nQ\r\n响应报文：\r\nR\r\n", show("pay", "D1"));
    }
}
