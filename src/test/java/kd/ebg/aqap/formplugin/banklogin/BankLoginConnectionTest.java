/*
 * Drives the bank login form's connection tools against a local listening socket: the telnet
 * button and its input checks, reading host and port out of an address, importing a saved
 * connection, uploading certificates and saving them, opening the certificate-making dialog, and
 * key exchange. setUp empties the host stores and opens a loopback listener on a free port. It
 * also saves a white-list row and the item definitions for version B, so each test can open a
 * fresh form through TestHost. Tests drive the form with model edits, toolbar clicks and close
 * callbacks. They then check the tips, successes and errors the view collected, the forms it
 * showed, and the rows left in the store.
 */
package kd.ebg.aqap.formplugin.banklogin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.formplugin.TestHost;
import kd.ebg.aqap.formplugin.plugin.banklogin.BankLoginFormPlugin;
import kd.ebg.egf.common.context.EBContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankLoginConnectionTest {
    private static final String B = "BOCOM_CMP";
    private static final String T = "100";
    /**
     * Every connection the telnet makes is aimed at this listener, and connections wait in its
     * backlog until a test accepts them.
     */
    private ServerSocket server;
    private String port;
    private DynamicObject bank;
    /**
     * Id of the white-list row whose number is the loopback address. The ip and front_proxy_ip
     * fields refer to white-list rows, so tests set them to this id rather than to text.
     */
    private long loopback;

    @BeforeEach
    void setUp() throws IOException {
        // Runs before anything is saved, so rows from an earlier test cannot change what this one
        // sees, such as the login number B-1 given to a new form.
        TestHost.reset();
        // Port 0 lets the system choose a free port, and binding to the loopback address keeps the
        // listener local. The backlog of 10 lets the connections a telnet makes complete before
        // the test calls accept.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // An accept that waits more than 3 s throws, so a connection that never arrives fails the
        // test instead of hanging it.
        server.setSoTimeout(3000);
        port = String.valueOf(server.getLocalPort());
        loopback = TestHost.save("aqap_white_list", "number", "127.0.0.1").getLong("id");
        // Only ip and exchangePort get defaults, the exchange port being the listener's. Every
        // other item starts empty and nullable, so a test only sets the values it needs.
        bank = version(B, "ip=127.0.0.1", "exchangePort=" + port, "signPort", "front_proxy_ip", "frontProxy_Port",
                "exchangeProtocol", "exchangeUri", "filePort", "fileurl", "file_uri", "cert", "signcert");
    }

    @AfterEach
    void close() throws IOException {
        // Frees the port after each test.
        server.close();
    }

    /** Items "id" or "id=default"; ids ending in "cert" are uploads. */
    private static DynamicObject version(String v, String... items) {
        // Each item splits at its first "=" only, so "signPort" gives no default while
        // "exchangePort=1234" gives "1234". The sort order follows the argument order.
        for (int i = 0; i < items.length; i++) {
            String[] p = items[i].split("=", 2);
            // Ids ending in "cert" become upload items named by the upper-cased id, for example
            // "signcert" becomes "SIGNCERT". The certificate test checks this as a dialog caption.
            boolean up = p[0].endsWith("cert");
            TestHost.save("aqap_bank_login_item", "bank_version_id", v, "bank_config_id", p[0], "sort_num", i,
                    "name", up ? p[0].toUpperCase() : p[0], "bank_config_value", p.length > 1 ? p[1] : null,
                    "input_type", up ? "upload" : "text", "nullable", true);
        }
        // The bank row has the same number as its items' bank_version_id. The returned row serves
        // as the group of saved connections.
        return TestHost.save("aqap_bank", "number", v, "name", new LocaleString(v), "type", new LocaleString("直连"));
    }

    private static FormView open(String v) {
        return TestHost.openBankLogin(v, null);
    }

    /**
     * Sets the property/value pairs on the model first, so they act as user edits, then fires the
     * tbmain item with its operation.
     */
    private static FormView click(FormView v, String item, String op, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            v.getModel().setValue((String) pairs[i], pairs[i + 1]);
        }
        TestHost.itemClick(v, item, op);
        return v;
    }

    private static FormView telnet(FormView v, Object... pairs) {
        return click(v, "bar_test", "test_telnet", pairs);
    }

    @Test
    void testTelnetConnectsToEveryPort() throws IOException {
        // The sign port and the proxy port both point at the listener, and front_proxy_ip points
        // at the loopback row. So one telnet reaches the exchange, sign and proxy ports.
        FormView v = telnet(open(B), "signPort", port, "front_proxy_ip", loopback, "frontProxy_Port", port);
        assertEquals(List.of(B + "-1测试连接成功。"), v.getSuccesses());
        // Accepts the three connections of the first run. An accept that times out means one of
        // them was never made.
        for (int i = 0; i < 3; i++) {
            server.accept().close();
        }
        // On this view, whose first run succeeded, a rename plus a cleared ip still gives a
        // success under the new number and no tip.
        telnet(v, "number", "EBG_SIM-2", "ip", null);
        assertEquals(List.of(B + "-1测试连接成功。", "EBG_SIM-2测试连接成功。"), v.getSuccesses());
        assertEquals(List.of(), v.getTips());
    }

    @Test
    void checksStopWithTheirTip() {
        // Each case sets one field on a fresh form. The cases are a missing ip, an empty,
        // out-of-range or non-numeric exchange port, and a proxy address or proxy port given
        // without the other. 65536 is one past the largest port, 65535.
        Object[][] cases = {{"ip", null, "请先配置IP地址。"}, {"exchangePort", "", "请先配置业务端口号。"},
                {"exchangePort", "65536", "业务端口号应该在0到65535的范围。"}, {"exchangePort", "80a", "业务端口号格式有误。"},
                {"front_proxy_ip", loopback, "代理服务端口号。"},
                {"frontProxy_Port", port, "代理服务IP地址。"}};
        for (Object[] c : cases) {
            FormView v = telnet(open(B), c[0], c[1]);
            // Each case must give exactly one tip and no success. The field name is the assertion
            // message, so a failure shows which case broke.
            assertEquals(1, v.getTips().size(), (String) c[0]);
            // Only the end of the tip is compared, so its start may vary.
            assertTrue(v.getTips().get(0).endsWith((String) c[2]), (String) c[0]);
            assertEquals(List.of(), v.getSuccesses());
        }
    }

    @Test
    void unreachablePortIsNamed() throws IOException {
        // Binding a socket and then closing it leaves a loopback port with nothing listening, so
        // connecting to it is refused.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        FormView v = telnet(open(B), "signPort", String.valueOf(s.getLocalPort()));
        // The error starts with the login number, host and port, in the order TestConnect formats
        // them.
        assertTrue(v.getErrors().get(0).startsWith(B + "-1连接127.0.0.1:" + s.getLocalPort() + "失败"));
    }

    @Test
    void addressIsTakenApartWithoutPortItem() {
        // This version has only an ip item, holding a URL with scheme, port and path. With no
        // exchangePort item, the form takes the host and port from the address and reaches the
        // listener.
        version("HTTP_V", "ip=http://127.0.0.1:" + port + "/api");
        assertEquals(List.of("HTTP_V-1测试连接成功。"), telnet(open("HTTP_V")).getSuccesses());
        // A white-list number containing a space cannot be parsed as an address, so the telnet
        // stops with a tip naming HTTP_V-1.
        long bad = TestHost.save("aqap_white_list", "number", "http://a b").getLong("id");
        assertEquals(List.of("前置机【HTTP_V-1】的连接地址不正确，请检查。"), telnet(open("HTTP_V"), "ip", bad).getTips());
    }

    @Test
    void connectionImportFillsFields() {
        // c1 belongs to bank B. c2 belongs to another version and has an empty ip. The list filter
        // must accept c1 and reject c2.
        DynamicObject c1 = TestHost.save("aqap_connections_info", "group", bank, "ip", "10.0.0.8", "port", "8443",
                "uri", "/api", "protocol", "HTTPS", "file_port", "21", "file_ip", "10.0.0.9", "file_uri", "/f");
        DynamicObject c2 = TestHost.save("aqap_connections_info", "group", version("X"), "ip", "");
        FormView v = click(open(B), "bar_conn", "get_connections_info");
        BankLoginFormPlugin pl = v.getPlugin();
        ListShowParameter p = (ListShowParameter) v.getShownForms().get(0);
        QFilter f = p.getListFilterParameter().getFilters().get(0);
        StyleCss css = p.getOpenStyle().getInlineStyleCss();
        // The connections list is the first shown form. It opens at 1000 by 600 with the close
        // callback id "test".
        assertEquals(List.of("aqap_connections_info", "1000", "600", "test", true, false), List.of(p.getFormId(),
                css.getWidth(), css.getHeight(), p.getCloseCallBack().getActionId(), f.test(c1), f.test(c2)));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(c1.getLong("id")));
        // Returning c1 from the list copies its ip, port, uri, protocol, file port, file ip and
        // file uri into the form. fileurl takes the file ip, and ip takes a white-list row whose
        // number is c1's ip.
        pl.closedCallBack(new ClosedCallBackEvent(v, "test", rows));
        DynamicObject d = v.getModel().getDataEntity();
        assertEquals("10.0.0.8 8443 /api HTTPS 21 10.0.0.9 /f", Stream.of("ip.number", "exchangePort", "exchangeUri",
                "exchangeProtocol", "filePort", "fileurl", "file_uri").map(d::getString).collect(Collectors.joining(" ")));
        assertEquals("8443", v.getModel().getValue("exchangePort"));
        // A selection of c2, whose ip is empty, plus an id with no row clears ip and leaves a
        // single import-failure tip.
        rows.set(0, new ListSelectedRow(c2.getLong("id")));
        rows.add(new ListSelectedRow(-1L));
        pl.closedCallBack(new ClosedCallBackEvent(v, "test", rows));
        assertNull(v.getModel().getValue("ip"));
        assertEquals(List.of("银行连接配置引入失败，获取数据异常"), v.getTips());
    }

    @Test
    void uploadedCertificatesAreStoredOnSave() {
        // A signcert row already exists for B-1 under custom id T. After the save it must keep its
        // id, while cert gets a new row.
        long old = TestHost.save("aqap_bank_cert", "bank_login", B + "-1", "bank_config_id", "signcert",
                "custom_id", T, "file_name", "old.cer", "content", "T0xE").getLong("id");
        FormView v = open(B);
        BankLoginFormPlugin pl = v.getPlugin();
        pl.beforeClick(new BeforeClickEvent(v.getControl("btn_cert")));
        FormShowParameter p = v.getShownForms().get(0);
        // The upload dialog's caption is the upper-cased item name set up by version(). The dialog
        // also carries the bank version and the callback id btn_cert.
        assertEquals(List.of("CERT", ShowType.Modal, B, "btn_cert"), List.of(p.getCaption(),
                p.getOpenStyle().getShowType(), p.getCustomParam("bankVersion"), p.getCloseCallBack().getActionId()));
        for (String k : new String[]{"cert", "signcert"}) {
            // Each callback id is "btn_" plus the item id, and its JSON payload gives the file
            // name and content. The model field then holds the file name.
            pl.closedCallBack(new ClosedCallBackEvent(v, "btn_" + k, "{'fileName':'" + k + ".pfx','content':'QUJD'}"));
        }
        assertEquals("cert.pfx", v.getModel().getValue("cert"));
        // Neither save gate cancels, neither the toolbar's beforeItemClick nor beforeDoOperation,
        // because every item of this version is nullable.
        assertFalse(TestHost.beforeItemClick(v, "bar_save").isCancel() || TestHost.operate(v, "save").isCancel());
        click(v, "bar_save", "save");
        // Maps each config id to file name plus content plus whether the row id equals old. "true"
        // therefore marks the row that was reused.
        Map<String, String> certs = QueryServiceHelper.query("aqap_bank_cert", "id, bank_config_id, file_name, content",
                        new QFilter("bank_login", "=", B + "-1").and(new QFilter("custom_id", "=", T)).toArray()).stream()
                .collect(Collectors.toMap(r -> r.getString("bank_config_id"),
                        r -> r.getString("file_name") + r.getString("content") + (r.getLong("id") == old)));
        assertEquals(Map.of("cert", "cert.pfxQUJDfalse", "signcert", "signcert.pfxQUJDtrue"), certs);
    }

    @Test
    void makeCertOpensDialogForGsnx() {
        // The make_cert operation on this version opens aqap_cert_make as a modal in edit status,
        // with the version and the callback id "refresh".
        version("GSNX_DC", "ip");
        FormView v = open("GSNX_DC");
        TestHost.operate(v, "make_cert");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals(List.of("aqap_cert_make", ShowType.Modal, OperationStatus.EDIT, "GSNX_DC", "refresh"),
                List.of(p.getFormId(), p.getOpenStyle().getShowType(), p.getStatus(), p.getCustomParam("bankVersion"),
                        p.getCloseCallBack().getActionId()));
    }

    @Test
    void keyExchangeNeedsSavedConfiguration() {
        // No aqap_bank_login_config row exists yet for the login, so key exchange stops with one
        // tip and reports neither success nor error.
        FormView v = click(open(B), "bar_change", "dochange");
        assertEquals(List.of("请先点击保存按钮，在进行密钥交换。"), v.getTips());
        assertTrue(v.getSuccesses().isEmpty() && v.getErrors().isEmpty());
        // A saved config row for B-1 under custom id T is enough for the second click to run the
        // exchange.
        TestHost.save("aqap_bank_login_config", "number", B + "-1", "custom_id", T, "bank_config_id", "ip",
                "bank_config_value", "127.0.0.1");
        click(v, "bar_change", "dochange");
        assertEquals(List.of("密钥初始化成功，密钥已保存。"), v.getSuccesses());
        // The key is found by login number and custom id. Its work_key must be 32 lowercase hex
        // characters, and EBContext must be empty again after the exchange.
        DynamicObject key = BusinessDataServiceHelper.loadSingle("aqap_bank_key", new QFilter("bank_login", "=", B + "-1")
                .and(new QFilter("custom_id", "=", T)).toArray());
        assertTrue(key.getString("work_key").matches("[0-9a-f]{32}"));
        assertNull(EBContext.getContext());
    }
}
