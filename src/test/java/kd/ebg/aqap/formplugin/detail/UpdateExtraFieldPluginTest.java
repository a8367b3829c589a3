package kd.ebg.aqap.formplugin.detail;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.formplugin.TestHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpdateExtraFieldPluginTest {
    private DynamicObject bank;
    private Object id;

    @BeforeEach
    void rows() {
        TestHost.reset();
        bank = TestHost.save("aqap_bank", "number", "BOC");
        id = field("memo").get("id");
        field("other");
    }

    private DynamicObject field(String name) {
        return TestHost.save("detail_extra_field_r", "number", "BOC|" + name, "detail_interface", "detail_a",
                "extra_field", name, "description", "d" + name, "group", bank);
    }

    private FormView open(OperationStatus status) {
        FormShowParameter p = new FormShowParameter();
        p.setStatus(status);
        p.setCustomParams(Map.of("number", "BOC|memo", "bankVersionID", "BOC", "bankName", "中国银行",
                "modifier", "u1", "id", id.toString()));
        FormView view = FormView.open("aqap_extra_field_edit", p);
        view.getPlugin().beforeBindData(new EventObject(view));
        return view;
    }

    private boolean save(FormView view, String field) {
        view.getModel().setValue("extra_field", field, 0);
        return TestHost.operate(view, "btn_save").isCancel();
    }

    private List<String> numbers() {
        return Arrays.stream(BusinessDataServiceHelper.load("detail_extra_field_r", "*", null, "number", 0, 9)).map(r -> r.getString("number")).toList();
    }

    @Test
    void openedFormShowsRecord() {
        FormView view = open(OperationStatus.EDIT);
        IDataModel m = view.getModel();
        assertEquals(List.of("中国银行", "BOC", "u1", "detail_a"), List.of(m.getValue("bankversion"),
                m.getValue("bankversionid"), m.getValue("modifier"), m.getValue("combofield")));
        assertTrue(m.getValue("modifieddate").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ComboEdit combo = view.getControl("combofield");
        assertEquals(List.of("detail_a"), combo.getComboItems().stream().map(i -> i.getValue()).toList());
        assertEquals(1, m.getEntryEntity("entryentity").size());
        DynamicObject row = m.getEntryRowEntity("entryentity", 0);
        assertEquals(List.of("memo", "dmemo"), List.of(row.get("extra_field"), row.get("description")));
    }

    @Test
    void saveReplacesRecordUnderNewKey() {
        FormView view = open(OperationStatus.EDIT);
        view.getModel().setValue("combofield", null);
        assertTrue(save(view, "memo2"));
        assertEquals(List.of("保存失败，交易明细接口必选。"), view.getErrors());
        view.getModel().setValue("combofield", "detail_a");
        assertFalse(save(view, "memo2"));
        assertEquals(List.of("BOC|memo2", "BOC|other"), numbers());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("detail_extra_field_r",
                new QFilter[]{new QFilter("number", "=", "BOC|memo2")});
        assertEquals(List.of(bank.get("id"), "100", "admin", "detail_a", "dmemo"), List.of(saved.get("group.id"),
                saved.get("custom_id"), saved.get("updatename"), saved.get("detail_interface"), saved.get("description")));
        assertNotNull(saved.getDate("modifytime"));
        assertEquals(List.of("保存成功。"), view.getTips());
    }

    @Test
    void duplicateKeyIsAnotherRecordsInEditButAnyRecordsInAdd() {
        FormView edit = open(OperationStatus.EDIT);
        assertTrue(save(edit, "other"));
        assertEquals(List.of("保存失败，扩展字段重复。"), edit.getErrors());
        assertFalse(save(edit, "memo"));
        FormView add = open(OperationStatus.ADDNEW);
        assertTrue(save(add, "memo"));
        assertEquals(List.of("保存失败，扩展字段重复。"), add.getErrors());
        assertEquals(List.of("BOC|memo", "BOC|other"), numbers());
    }

    @Test
    void closingReturnsCreateSuccessWithoutChangeCheck() {
        FormView view = open(OperationStatus.EDIT);
        BeforeClosedEvent e = new BeforeClosedEvent();
        view.getPlugin().beforeClosed(e);
        assertFalse(e.isCheckDataChange());
        assertEquals(List.of("create_success"), view.getReturnedData());
    }
}
