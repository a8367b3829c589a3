package kd.ebg.aqap.formplugin.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.FormView;
import kd.ebg.aqap.formplugin.TestHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EBSITListPluginTest {
    private FormView view;

    @BeforeEach
    void open() {
        TestHost.reset();
        view = FormView.open("aqap_pay_interface", null);
    }

    private Object payInterface(String bankType, String biz, int limit) {
        DynamicObject bank = TestHost.save("aqap_bank", "number", "BOC", "bank_type", bankType);
        DynamicObject type = TestHost.save("aqap_business_type", "number", biz);
        return TestHost.save("aqap_pay_interface", "group", bank, "biz_type", type, "limit_num", limit,
                "doc_url", "http://doc/pay").get("id");
    }

    private List<String> tipsOf(Object pk) {
        view.getTips().clear();
        assertFalse(TestHost.operate(view, "editbatchsize", TestHost.row(pk, "p")).isCancel());
        assertTrue(view.getShownForms().isEmpty());
        return view.getTips();
    }

    @Test
    void toolbarShowsOnlyForListedTenants() {
        String[] keys = {"tblnew", "baritemap1", "tbldel", "tblsubmit", "tblaudit", "tbldisable", "tblnamehistory"};
        for (String tenant : new String[]{"tenant_devfi_dev", "100"}) {
            RequestContext.get().setTenantId(tenant);
            view.getPlugin().afterBindData(new EventObject(view));
            for (String key : keys) {
                assertEquals(!"100".equals(tenant), view.isVisible(key), key);
            }
        }
    }

    @Test
    void editBatchSizeOpensModalEditorAndRefreshesOnClose() {
        Object pk = payInterface("1", "pay", 2);
        ListSelectedRow row = TestHost.row(pk, "p");
        row.setName("付款接口");
        TestHost.operate(view, "editbatchsize", row);
        FormShowParameter p = view.getShownForms().get(0);
        assertEquals(List.of("aqap_pay_limit_edit", OperationStatus.EDIT, ShowType.Modal),
                List.of(p.getFormId(), p.getStatus(), p.getOpenStyle().getShowType()));
        assertEquals(Map.of("value", pk, "name", "付款接口", "number", "BOC"), p.getCustomParams());
        view.getPlugin().closedCallBack(new ClosedCallBackEvent(p, p.getCloseCallBack().getActionId(), null));
        assertEquals(List.of("refresh"), view.getInvokedOperations());
    }

    @Test
    void editBatchSizeChecksBankTypeThenBusinessTypeThenLimit() {
        assertEquals(List.of("当前只支持修改【国有商业银行】和【全国性股份制商业银行】。"), tipsOf(payInterface("3", "receipt", 1)));
        assertEquals(List.of("业务类型非【付款】，不支持修改。"), tipsOf(payInterface("2", "receipt", 1)));
        assertEquals(List.of("【每批最大笔数】没有大于1，不支持修改。"), tipsOf(payInterface("1", "pay", 1)));
    }

    @Test
    void viewDocOpensUrlOrTellsWhyNot() {
        Object pk = payInterface("1", "pay", 2);
        assertFalse(TestHost.operate(view, "viewDoc", TestHost.row(pk, "p")).isCancel());
        assertEquals(Map.entry("openUrl", Map.of("url", "http://doc/pay")), view.getClientActions().get(0));
        Object empty = TestHost.save("aqap_pay_interface", "doc_url", "").get("id");
        assertTrue(TestHost.operate(view, "viewDoc", TestHost.row(empty, "e")).isCancel());
        assertTrue(TestHost.operate(view, "viewDoc", TestHost.row(-1L, "m")).isCancel());
        assertEquals(List.of("接口文档不支持查看。", "接口文档尚未维护。"), view.getTips());
        assertEquals(1, view.getClientActions().size());
    }
}
