/*
 * Exercises the payment-record query list plugin through a host that keeps rows in memory and
 * opens a list view around the plugin. Each test starts from one bank, one account under it and
 * seven payments that each differ from a matching default in one field. Tests then drive the
 * filter panel, page loads, cell packaging and toolbar operations as a user would. They check the
 * rows, the total count the plugin writes to the page cache, the messages and the forms it opens.
 * In every expected order, later-saved payments come first.
 */
package kd.ebg.aqap.formplugin.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.formplugin.TestHost;
import kd.ebg.aqap.formplugin.plugin.pay.QueryPayPlugin;

class QueryPayPluginTest {
    private static final String E = "aqap_bd_paymentinfo";
    private FormView view;
    private QueryPayPlugin plugin;
    private FilterContainerInitArgs panel;
    private long bankId;
    private long acntId;
    /**
     * Total of matching rows, read from the page cache after each load, so a page of 2 can come
     * with a count of 3.
     */
    private int count;

    /**
     * Only B1, B2 and B7 match the default search (bank BOCOM_CMP, account 6222, custom_id 100,
     * 03-01 to 03-05). B3 falls on 03-06, B4 has another account number, B5 another custom_id and
     * B6 another bank version, so each proves one filter.
     */
    @BeforeEach
    void setUp() {
        TestHost.reset();
        DynamicObject bank = TestHost.save("aqap_bank", "number", "BOCOM_CMP", "name", new LocaleString("交通银行"));
        bankId = bank.getLong("id");
        acntId = TestHost.save("aqap_bank_acnt", "number", "6222", "group", bank, "custom_id", "100").getLong("id");
        pay("B1", 3, "2024-03-01 10:00:00", "back_status", "4", "reversed_biz_field", "{\"bookPayFlag\":\"true\"}");
        pay("B2", 2, "2024-03-05 23:00:00", "reversed_biz_field", "{\"x\":1}");
        pay("B3", 5, "2024-03-06 10:00:00");
        pay("B4", 4, "2024-03-02 09:00:00", "acc_no", "7333");
        pay("B5", 3, "2024-03-02 09:00:00", "custom_id", "999");
        pay("B6", 3, "2024-03-03 09:00:00", "bank_version_id", "ICBC");
        pay("B7", 1, "2024-03-04 09:00:00", "amount", 50);
        open(Map.of());
    }

    /**
     * Extra name/value pairs follow the defaults, and the tests rely on a repeated key such as
     * acc_no replacing the default; back_status defaults to the status code, bank_batch_seq_id to
     * the batch prefixed with K.
     */
    private void pay(String batch, int status, String time, Object... extra) {
        List<Object> p = new ArrayList<>(List.of("batch_seq_id", batch, "bank_batch_seq_id", "K" + batch,
                "custom_id", "100", "acc_no", "6222", "bank_version_id", "BOCOM_CMP", "status_id", status,
                "back_status", String.valueOf(status), "amount", 100, "insert_time", Timestamp.valueOf(time)));
        p.addAll(List.of(extra));
        TestHost.save(E, p.toArray());
    }

    /**
     * Runs filterContainerInit on the fresh view so custom params become panel defaults before any
     * load.
     */
    private void open(Map<String, Object> params) {
        ListShowParameter sp = new ListShowParameter();
        sp.setCustomParams(params);
        view = FormView.open(E, sp);
        plugin = view.getPlugin();
        panel = view.getFilterContainerInitArgs();
        plugin.filterContainerInit(panel);
    }

    /**
     * Bank and account are always the fixture ones; fast carries quick-search batch numbers.
     */
    private void search(List<Object> fast, String from, String to, Object... status) {
        plugin.filterContainerSearchClick(TestHost.search(fast, "bank_version.name", List.of(bankId),
                "bank_acnt.number", List.of(acntId), "trans_date", List.of(from, to), "status_msg", List.of(status)));
    }

    private DynamicObjectCollection load(int start, int limit, QFilter... platform) {
        DynamicObjectCollection rows = TestHost.load(view, new ArrayList<>(List.of(platform)), start, limit);
        count = Integer.parseInt(view.getPageCache().get("page_data_data_count"));
        return rows;
    }

    private static List<String> values(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).toList();
    }

    private DynamicObjectCollection searchAndLoad() {
        search(null, "2024-03-01", "2024-03-05");
        return load(0, 20);
    }

    @Test
    void searchPagesTenantRowsOfAccountVersionAndRangeWithStateNames() {
        // The end date covers its whole day: B2 at 23:00 on 03-05 is in, B3 on 03-06 is out.
        search(null, "2024-03-01", "2024-03-05");
        DynamicObjectCollection first = load(0, 2);
        assertEquals(List.of("B7", "B2"), values(first, "batch_seq_id"));
        assertEquals(3, count);
        DynamicObject b1 = load(2, 2).get(0);
        List<DynamicObject> shown = List.of(first.get(0), first.get(1), b1);
        assertEquals(List.of("B1", "2"), List.of(b1.getString("batch_seq_id"), b1.getString("id")));
        // Status 1, 2 and 3 give the submitted, processing and success texts; B1's back_status "4"
        // gives the failure text, and reversed1 is true only for B1, whose reversed_biz_field
        // holds bookPayFlag true.
        assertEquals(List.of("已提交", "处理中", "交易成功"), values(shown, "status_msg"));
        assertEquals(List.of("已提交", "处理中", "交易失败"), values(shown, "back_status"));
        assertEquals(List.of("false", "false", "true"), values(shown, "reversed1"));
        assertEquals("BOCOM_CMP", b1.getString("reversed2"));
    }

    @Test
    void endBeforeStartGivesErrorAndNoRows() {
        // With the dates swapped, load gives null plus the range error rather than an empty page.
        search(null, "2024-03-05", "2024-03-01");
        assertNull(load(0, 20));
        assertEquals(List.of("查询截止日期超前于起始日期。"), view.getErrors());
    }

    @Test
    void statusListKeepsOnlyThoseStates() {
        search(null, "2024-03-01", "2024-03-05", "2", "3");
        assertEquals(List.of("B2", "B1"), values(load(0, 20), "batch_seq_id"));
    }

    @Test
    void quickSearchTakesTenantBatchesAndStatusesWhateverDatesAndAccount() {
        // Quick search ignores dates and account, so B4 with account 7333 comes back, while B2
        // (status 2) and B5 (custom_id 999) stay out.
        search(List.of("B2", "B3", "B4", "B5"), "2024-01-01", "2024-01-02", "3", "4", "5");
        assertEquals(List.of("B4", "B3"), values(load(0, 20), "batch_seq_id"));
        assertEquals(2, count);
    }

    @Test
    void platformFiltersApplyOnDatePathOnly() {
        // The x-valued status, date and account filters would match nothing if applied, so they
        // must be dropped; amount > 60 removes B7 (amount 50) on the date path only.
        QFilter[] platform = {new QFilter("amount", ">", 60), new QFilter("status_msg", "=", "x"),
            new QFilter("trans_date", "=", "x"), new QFilter("bank_acnt.number", "=", "x")};
        search(null, "2024-03-01", "2024-03-05");
        assertEquals(List.of("B2", "B1"), values(load(0, 20, platform), "batch_seq_id"));
        search(List.of("B7"), "2024-03-01", "2024-03-05");
        assertEquals(List.of("B7"), values(load(0, 20, platform), "batch_seq_id"));
    }

    @Test
    void packageDataColoursStatusCells() {
        // With later-saved rows first the page is B4, B3, B2, B1: status 4 is red, 5 orange, 3
        // green and 2 uncoloured, and B1's back_status 4 makes its second cell red.
        search(List.of("B1", "B2", "B3", "B4"), "2024-03-01", "2024-03-05");
        for (DynamicObject row : load(0, 20)) {
            plugin.packageData(view.getPackageDataEvent("status_msg", row));
            plugin.packageData(view.getPackageDataEvent("back_status", row));
        }
        BillList list = view.getControl("billlistap");
        assertEquals(List.of("0 status_msg #FB2323", "0 back_status #FB2323", "1 status_msg #FF991C",
                "1 back_status #FF991C", "3 status_msg #1BA854", "3 back_status #FB2323"),
                list.getCellStyles().stream().map(s -> s.getRow() + " " + s.getFieldKey() + " " + s.getForeColor()).toList());
    }

    @Test
    void queryButtonNeedsAccountAndRange() {
        // Clicks go without account, with account only, then with both; the first two give one tip
        // each, only the last refreshes.
        TestHost.operate(view, "donothing");
        plugin.filterContainerSearchClick(TestHost.search(null, "bank_acnt.number", List.of(acntId)));
        TestHost.operate(view, "donothing");
        search(null, "2024-03-01", "2024-03-05");
        TestHost.operate(view, "donothing");
        assertEquals(List.of("请选择账号。", "请选择交易日期范围。"), view.getTips());
        assertEquals(List.of("refresh"), view.getInvokedOperations());
    }

    @Test
    void searchLogOpensLogListOfOneRow() {
        DynamicObject b2 = searchAndLoad().get(1);
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The log list opens for B2 with KB2, B2's insert time as start and now as end; comparing
        // end as a string works because yyyy-MM-dd HH:mm:ss sorts like time.
        assertTrue(TestHost.operate(view, "searchlog", TestHost.row(b2.get("id"), b2.getString("number"))).isCancel());
        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        Map<String, Object> p = shown.getCustomParams();
        assertEquals(List.of("aqap_new_log", ShowType.MainNewTabPage), List.of(shown.getBillFormId(), shown.getOpenStyle().getShowType()));
        assertEquals(List.of("KB2", "2024-03-05 23:00:00", String.valueOf(bankId)),
                List.of(p.get("bank_batch_seq_id"), p.get("trans_date_start"), p.get("bank_id")));
        assertTrue(((String) p.get("trans_date_end")).compareTo(before) >= 0);
        TestHost.operate(view, "searchlog", TestHost.row(0, b2.getString("number")), TestHost.row(1, "1"));
        assertEquals(List.of("不支持多笔交易记录日志查询,请选择一笔交易记录进行查询。"), view.getTips());
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    void routeLogOpensDialogOfFirstRow() {
        DynamicObjectCollection rows = searchAndLoad();
        String id = rows.get(2).getString("number");
        // The dialog takes the number of the first selected row.
        assertTrue(TestHost.operate(view, "routelog", TestHost.row(2, id), TestHost.row(0, "x")).isCancel());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals(List.of("aqap_pay_route_log", ShowType.Modal, Map.of("id", id, "entityName", E)),
                List.of(shown.getFormId(), shown.getOpenStyle().getShowType(), shown.getCustomParams()));
    }

    @Test
    void openedWithParamsDefaultsPanelAndFirstLoadUsesSingleStatus() {
        // The first load needs no search and uses the params' range and single status 3. It
        // returns B6 despite bank version ICBC and a 09:00 time on the end day, while B5 stays out
        // by custom_id.
        open(Map.of("trans_date_start", "2024-03-01 00:00:00", "trans_date_end", "2024-03-03 00:00:00", "status_msg", "3"));
        assertEquals(List.of("2024-03-01 00:00:00", "2024-03-03 00:00:00"),
                ((CommonFilterColumn) panel.getFilterColumn("trans_date")).getDefaultValues());
        assertEquals("3", panel.getFilterColumn("status_msg").getDefaultValue());
        assertEquals(List.of("B6", "B1"), values(load(0, 20), "batch_seq_id"));
    }
}
