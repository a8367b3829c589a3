package kd.ebg.aqap.formplugin.cacert;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.ebg.aqap.formplugin.TestHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BankCASettingPluginTest {
    private final FormShowParameter param = new FormShowParameter();
    private FormView view;

    @BeforeEach
    void open() {
        TestHost.reset();
        param.setCustomParam("bankVersion", "BOC");
        view = FormView.open("aqap_cert_make", param);
    }

    @Test
    void newFormShowsRequestContext() {
        RequestContext ctx = RequestContext.get();
        ctx.setTenantId("t1");
        ctx.setAccountId("a1");
        ctx.setUserName("u1");
        view.getPlugin().afterCreateNewData(new EventObject(view));
        assertEquals(List.of("t1", "a1", "u1"), List.of(view.getModel().getValue("custom_id"),
                view.getModel().getValue("account_id"), view.getModel().getValue("username")));
    }

    @Test
    void downloadCertGivesZipOfWorkingKeyPair() throws Exception {
        TestHost.operate(view, "downloadcert");
        String url = view.getDownloads().get(0);
        assertTrue(url.matches("file:.*/\\d{17}_BOC\\.zip"), url);
        Map<String, String> keys = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(URI.create(url).toURL().openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                keys.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.US_ASCII));
            }
        }
        assertTrue(keys.get("private_key.pem").startsWith("-----BEGIN PRIVATE KEY-----\n"));
        assertTrue(keys.get("public_key.pem").startsWith("-----BEGIN PUBLIC KEY-----\n"));
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(rsa.generatePrivate(new PKCS8EncodedKeySpec(der(keys.get("private_key.pem")))));
        s.update(new byte[]{1, 2, 3});
        byte[] sig = s.sign();
        s.initVerify(rsa.generatePublic(new X509EncodedKeySpec(der(keys.get("public_key.pem")))));
        s.update(new byte[]{1, 2, 3});
        assertTrue(s.verify(sig));

        param.setCustomParam("bankVersion", "\0");
        TestHost.operate(view, "downloadcert");
        assertEquals(1, view.getDownloads().size());
        assertTrue(view.getErrors().get(0).matches("下载失败：.+。"), view.getErrors().toString());
    }

    private static byte[] der(String pem) {
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }
}
