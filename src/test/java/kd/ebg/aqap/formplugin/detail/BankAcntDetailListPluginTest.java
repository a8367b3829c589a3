package kd.ebg.aqap.formplugin.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import bankside.BankDetailServer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.TestHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankAcntDetailListPluginTest {

    private static final String INFO = "aqap_detail_info", SYNC = "aqap_detail_sync_record", DL = "download_from_bank";
    private static final String ACNT = "请选择账号。", CUR = "请选择币种。", RANGE = "请选择交易日期范围。",
            OLD = "当前不允许查询3个月之前的交易明细记录。", SPAN = "查询的时间跨度不能超过30天。";
    private static final LocalDate D = LocalDate.now().minusDays(10);

    private FormView view;
    private long bankId, acntId, cnyId;

    @BeforeEach
    void setUp() {
        TestHost.reset();
        DynamicObject bank = TestHost.save("aqap_bank", "number", "BV1", "bank_name", "Test Bank");
        bankId = bank.getLong("id");
        acntId = TestHost.save("aqap_bank_acnt", "number", "6222", "name", "Acme", "group", bank).getLong("id");
        cnyId = TestHost.save("bd_currency", "number", "CNY", "name", "人民币").getLong("id");
        view = FormView.open("aqap_bank_acnt_detail", null);
    }

    private DynamicObject stored(LocalDate day, String no, int debit, Object... more) {
        List<Object> p = new ArrayList<>(List.of("custom_id", "100", "acc_no", "6222", "currency", "CNY",
                "bank_version_id", "BV1", "trans_date", day, "trans_time", day.atTime(9, 0), "bank_detail_no", no,
                "is_key_repeat", 0, "explanation", "pay", "debit_amount", BigDecimal.valueOf(debit)));
        p.addAll(List.of(more));
        return TestHost.save(INFO, p.toArray());
    }

    private void searchRaw(Object... fieldValues) {
        ((AbstractListPlugin) view.getPlugin()).filterContainerSearchClick(TestHost.search(null, fieldValues));
    }

    private void search(LocalDate from, LocalDate to, Object... more) {
        List<Object> f = new ArrayList<>(List.of("bank_version.name", List.of(bankId), "bank_acnt.number", List.of(acntId),
                "bank_currency.name", List.of(cnyId), "trans_date", List.of(from, to)));
        f.addAll(List.of(more));
        searchRaw(f.toArray());
    }

    /** Fires the operation; true when the plug-in asked for exactly one refresh. */
    private boolean op(String key) {
        int n = view.getInvokedOperations().size();
        TestHost.operate(view, key);
        return view.getInvokedOperations().size() == n + 1;
    }

    private DynamicObjectCollection load() {
        return TestHost.load(view, null, 0, 20);
    }

    private static List<String> nos(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getString("bank_detail_no")).toList();
    }

    private static int count(String entity) {
        return QueryServiceHelper.query(entity, "count(1) as n", null).get(0).getInt("n");
    }

    private static List<Integer> syncCounts() {
        return QueryServiceHelper.query(SYNC, "sync_count", new QFilter("currency", "=", "CNY").toArray()).stream()
                .map(r -> r.getInt("sync_count")).toList();
    }

    private static Date at(LocalDateTime t) {
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void storedDetailsOfTheSearchPageByPageInListOrder() {
        stored(D, "A", 30, "explanation", "fee");
        stored(D, "B", 10);
        stored(D.plusDays(1), "C", 20, "is_key_repeat", 1);
        stored(D.plusDays(1), "E", 5);
        stored(D.plusDays(2), "F", 1);
        stored(D, "G", 2, "currency", "USD");
        stored(D, "H", 3, "acc_no", "9999");
        stored(D, "I", 4, "custom_id", "7");
        stored(D, "J", 6, "bank_version_id", "BV2");
        ((BillList) view.getControl("billlistap")).setSortInfo("debit_amount desc");
        search(D, D.plusDays(1));
        List<QFilter> list = List.of(new QFilter("explanation", "!=", "fee"), new QFilter("bank_acnt.number", "=", "x"));
        DynamicObjectCollection page1 = TestHost.load(view, list, 0, 2);
        assertEquals(List.of("C", "B"), nos(page1));
        assertEquals("3", view.getPageCache().get("page_data_data_count"));
        assertEquals(List.of("E"), nos(TestHost.load(view, list, 2, 2)));
        DynamicObject c = page1.get(0);
        assertEquals(cnyId, ((DynamicObject) c.get("currencyfield")).getLong("id"));
        assertEquals(at(D.plusDays(1).atStartOfDay()), c.getDate("trans_date"));
        assertEquals(at(D.plusDays(1).atTime(9, 0)), c.getDate("trans_time"));
        assertEquals("Test Bank", c.getString("bank_name"));
        assertEquals(c.getString("id"), c.getString("number"));
        search(D, D.plusDays(1), "is_key_repeat", List.of("1"));
        assertEquals(List.of("C"), nos(TestHost.load(view, list, 0, 2)));
    }

    @Test
    void searchReloadsOnceWithTheStoredDetails() {
        stored(D, "A", 1);
        stored(D, "R", 2, "is_key_repeat", 1);
        stored(D.plusDays(1), "F", 3);
        BankDetailServer.add("6222", "CNY", D, "X");
        search(D, D, "is_key_repeat", List.of("0"));
        assertTrue(op("donothing"));
        assertEquals(List.of("A"), nos(load()));
        assertEquals(3, count(INFO));
        assertEquals(0, count(SYNC));
    }

    @Test
    void downloadStoresNewBankDetailsOnceAndStopsAtTheDefaultLimit() {
        BankDetailServer.add("6222", "CNY", D, "B1").put("debit_amount", new BigDecimal("10"));
        BankDetailServer.add("6222", "CNY", D.plusDays(1), "B2");
        BankDetailServer.add("6222", "USD", D, "B3");
        BankDetailServer.add("6222", "CNY", D.minusDays(1), "B4");
        search(D, D.plusDays(1));
        for (int i = 1; i <= 3; i++) {
            assertTrue(op(DL));
            DynamicObjectCollection rows = load();
            assertEquals(List.of("B2", "B1"), nos(rows));
            assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) rows.get(1).get("debit_amount")));
            load();
            assertEquals(List.of(i, i), syncCounts());
            assertEquals(2, count(INFO));
        }
        assertFalse(op(DL));
        String tip = view.getTips().get(0);
        for (Object part : List.of("6222", D, D.plusDays(1), "最大次数3")) {
            assertTrue(tip.contains(part.toString()), tip);
        }
    }

    @Test
    void downloadLimitNeedsEveryDayAtTheSetMaximum() {
        TestHost.save("aqap_object_properties", "attr_key", "search_from_bank_max_num", "object_name", "ebg",
                "object_id", "common_business", "attr_value", "2");
        for (Object[] r : new Object[][]{{D, "CNY"}, {D.plusDays(1), "CNY"}, {D.plusDays(2), "USD"}}) {
            TestHost.save(SYNC, "custom_id", "100", "acc_no", "6222", "currency", r[1], "sync_date", r[0], "sync_count", 2);
        }
        search(D, D.plusDays(1));
        assertFalse(op(DL));
        assertTrue(view.getTips().get(0).contains("最大次数2"));
        search(D, D.plusDays(2));
        assertTrue(op(DL));
        load();
        assertTrue(op(DL));
        load();
        assertFalse(op(DL));
        assertEquals(List.of(4, 4, 2), syncCounts());
        assertEquals(2, view.getTips().size());
    }

    @Test
    void bankFailureShowsItsMessageAndAnEmptyList() {
        stored(D, "A", 1);
        BankDetailServer.setFailure("bank offline");
        search(D, D);
        assertTrue(op(DL));
        assertTrue(load().isEmpty());
        assertEquals(List.of("bank offline"), view.getErrors());
    }

    @Test
    void searchChecksRunInOrder() {
        searchRaw();
        assertFalse(op("donothing"));
        searchRaw("bank_acnt.number", List.of(acntId));
        assertFalse(op("donothing"));
        searchRaw("bank_acnt.number", List.of(acntId), "bank_currency.name", List.of(cnyId));
        assertFalse(op("donothing"));
        assertEquals(List.of(ACNT, CUR, RANGE), view.getTips());
    }

    @Test
    void rangeStartsWithinThreeMonthsAndSpansAtMost30Days() {
        LocalDate first = LocalDate.now().minusMonths(3).plusDays(1);
        search(first.minusDays(1), first);
        assertFalse(op("donothing"));
        search(first, first.plusDays(31));
        assertFalse(op("donothing"));
        assertEquals(List.of(OLD, SPAN), view.getTips());
        search(first, first.plusDays(30));
        assertTrue(op("donothing"));
    }

    @Test
    void futureDateRuleRefusesOnlyRangesMixingPastAndFutureWhenOn() {
        LocalDate today = LocalDate.now();
        search(today, today.plusDays(1));
        assertTrue(op("donothing"));
        DynamicObject s = TestHost.save("aqap_object_properties", "attr_key", "search_from_future_date",
                "object_name", "ebg", "object_id", "common_business", "attr_value", "FALSE");
        assertTrue(op("donothing"));
        s.set("attr_value", "true");
        SaveServiceHelper.save(new DynamicObject[]{s});
        assertFalse(op(DL));
        assertEquals(List.of("不允许同时查询未来日期和历史（或当日）日期。"), view.getErrors());
        search(today.plusDays(1), today.plusDays(2));
        assertTrue(op(DL));
    }

    @Test
    void confirmByHandClearsOnlyAnExistingSuspectedRepeat() {
        long r = stored(D, "R", 1, "is_key_repeat", 1).getLong("id");
        long n = stored(D, "N", 2).getLong("id");
        assertTrue(TestHost.operate(view, "confirm_by_hand", TestHost.row(1L, "1"), TestHost.row(n, "" + n),
                TestHost.row(r, "" + r)).isCancel());
        assertEquals(List.of("当前交易明细记录不存在。", "当前交易明细记录非疑似重复。"), view.getTips());
        assertEquals(List.of("操作成功。"), view.getSuccesses());
        assertEquals(List.of("refresh", "refresh"), view.getInvokedOperations());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(INFO, new QFilter("id", "=", r).toArray());
        assertEquals("1", saved.getString("is_confirm"));
        assertNull(BusinessDataServiceHelper.loadSingle(INFO, new QFilter("id", "=", n).toArray()).get("is_confirm"));
        assertEquals(List.of(0, 0), load().stream().map(d -> d.getInt("is_key_repeat")).toList());
    }

    @Test
    void openedFromDailyReceiptStatsShowsThatDayOnce() {
        stored(D, "A", 1);
        stored(D.plusDays(1), "B", 2);
        ListShowParameter p = new ListShowParameter();
        p.setCustomParam("fromId", "receipt_stats_by_ac_day");
        p.setCustomParam("accNoId", acntId);
        p.setCustomParam("currencyId", cnyId);
        p.setCustomParam("transDateStr", D.toString());
        view = FormView.open("aqap_bank_acnt_detail", p);
        FilterContainerInitArgs panel = view.getFilterContainerInitArgs();
        ((AbstractListPlugin) view.getPlugin()).filterContainerInit(panel);
        assertEquals(List.of(D.toString(), D.toString()), ((CommonFilterColumn) panel.getFilterColumn("trans_date")).getDefaultValues());
        assertEquals(List.of("" + bankId, "" + acntId, "" + cnyId), Stream.of("bank_version.name", "bank_acnt.number",
                "bank_currency.name").map(f -> panel.getFilterColumn(f).getDefaultValue()).toList());
        assertEquals(List.of("A"), nos(load()));
        search(D.plusDays(1), D.plusDays(1));
        assertEquals(List.of("B"), nos(load()));
    }
}
