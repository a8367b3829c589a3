/*
 * Tests the reconciliation-rule list plugin on in-memory rows. It covers which toolbar buttons a
 * tenant sees, enabling and disabling rules through the state field ("0" or "1"), the refusal to
 * disable preset rules (is_bank_ref true), and the history copy written on delete. Each test
 * resets the store and opens a fresh view. Rules are saved directly, and operations run on
 * selected rows given by id and number.
 */
package kd.ebg.aqap.formplugin.reconciliation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.TestHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EBReconciliationPluginTest {
    private FormView view;

    @BeforeEach
    void open() {
        TestHost.reset();
        view = FormView.open("aqap_reconciliation_rule", null);
    }

    private DynamicObject rule(String number, String state, String preset) {
        return TestHost.save("aqap_reconciliation_rule", "number", number, "name", "n" + number, "state", state,
                "is_bank_ref", preset, "node_path", "/a/b");
    }

    /**
     * Checks the cancel flag, then reads the stored state, so a refused change shows as an
     * unchanged state.
     */
    private String stateAfter(String op, String number, boolean cancelled) {
        assertEquals(cancelled, TestHost.operate(view, op, TestHost.row(0L, number)).isCancel());
        return state(number);
    }

    private static String state(String number) {
        return BusinessDataServiceHelper.loadSingle("aqap_reconciliation_rule",
                new QFilter[]{new QFilter("number", "=", number)}).getString("state");
    }

    @Test
    void newModifyDeleteShowOnlyForListedTenants() {
        // The loop ends on 100, the default tenant of RequestContext, so the process-wide context
        // is back at its default for later tests.
        for (String tenant : new String[]{"tenant_feature_sit_fi_test", "100"}) {
            RequestContext.get().setTenantId(tenant);
            view.getPlugin().afterBindData(new EventObject(view));
            for (String key : new String[]{"tblnew", "tblmodify", "tbldel"}) {
                assertEquals(!"100".equals(tenant), view.isVisible(key), key);
            }
        }
    }

    @Test
    void enableSavesStateOfEachSelectedRuleOnce() {
        rule("R1", "0", "false");
        rule("R2", "0", "false");
        // Each of the two enabled rules gets its own success message and refresh.
        assertTrue(TestHost.operate(view, "enable", TestHost.row(0L, "R1"), TestHost.row(0L, "R2")).isCancel());
        assertEquals("1|1", state("R1") + "|" + state("R2"));
        assertEquals(List.of("数据状态变更成功。", "数据状态变更成功。"), view.getSuccesses());
        assertEquals(List.of("refresh", "refresh"), view.getInvokedOperations());
        // Enabling R1 again and disabling with no rows only add tips, so successes stay at 2.
        assertEquals("1", stateAfter("enable", "R1", true));
        assertTrue(TestHost.operate(view, "disable").isCancel());
        assertEquals(List.of("数据已为启用状态。", "请选择要执行的数据。"), view.getTips());
        assertEquals(2, view.getSuccesses().size());
    }

    @Test
    void presetRuleCanBeEnabledButNotDisabled() {
        rule("P1", "0", "true");
        assertEquals("1", stateAfter("enable", "P1", true));
        assertEquals("1", stateAfter("disable", "P1", true));
        assertEquals(List.of("预设数据不允许禁用。"), view.getTips());
        rule("N1", "1", "false");
        // A non-preset rule can be disabled, back to state 0.
        assertEquals("0", stateAfter("disable", "N1", true));
    }

    @Test
    void deleteKeepsHistoryCopyOfEachSelectedRule() {
        DynamicObject r = rule("R1", "1", "false");
        rule("R2", "1", "false");
        // R2 is selected with id 0, yet both rules get a history row.
        ListSelectedRow[] rows = {TestHost.row(r.get("id"), "R1"), TestHost.row(0L, "R2")};
        assertFalse(TestHost.operate(view, "delete", rows).isCancel());
        DynamicObject[] his = BusinessDataServiceHelper.loadFromCache("aqap_rc_history_rule", "*", null, null)
                .values().toArray(new DynamicObject[0]);
        assertEquals(List.of("R1", "R2"), Arrays.stream(his).map(h -> h.get("number")).toList());
        assertNotEquals(r.get("id"), his[0].get("id"));
        // The copy gets its own id, keeps number, name, node path and state, and adds status A and
        // operate delete.
        assertEquals(List.of("R1", "nR1", "/a/b", "1", "A", "delete"), List.of(his[0].get("number"),
                his[0].get("name"), his[0].get("node_path"), his[0].get("state"),
                his[0].get("status"), his[0].get("operate")));
    }
}
