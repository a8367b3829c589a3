/*
 * Generates a fresh RSA key pair and returns it as an in-memory zip holding two PEM text files.
 * generateCerInfo creates the pair, pem wraps each DER encoding in Base64 lines between BEGIN and
 * END markers, and write stores each text as one zip entry. The zip stream is closed before its
 * bytes are read, so the returned stream holds a complete archive.
 */
package kd.ebg.aqap.formplugin.plugin.cacert.bankCert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes the key material a bank certificate request needs. */
public class BankCertInfoGenerateImpl {

    /** A zip holding a new 2048-bit RSA key pair: private_key.pem (PKCS#8) and public_key.pem (X.509 SubjectPublicKeyInfo). */
    public InputStream generateCerInfo() throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip in the try-with-resources writes its central directory; toByteArray
        // below must run after that, or the archive would be truncated.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            write(zip, "private_key.pem", pem("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
            write(zip, "public_key.pem", pem("PUBLIC KEY", keyPair.getPublic().getEncoded()));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static String pem(String type, byte[] der) {
        // The MIME encoder breaks the Base64 text into 64-character lines joined by "\n", e.g. 300
        // DER bytes become 400 characters: six lines of 64 and one of 16.
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
        return "-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n";
    }

    private static void write(ZipOutputStream zip, String name, String content) throws IOException {
        // Each entry is opened before its bytes and closed after, so the second call starts a
        // separate file in the archive.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.US_ASCII));
        zip.closeEntry();
    }
}
