/*
 * Tests the list plug-in of aqap_new_log against rows seeded through TestHost: three banks (one
 * disabled), two business types and three log rows. open turns key/value arguments into custom
 * params, opens the list and runs filterContainerInit itself. rows loads the first 50 rows under
 * extra filters and returns their detail numbers. The tests cover how caller params restrict rows
 * and when a later filter drops that restriction, the filter panel's options and defaults, and the
 * two operation-column actions.
 */
package kd.ebg.aqap.formplugin.log;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.formplugin.TestHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BanknewLogPluginTest {
    private DynamicObject v1, v2, pay, detail, l1, l2;
    private FilterContainerInitArgs panel;

    @BeforeEach
    void setUp() {
        TestHost.reset();
        // Only enabled banks are expected as filter options, ordered by sort_num, so 建行 (1) comes
        // before 工行 (2) and 停用 is absent.
        v1 = TestHost.save("aqap_bank", "name", "工行", "enable", "1", "sort_num", 2);
        v2 = TestHost.save("aqap_bank", "name", "建行", "enable", "1", "sort_num", 1);
        TestHost.save("aqap_bank", "name", "停用", "enable", "0", "sort_num", 0);
        pay = TestHost.save("aqap_business_type", "number", "pay", "name", "付款", "enable", "1", "sort_num", 1);
        detail = TestHost.save("aqap_business_type", "number", "detail", "name", "明细", "enable", "1", "sort_num", 2);
        // Seeded rows: D1 = B1/v1/pay/type 1, D2 = B1/v1/detail/type 2, D3 = B2/v2/pay/type 1.
        l1 = log("D1", "B1", v1, pay, 1);
        l2 = log("D2", "B1", v1, detail, 2);
        log("D3", "B2", v2, pay, 1);
    }

    private DynamicObject log(String no, String batch, DynamicObject v, DynamicObject biz, int type) {
        // The business is stored both as a reference and, by its number, in biz_name.
        return TestHost.save("aqap_new_log", "logger_detail_no", no, "logger_batch_no", batch, "bd_bank_version", v,
                "bd_biz_name", biz, "biz_name", biz.getString("number"), "logger_type", type);
    }

    private FormView open(Object... params) {
        FormShowParameter p = new FormShowParameter();
        // Arguments are key/value pairs; an odd count fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) p.setCustomParam((String) params[i], params[i + 1]);
        FormView view = FormView.open("aqap_new_log", p);
        // Kept in the field so filterPanelGetsEnabledOptionsAndCallerDefaults can read the panel's
        // columns and defaults.
        panel = view.getFilterContainerInitArgs();
        ((AbstractListPlugin) view.getPlugin()).filterContainerInit(panel);
        return view;
    }

    private static List<String> rows(FormView view, QFilter... filters) {
        // The filters are passed as a mutable ArrayList, and only rows 0 to 49 are loaded.
        return TestHost.load(view, new ArrayList<>(List.of(filters)), 0, 50).stream()
                .map(r -> r.getString("logger_detail_no")).toList();
    }

    @Test
    void callerRestrictsRowsByDetailNoOrByBatchAndBusiness() {
        assertEquals(List.of("D1"), rows(open("bank_batch_seq_id", "D1", "bank_id", v1.getString("id"))));
        // Here the business is given by number; "detail" leaves out D1 of the same batch.
        assertEquals(List.of("D2"), rows(open("logger_batch_no", "B1", "bd_biz_name", "detail")));
    }

    @Test
    void restrictionKeptForSameVersionDroppedForOtherVersionOrBusiness() {
        FormView view = open("bank_batch_seq_id", "D1", "bank_id", v1.getString("id"));
        rows(view);
        // An unfiltered load comes first. A filter on v1, the caller's bank, then keeps D1 only,
        // while a filter on v2 yields D3, so the D1 restriction is gone.
        assertEquals(List.of("D1"), rows(view, new QFilter("bd_bank_version.id", "=", v1.get("id"))));
        assertEquals(List.of("D3"), rows(view, new QFilter("bd_bank_version.id", "=", v2.get("id"))));
        view = open("bank_batch_seq_id", "D1");
        rows(view);
        // Without bank_id, a business filter also drops the restriction: pay gives D1 and D3.
        assertEquals(List.of("D1", "D3"), rows(view, new QFilter("bd_biz_name.id", "=", pay.get("id"))));
        view = open("logger_batch_no", "B1");
        // Batch B1 alone gives D1 and D2; a v2 filter drops it and yields D3 of batch B2.
        assertEquals(List.of("D1", "D2"), rows(view));
        assertEquals(List.of("D3"), rows(view, new QFilter("bd_bank_version.id", "=", v2.get("id"))));
    }

    @Test
    void filterPanelGetsEnabledOptionsAndCallerDefaults() {
        open("bank_id", v1.getString("id"), "bd_biz_name_id", detail.getString("id"), "logger_batch_no", "B1",
                "trans_date_start", "2024-01-01", "trans_date_end", "2024-01-31");
        CommonFilterColumn bank = (CommonFilterColumn) panel.getFilterColumn("bd_bank_version.name"),
                date = (CommonFilterColumn) panel.getFilterColumn("dt_query"),
                biz = (CommonFilterColumn) panel.getFilterColumn("bd_biz_name.number");
        assertEquals("B1", panel.getFilterColumn("logger_batch_no").getDefaultValue());
        // Bank and business defaults are the id strings passed as bank_id and bd_biz_name_id.
        // Options are ordered by sort_num, so pay (1) comes before detail (2).
        assertEquals(List.of("建行:" + v2.get("id"), "工行:" + v1.get("id")), items(bank));
        assertEquals(v1.getString("id"), bank.getDefaultValue());
        assertEquals(List.of("付款:" + pay.get("id"), "明细:" + detail.get("id")), items(biz));
        assertEquals(detail.getString("id"), biz.getDefaultValue());
        assertEquals(List.of("2024-01-01", "2024-01-31"), date.getDefaultValues());
    }

    private static List<String> items(CommonFilterColumn c) {
        return c.getComboItems().stream().map((ComboItem i) -> i.getCaption() + ":" + i.getValue()).toList();
    }

    @Test
    void donothingOpensDetailFormInNewTab() {
        FormView view = open();
        // The operation on D2 (logger_type 2) is expected to be cancelled and to show
        // aqap_log_detail_query. The one on D1 shows aqap_log_detail in a new main tab, with
        // log_id as its only param.
        assertTrue(TestHost.operate(view, "donothing", TestHost.row(l2.get("id"), "D2")).isCancel());
        TestHost.operate(view, "donothing", TestHost.row(l1.get("id"), "D1"));
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(List.of("aqap_log_detail_query", "aqap_log_detail"),
                shown.stream().map(FormShowParameter::getFormId).toList());
        assertEquals(ShowType.MainNewTabPage, shown.get(1).getOpenStyle().getShowType());
        assertEquals(Map.of("log_id", l1.get("id")), shown.get(1).getCustomParams());
    }

    @Test
    @SuppressWarnings("unchecked")
    void openbankOpensBankLogModalAndShowsOnlyOnTypeOneRows() {
        FormView view = open();
        TestHost.operate(view, "openbank", TestHost.row(l1.get("id"), "D1"));
        FormShowParameter p = view.getShownForms().get(0);
        assertEquals("aqap_bank_log", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals(l1.get("id"), p.getCustomParam("log_id"));
        List<List<String>> visible = new ArrayList<>();
        for (DynamicObject row : TestHost.load(view, new ArrayList<>(), 0, 50)) {
            // Each row's operation-column cell goes through packageData directly. openbank is
            // expected to be visible on D1 and D3 (logger_type 1) and hidden on D2, given rows
            // load in D1, D2, D3 order.
            PackageDataEvent cell = view.getPackageDataEvent("operationcolumn", row);
            ((AbstractListPlugin) view.getPlugin()).packageData(cell);
            visible.add(((List<OperationColItem>) cell.getFormatValue()).stream().filter(OperationColItem::isVisible)
                    .map(OperationColItem::getOperationKey).toList());
        }
        assertEquals(List.of(List.of("donothing", "openbank"), List.of("donothing"), List.of("donothing", "openbank")),
                visible);
    }
}
