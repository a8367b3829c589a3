/*
 * Checks the bank login form plug-in for one bank version V. It covers building the item panels
 * and defaults of a new login, showing saved values, switching exclusive mode, writing config
 * rows, certificates, relations and the operation log on save, refusing invalid saves, and closing
 * without a prompt. setUp resets the host and saves the bank with five item definitions of
 * different input types and panels. stored() adds a master and an exclusive login with saved rows
 * for the tests that need existing data. Forms open through TestHost.openBankLogin and are saved
 * by the same three steps the host runs.
 */
package kd.ebg.aqap.formplugin.banklogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.TestHost;
import kd.ebg.aqap.formplugin.plugin.banklogin.BankLoginFormPlugin;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankLoginFormPluginTest {
    private static final String V = "GSNX_DC";
    private DynamicObject bank;
    /**
     * Set only by stored(). It holds the id of the master login GSNX_DC-1.
     */
    private long masterId;

    @BeforeEach
    void setUp() {
        TestHost.reset();
        // Name and type carry Chinese and English values, which a new login copies for each
        // locale.
        bank = TestHost.save("aqap_bank", "number", V, "name", ls("农信", "RCB"), "type", ls("直连", "Direct"));
        // Arguments are id, name, default, input type, panel type, nullable and sort. A null panel
        // type means the default panel. ip and cert are required, and cert is the only upload.
        item("ip", "IP地址", "10.0.0.1", "text", null, false, 1);
        item("mode", "模式", "1", "select", null, true, 2);
        item("pwd", "密码", null, "password", "security", true, 3);
        item("start_date", "开始日期", null, "date", "advanced", true, 4);
        item("cert", "证书", null, "upload", "security", false, 5);
    }

    private static LocaleString ls(String zh, String en) {
        LocaleString s = new LocaleString(zh);
        s.setLocaleValue_en(en);
        return s;
    }

    private void item(String id, String name, String value, String input, String type, boolean nullable, int sort) {
        // Select items get a source of value:label pairs, which the save log uses to show a mode
        // as its label. Other items get no source.
        TestHost.save("aqap_bank_login_item", "bank_version_id", V, "bank_config_id", id, "name", name,
                "bank_config_value", value, "input_type", input, "type", type, "nullable", nullable, "sort_num", sort,
                "source", "select".equals(input) ? "1:是,0:否" : null);
    }

    /** Master GSNX_DC-1, exclusive GSNX_DC-2 (pay, on GSNX_DC-1) with saved rows and certificate; returns its id. */
    private long stored() {
        // The master is non-exclusive with config type "0". The exclusive login is "true" with
        // config type "1".
        masterId = login("GSNX_DC-1", "false", "0").getLong("id");
        DynamicObject excl = login("GSNX_DC-2", "true", "1");
        // Business type and master are only set on the object. They are stored by the second save
        // at the end, after the relation, config rows and certificate exist.
        excl.set("business_type", "pay");
        excl.set("master_number", "GSNX_DC-1");
        TestHost.save("aqap_bank_login_rel", "exclusive_number", "GSNX_DC-2", "master_number", "GSNX_DC-1",
                "config_type", "pay", "custom_id", "100");
        // old_item matches no item definition. An edit save must drop it, and a failed save must
        // leave it. The password row holds an already stored value that the form must keep.
        for (String[] c : new String[][]{{"ip", "10.0.0.9", "text"}, {"pwd", "ENC", "password"},
                {"start_date", "2024-03-05", "date"}, {"cert", "old.pfx", "upload"}, {"old_item", "x", "text"}}) {
            TestHost.save("aqap_bank_login_config", "number", "GSNX_DC-2", "bank_config_id", c[0], "bank_config_value",
                    c[1], "input_type", c[2], "config_type", "ebg", "custom_id", "100");
        }
        TestHost.save("aqap_bank_cert", "custom_id", "100", "bank_login", "GSNX_DC-2", "bank_config_id", "cert",
                "file_name", "old.pfx");
        return ((DynamicObject) SaveServiceHelper.save(new DynamicObject[]{excl})[0]).getLong("id");
    }

    private DynamicObject login(String number, String exclusive, String configType) {
        return TestHost.save("aqap_bank_login", "number", number, "group", bank, "custom_id", "100",
                "exclusive", exclusive, "config_type", configType);
    }

    private static BeforeItemClickEvent click(FormView v) {
        return TestHost.beforeItemClick(v, "bar_save");
    }

    /**
     * The three host steps of a save: beforeItemClick on bar_save, beforeDoOperation "save", then
     * itemClick, which writes. The first two must not cancel.
     */
    private static void save(FormView v) {
        assertFalse(click(v).isCancel());
        assertFalse(TestHost.operate(v, "save").isCancel());
        TestHost.itemClick(v, "bar_save", "save");
    }

    /**
     * Returns a result from the btn_cert dialog as JSON, with the file name and the content "C-"
     * plus the file name.
     */
    private static void upload(FormView v, String file) {
        ((BankLoginFormPlugin) v.getPlugin()).closedCallBack(new ClosedCallBackEvent(v, "btn_cert",
                "{\"fileName\":\"" + file + "\",\"content\":\"C-" + file + "\"}"));
    }

    /**
     * Reads the saved config rows of one login as id to value, and asserts each row has config
     * type ebg and custom id 100. toMap throws on a repeated id, so an item written twice also
     * fails.
     */
    private static Map<String, String> configs(String number) {
        return QueryServiceHelper.query("aqap_bank_login_config", "*", new QFilter("number", "=", number).toArray())
                .stream().peek(r -> assertEquals("ebg|100", r.getString("config_type") + "|" + r.getString("custom_id")))
                .collect(Collectors.toMap(r -> r.getString("bank_config_id"), r -> r.getString("bank_config_value")));
    }

    private static List<String> logs() {
        return OperationLogUtil.getRecords().stream().map(OpLogAppInfo::getOpDescription).toList();
    }

    /**
     * Each row becomes its listed fields joined by "|". Sorting makes the result independent of
     * store order, and the null filter takes every row.
     */
    private static List<String> rows(String entity, String fields) {
        return QueryServiceHelper.query(entity, "*", null).stream().map(r -> Arrays.stream(fields.split(","))
                .map(r::getString).collect(Collectors.joining("|"))).sorted().toList();
    }

    @Test
    void newRecordBuildsPanelsAndDefaults() {
        // With GSNX_DC-2 already present, the new login is numbered GSNX_DC-3. Its name in each
        // locale gets the suffix "3", while its type is copied unchanged.
        login("GSNX_DC-2", "false", "0");
        FormView v = TestHost.openBankLogin(V, null);
        IDataModel m = v.getModel();
        // Takes the first three children of conentpanel with their child keys. Items are grouped
        // by panel type in sort order, and the upload item is followed by its btn_ button.
        List<String> panels = ((Container) v.getControl("conentpanel")).getItems().stream().limit(3)
                .map(c -> c.getKey() + ((Container) c).getItems().stream().map(Control::getKey).toList()).toList();
        assertEquals(List.of("flexpanel_default[ip, mode]", "flexpanel_advanced[start_date]",
                "flexpanel_security[pwd, cert, btn_cert]"), panels);
        // Opening the form stores the ip default as a white-list row, and the ip field refers to
        // that row.
        assertEquals(List.of("10.0.0.1"), rows("aqap_white_list", "number"));
        assertEquals("10.0.0.1", ((DynamicObject) m.getValue("ip")).getString("number"));
        assertEquals("1|100|GSNX_DC-3|农信3|RCB3|直连|Direct", String.join("|", m.getValue("mode").toString(),
                (String) m.getValue("custom_id"), (String) m.getValue("number"), m.getDataEntity().getString("name"),
                (String) m.getDataEntity().get("name.en_US"), m.getDataEntity().getString("type"),
                (String) m.getDataEntity().get("type.en_US")));
        assertEquals(bank.getLong("id"), ((DynamicObject) m.getValue("group")).getLong("id"));
        // For V, bank_change and business_type are hidden and make_cert is left untouched. A
        // version without items gets a tip, shows bank_change and hides make_cert.
        assertEquals(Boolean.FALSE, v.isVisible("bank_change"));
        assertNull(v.isVisible("make_cert"));
        assertEquals(Boolean.FALSE, v.isVisible("business_type"));

        TestHost.save("aqap_bank", "number", "BOCOM_CMP", "name", ls("交行", "BOCOM"));
        FormView none = TestHost.openBankLogin("BOCOM_CMP", null);
        assertEquals(List.of("前置机配置项不存在。"), none.getTips());
        assertEquals(Boolean.TRUE, none.isVisible("bank_change"));
        assertEquals(Boolean.FALSE, none.isVisible("make_cert"));
    }

    @Test
    void existingRecordShowsSavedValues() {
        // The exclusive login opens in edit status, and values come from its saved rows. mode has
        // no saved row, so it falls back to its item default "1".
        long id = stored();
        FormView v = TestHost.openBankLogin(V, id);
        IDataModel m = v.getModel();
        assertEquals("10.0.0.9", ((DynamicObject) m.getValue("ip")).getString("number"));
        // The password shows as a mask, while the stored value is kept in the page cache under
        // "pwd_" plus the item id.
        assertEquals("******", m.getValue("pwd"));
        assertEquals("ENC", v.getPageCache().get("pwd_pwd"));
        assertEquals("2024-03-05", new SimpleDateFormat("yyyy-MM-dd").format(m.getValue("start_date")));
        assertEquals("1", m.getValue("mode"));
        // Replacing the saved ip with an empty value makes ip null on reopening, not the item
        // default.
        DeleteServiceHelper.delete("aqap_bank_login_config", new QFilter("bank_config_id", "=", "ip").toArray());
        TestHost.save("aqap_bank_login_config", "number", "GSNX_DC-2", "bank_config_id", "ip", "bank_config_value", "",
                "input_type", "text", "config_type", "ebg", "custom_id", "100");
        assertNull(TestHost.openBankLogin(V, id).getModel().getValue("ip"));
    }

    @Test
    void exclusiveSwitchSetsBusinessTypeAndMasters() {
        stored();
        // On a new form, turning exclusive on sets business type to pay, shows master_number and
        // clears it. The combo lists GSNX_DC-1 but not the exclusive GSNX_DC-2.
        FormView v = TestHost.openBankLogin(V, null);
        IDataModel m = v.getModel();
        m.setValue("master_number", "GSNX_DC-1");
        m.setValue("exclusive", "true");
        assertEquals("pay", m.getValue("business_type"));
        assertEquals(Boolean.TRUE, v.isVisible("master_number"));
        assertEquals("", m.getValue("master_number"));
        assertEquals(List.of("GSNX_DC-1"),
                ((ComboEdit) v.getControl("master_number")).getComboItems().stream().map(ComboItem::getValue).toList());
        m.setValue("master_number", "GSNX_DC-1");
        // Turning exclusive off clears business type and master, hides business_type and raises no
        // tip.
        m.setValue("exclusive", "false");
        assertEquals("|", m.getValue("business_type") + "|" + m.getValue("master_number"));
        assertEquals(Boolean.FALSE, v.isVisible("business_type"));
        assertTrue(v.getTips().isEmpty());
    }

    @Test
    void exclusiveSwitchRefusedForMasterOrAccounts() {
        stored();
        // The master GSNX_DC-1 is linked by GSNX_DC-2, so enabling exclusive is reverted to
        // "false" with a tip naming GSNX_DC-2, and the type and master are cleared.
        FormView v = TestHost.openBankLogin(V, masterId);
        v.getModel().setValue("master_number", "GSNX_DC-9");
        v.getModel().setValue("exclusive", "true");
        assertEquals("false", v.getModel().getValue("exclusive"));
        assertTrue(v.getTips().get(0).startsWith("当前前置机被专属前置机GSNX_DC-2。所关联，无法启用"));
        assertEquals("|", v.getModel().getValue("business_type") + "|" + v.getModel().getValue("master_number"));
        // With the relation still present, an account on GSNX_DC-1 adds a second refusal, which
        // gives the second tip.
        TestHost.save("aqap_bank_acnt", "number", "6222", "bank_login", "GSNX_DC-1");
        v.getModel().setValue("exclusive", "true");
        assertEquals("false", v.getModel().getValue("exclusive"));
        assertTrue(v.getTips().get(1).startsWith("当前前置机关联了银行账户，"));
    }

    @Test
    void saveWritesConfigRowsCertificateAndLog() {
        FormView v = TestHost.openBankLogin(V, null);
        IDataModel m = v.getModel();
        // The mode is given with spaces, and the save must store it trimmed.
        m.setValue("mode", " 0 ");
        m.setValue("pwd", "secret");
        m.setValue("start_date", java.sql.Date.valueOf("2024-03-05"));
        upload(v, "a.pfx");
        save(v);
        // A non-exclusive save gets config type "0". The login is GSNX_DC-1 because no other login
        // exists.
        assertEquals("0", m.getValue("config_type"));
        // The password is stored AES-encrypted, the date as year-month-day text and cert as the
        // file name.
        assertEquals(Map.of("ip", "10.0.0.1", "mode", "0", "pwd", AESUtil.encrypt("secret"), "start_date", "2024-03-05",
                "cert", "a.pfx"), configs("GSNX_DC-1"));
        assertEquals(List.of("GSNX_DC-1|cert|a.pfx|C-a.pfx"), rows("aqap_bank_cert", "bank_login,bank_config_id,file_name,content"));
        // Five entries are logged, and the second shows mode by the label of its value "0".
        assertEquals(5, logs().size());
        assertEquals("GSNX_DC新增配置项，模式：[否]。", logs().get(1));
    }

    @Test
    void editSaveReplacesRowsKeepsMaskedPasswordAndSavesRelation() {
        FormView v = TestHost.openBankLogin(V, stored());
        // The certificate row's id is kept so the test can check later that the same row was
        // updated.
        String certId = rows("aqap_bank_cert", "id").get(0);
        login("GSNX_DC-4", "false", "0");
        // Two masters separated by a comma give two relation rows.
        v.getModel().setValue("master_number", "GSNX_DC-1,GSNX_DC-4");
        upload(v, "new.pfx");
        save(v);
        assertEquals("1", v.getModel().getValue("config_type"));
        // The rows are replaced: old_item is gone and mode is written from its default. The masked
        // password keeps its stored value, and cert takes the new name.
        assertEquals(Map.of("ip", "10.0.0.9", "mode", "1", "pwd", "ENC", "start_date", "2024-03-05", "cert", "new.pfx"),
                configs("GSNX_DC-2"));
        assertEquals(List.of("GSNX_DC-2|GSNX_DC-1|pay", "GSNX_DC-2|GSNX_DC-4|pay"), rows("aqap_bank_login_rel", "exclusive_number,master_number,config_type"));
        // The certificate row is updated in place, keeping its id.
        assertEquals(List.of(certId + "|new.pfx"), rows("aqap_bank_cert", "id,file_name"));
        // Only mode, which had no saved row, and cert, which changed, are logged.
        assertEquals(List.of("GSNX_DC新增配置项，模式：[是]。", "GSNX_DC更新配置项，证书：[old.pfx] -> [new.pfx]。"), logs());
    }

    @Test
    void saveFailureRollsBack() {
        FormView v = TestHost.openBankLogin(V, stored());
        // Invalid certificate JSON in the page cache passes both gates but breaks the write.
        v.getPageCache().put("certcontent", "{broken");
        assertFalse(click(v).isCancel());
        assertFalse(TestHost.operate(v, "save").isCancel());
        RuntimeException ex = assertThrows(EBExceiptionUtil.ServiceException.class,
                () -> TestHost.itemClick(v, "bar_save", "save"));
        // The write fails with a database-save message. The saved rows, including old_item, stay
        // as they were, and nothing is logged.
        assertEquals("数据库保存异常。", ex.getMessage());
        assertEquals(Map.of("ip", "10.0.0.9", "pwd", "ENC", "start_date", "2024-03-05", "cert", "old.pfx", "old_item", "x"),
                configs("GSNX_DC-2"));
        assertTrue(logs().isEmpty());
    }

    @Test
    void saveClickStopsOnEmptyRequiredItems() {
        FormView v = TestHost.openBankLogin(V, null);
        Object ip = v.getModel().getValue("ip");
        // Without ip the click cancels. With ip back it still cancels, because the required cert
        // has no upload. The tips come in item order, ip then cert.
        v.getModel().setValue("ip", null);
        assertTrue(click(v).isCancel());
        v.getModel().setValue("ip", ip);
        assertTrue(click(v).isCancel());
        assertEquals(List.of("请按要求填写“IP地址”。", "证书，不允许为空。"), v.getTips());
    }

    @Test
    void saveOperationRefusals() {
        // Each refusal is removed in turn to reach the next check, so the order of the steps
        // matters.
        stored();
        FormView v = TestHost.openBankLogin(V, null);
        IDataModel m = v.getModel();
        // An ip with an http scheme is refused once the bank has a saved connection.
        m.setValue("ip", TestHost.save("aqap_white_list", "number", "http://bank.cn"));
        TestHost.save("aqap_connections_info", "group", bank);
        refused(v, "服务网关地址配置不规范，请检查。");
        m.setValue("ip", null);
        m.setValue("exclusive", "true");
        m.setValue("business_type", "");
        refused(v, "请选择专属前置机业务类型。");
        m.setValue("business_type", "pay");
        refused(v, "请选择所属主前置机编号。");
        m.setValue("master_number", "GSNX_DC-9");
        // An account on GSNX_DC-3, the number of this new form, blocks the exclusive switch.
        TestHost.save("aqap_bank_acnt", "number", "6222", "bank_login", "GSNX_DC-3");
        refused(v, "当前前置机关联了银行账户，");
        DeleteServiceHelper.delete("aqap_bank_acnt", null);
        // GSNX_DC-9 matches no login.
        refused(v, "当前所选主前置机GSNX_DC-9不存在，请查看是否已被删除。");
        m.setValue("master_number", "GSNX_DC-2");
        // GSNX_DC-2 is itself exclusive, so it cannot be a master.
        refused(v, "当前所选主前置机已改为专属前置机，请选择其他主前置机。");
        m.setValue("master_number", "GSNX_DC-1");
        // The relation saved by stored() already links GSNX_DC-1 for pay.
        refused(v, "当前pay业务类型所选主前置机GSNX_DC-1。被专属前置机GSNX_DC-2。所关联，");
        DeleteServiceHelper.delete("aqap_bank_login_rel", null);
        // With the relations gone, the save passes and sets config type "1" for an exclusive
        // login.
        assertFalse(TestHost.operate(v, "save").isCancel());
        assertEquals("1", m.getValue("config_type"));
        // A saved GSNX_DC-3 now duplicates the form's number.
        login("GSNX_DC-3", "false", "0");
        refused(v, "当前前置机编号已经存在，");
    }

    /**
     * Each refusal must cancel the save, set the context variable updOrAdd_cancel, and leave the
     * expected text as the start of the latest tip.
     */
    private static void refused(FormView v, String tip) {
        BeforeDoOperationEventArgs args = TestHost.operate(v, "save");
        assertTrue(args.isCancel());
        assertEquals(Boolean.TRUE, v.getModel().getContextVariable("updOrAdd_cancel"));
        assertTrue(v.getTips().get(v.getTips().size() - 1).startsWith(tip));
    }

    @Test
    void closingNeverAsksToSave() {
        FormView v = TestHost.openBankLogin(V, null);
        // A new form already counts as changed. beforeClosed turns off the change check and clears
        // the flag, so closing never prompts.
        assertTrue(v.getModel().isDataChanged());
        BeforeClosedEvent e = new BeforeClosedEvent();
        ((BankLoginFormPlugin) v.getPlugin()).beforeClosed(e);
        assertFalse(e.isCheckDataChange());
        assertFalse(v.getModel().isDataChanged());
    }
}
