// The build's stubs keystore (PKCS12, password "changeit", alias "stubs"): the replacement servers' key and
// certificate, covering the names the hosts setting points at this machine.
package stubs;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StubsKeystore {
    static final char[] PASSWORD = "changeit".toCharArray();

    private StubsKeystore() {
    }

    static KeyStore load(String path) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    /** A TLS context serving the keystore's certificate. */
    static SSLContext tls(String path) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(load(path), PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
