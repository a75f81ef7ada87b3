/*
 * Exercises javasafeengine end to end against real certificates made at class setup. keytool
 * builds a CA and a user key pair in PKCS#12 stores, the CA signs the user's request with a custom
 * extension, and both certificates are imported into user.p12. Setup then loads that store through
 * the engine itself, so the shared static store, certificates and key are what every test signs,
 * encrypts and verifies with. The tests cover key-store access, signatures, digests, randomness,
 * symmetric and RSA round trips, envelopes, and certificate field extraction and chain checks.
 * keytool must be on the PATH.
 */
package com.alderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class JavaSafeEngineTest {
    private static File dir, userP12;
    private static KeyStore store;
    private static X509Certificate user, ca;
    private static PrivateKey key;
    private static final javasafeengine engine = new javasafeengine();
    private static final byte[] DATA = "转账 100 元".getBytes(StandardCharsets.UTF_8);

    /**
     * Runs keytool in the temporary folder with each argument as a separate command word, sharing
     * the console for its output; a nonzero exit fails setup at once, before later steps depend on
     * files that were never written.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    /** A CA, and a user certificate it signs with a private extension 1.2.156.10260.4.1.1 = PrintableString "ABC". */
    @BeforeClass
    public static void makeCertificates() throws Exception {
        // The SpongyCastle provider has to be registered before any call that names provider SC,
        // such as the SM4 and file-verification calls below.
        Security.addProvider(new BouncyCastleProvider());
        dir = Files.createTempDirectory("certs").toFile();
        String common = "-storetype PKCS12 -storepass 123456 -keypass 123456 -keyalg RSA -keysize 2048";
        // The CA key gets a basic-constraints extension so that it can act as the issuer of the
        // user certificate.
        keytool(("-genkeypair -alias ca -keystore ca.p12 -dname CN=Test-CA,O=Calnolor,C=CN -ext bc:c " + common).split(" "));
        // The dname is passed as a single argument so its spaces and commas stay intact; from the
        // split string only the first word, -genkeypair, is used.
        keytool(("-genkeypair -alias user -keystore user.p12 " + common).split(" ")[0], "-alias", "user", "-keystore",
                "user.p12", "-dname", "CN=Zhang San,OU=Dev,O=Calnolor,L=Shanghai,ST=Shanghai,C=CN,EMAILADDRESS=zs@example.org",
                "-storetype", "PKCS12", "-storepass", "123456", "-keypass", "123456", "-keyalg", "RSA", "-keysize", "2048");
        keytool("-certreq", "-alias", "user", "-keystore", "user.p12", "-storepass", "123456", "-file", "user.csr");
        // Issues the user certificate for 30 days, which the validity-days assertion relies on,
        // and adds the private extension as a hex-encoded DER value.
        keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", "123456", "-infile", "user.csr",
                "-outfile", "user.cer", "-validity", "30", "-ext", "1.2.156.10260.4.1.1=1303414243");
        keytool("-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-storepass", "123456", "-file", "ca.cer");
        // The CA is imported first, so keytool can link the signed reply to its issuer when the
        // reply replaces the self-signed user certificate.
        keytool("-importcert", "-noprompt", "-alias", "ca", "-keystore", "user.p12", "-storepass", "123456", "-file", "ca.cer");
        keytool("-importcert", "-noprompt", "-alias", "user", "-keystore", "user.p12", "-storepass", "123456", "-file", "user.cer");
        userP12 = new File(dir, "user.p12");
        try (FileInputStream in = new FileInputStream(userP12)) {
            // Loading from a stream here, and from a path in the first test, covers both
            // getKeyStore forms.
            store = engine.getKeyStore("PKCS12", null, in, "123456");
        }
        user = (X509Certificate) engine.getCertFromStore(store, "user", "123456");
        ca = (X509Certificate) engine.getCertFromStore(store, "ca", "123456");
        key = (PrivateKey) engine.getPrivateKeyFromStore(store, "user", "123456");
    }

    @Test
    public void keysAndCertificatesComeFromTheStore() throws Exception {
        KeyStore fromFile = engine.getKeyStore("PKCS12", null, userP12.getPath(), "123456");
        // Both aliases exist after the imports; containsAll tolerates any extra entries.
        assertTrue(Collections.list(engine.getAliasEnum(fromFile)).containsAll(Arrays.asList("user", "ca")));
        assertNotNull(key);
        assertEquals(user.getPublicKey(), engine.getPublicKeyFromStore(store, "user"));
        // Re-parsing the DER encoding must give an equal certificate, because certificate equality
        // compares encoded forms.
        assertEquals(user, engine.getCertFromBuffer(user.getEncoded()));
    }

    @Test
    public void signaturesVerifyAndTamperingFails() throws Exception {
        // Verification is checked with both the certificate object and its DER bytes; flipping the
        // low bit of the first byte must make it fail.
        byte[] sig = engine.sign(DATA, key, "SHA256withRSA", null);
        assertTrue(engine.verifySign(DATA, sig, "SHA256withRSA", user, null));
        assertTrue(engine.verifySign(DATA, sig, "SHA256withRSA", user.getEncoded(), null));
        byte[] tampered = DATA.clone();
        tampered[0] ^= 1;
        assertFalse(engine.verifySign(tampered, sig, "SHA256withRSA", user, null));
        // Signing through the store with alias and password must use the same key as the one
        // loaded directly, so the user certificate verifies it.
        byte[] fromStore = engine.sign(DATA, store, "user", "123456", "SHA256withRSA", null);
        assertTrue(engine.verifySign(DATA, fromStore, "SHA256withRSA", user, null));
        File f = new File(dir, "doc.txt");
        Files.write(f.toPath(), DATA);
        // The path form verifies the file's contents, so the same signature passes against a file
        // holding DATA and fails once the file holds the tampered bytes.
        assertTrue(engine.verifySign(f.getPath(), sig, "SHA256withRSA", user, "SC"));
        Files.write(f.toPath(), tampered);
        assertFalse(engine.verifySign(f.getPath(), sig, "SHA256withRSA", user, "SC"));
        // the random-key form signs with a fresh key: the user's certificate does not verify it
        byte[] random = engine.sign(DATA, "DEFAULT", "SHA1withRSA", "SC");
        assertNotNull(random);
        assertFalse(engine.verifySign(DATA, random, "SHA1withRSA", user, null));
    }

    @Test
    public void digestAndRandom() throws Exception {
        // The engine's digest must equal the JDK's SHA-256 of the same bytes.
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(DATA), engine.digest(DATA, "SHA-256", null));
        byte[] a = engine.random(16, "SHA1PRNG", "SUN"), b = engine.random(16, "SHA1PRNG", "SUN");
        assertEquals(16, a.length);
        // Two 16-byte draws that differ show the generator is not returning a fixed value.
        assertFalse(Arrays.equals(a, b));
    }

    @Test
    public void symmetricAndRsaRoundTrips() throws Exception {
        // Each algorithm gets a random key of its own length in bytes: 8 for DES, 24 for DESede
        // and 16 for SM4.
        for (String[] alg : new String[][] {{"DES", "8"}, {"DESede", "24"}, {"SM4", "16"}}) {
            byte[] k = engine.random(Integer.parseInt(alg[1]), "SHA1PRNG", "SUN");
            byte[] enc = engine.encrypt(DATA, k, alg[0], null);
            assertFalse(Arrays.equals(DATA, enc));
            assertArrayEquals(alg[0], DATA, engine.decrypt(enc, k, alg[0], null));
        }
        byte[] k = engine.random(16, "SHA1PRNG", "SUN");
        File in = new File(dir, "plain.bin"), enc = new File(dir, "enc.bin"), out = new File(dir, "out.bin");
        // 5000 bytes of one value span many 16-byte SM4 blocks, so the file round trip covers
        // multi-block data.
        byte[] big = new byte[5000];
        Arrays.fill(big, (byte) 7);
        Files.write(in.toPath(), big);
        engine.encrypt(in.getPath(), enc.getPath(), k, "SM4", "SC");
        engine.decrypt(enc.getPath(), out.getPath(), k, "SM4", "SC");
        assertArrayEquals(big, Files.readAllBytes(out.toPath()));
        // DATA is far below 245 bytes, so one RSA block is enough for the 2048-bit key.
        byte[] rsa = engine.encryptByPublicKey(user.getPublicKey(), DATA, "RSA/ECB/PKCS1Padding", "SC");
        assertArrayEquals(DATA, engine.decryptByPrivateKey(key, rsa, "RSA/ECB/PKCS1Padding", "SC"));
    }

    @Test
    public void envelopesOpenWithTheRecipientsKey() throws Exception {
        String rsa = "RSA/ECB/PKCS1Padding";
        // Mode 1 seals and mode 2 opens, with the same certificate, key, padding and providers on
        // both sides; both TripleDES and DESede are tried as names.
        for (String alg : new String[] {"DES", "TripleDES", "DESede", "SM4"}) {
            byte[] env = engine.envelope(1, DATA, user, key, rsa, "SUN", "SC", "SHA1PRNG", alg);
            assertArrayEquals(alg, DATA, engine.envelope(2, env, user, key, rsa, "SUN", "SC", "SHA1PRNG", alg));
        }
        byte[] env = engine.envelope(1, DATA, store, "user", "123456", rsa, "SUN", "SC");
        assertArrayEquals(DATA, engine.envelope(2, env, store, "user", "123456", rsa, "SUN", "SC"));
        env = engine.envelope(1, DATA, user, key, rsa, "SUN", "SC");
        assertArrayEquals(DATA, engine.envelope(2, env, user, key, rsa, "SUN", "SC"));
        // A freshly generated key cannot unwrap what was sealed to the user certificate, and the
        // test expects null rather than an exception.
        PrivateKey other = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        assertNull(engine.envelope(2, env, user, other, rsa, "SUN", "SC")); // another's key opens nothing
    }

    @Test
    public void certificateFacts() throws Exception {
        // getCertDetail takes a numeric selector; the values asserted for this certificate pin
        // several of them down, for example 17 gives the subject's common name, 8 the issuer's, 15
        // the subject's unit and 19 its email.
        byte[] der = user.getEncoded();
        assertEquals("3", engine.getCertDetail(1, der));
        assertEquals(user.getSerialNumber().toString(16), engine.getCertDetail(2, der));
        assertEquals(user.getSigAlgOID(), engine.getCertDetail(3, der));
        assertEquals("CN", engine.getCertDetail(4, der));
        assertEquals("Calnolor", engine.getCertDetail(5, der));
        assertEquals("Test-CA", engine.getCertDetail(8, der));
        assertEquals("Zhang San", engine.getCertDetail(17, der));
        assertEquals("Dev", engine.getCertDetail(15, der));
        assertEquals("Shanghai", engine.getCertDetail(16, der));
        assertEquals("Shanghai", engine.getCertDetail(18, der));
        assertEquals("zs@example.org", engine.getCertDetail(19, der));
        // Selector 21 yields an empty string for this certificate.
        assertEquals("", engine.getCertDetail(21, der));
        assertTrue(engine.getCertDetail(11, der).compareTo(engine.getCertDetail(12, der)) < 0);
        // Selector 20 must equal the Base64 of the raw public-key bit string inside
        // SubjectPublicKeyInfo, not of the whole encoded key.
        assertEquals(new String(org.spongycastle.util.encoders.Base64.encode(
                org.spongycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(user.getPublicKey().getEncoded())
                        .getPublicKeyData().getBytes())), engine.getCertDetail(20, der));
        assertEquals("ABC", engine.getCertExtInfo("1.2.156.10260.4.1.1", user));
        // The certificate was issued for 30 days, so the remaining whole days fall between 29 and
        // 30; both the object form and the DER form are called.
        assertTrue(engine.getValidDays(user) >= 29 && engine.getValidDays(der) <= 30);
        byte[] chain = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(ca)).getEncoded("PKCS7");
        // A PKCS#7 path holding the CA verifies the user certificate with result 1; a path holding
        // only the user certificate yields -1.
        assertEquals(1, engine.verifyCert(user, chain, 0));
        byte[] wrongChain = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(user)).getEncoded("PKCS7");
        assertEquals(-1, engine.verifyCert(user, wrongChain, 0));
    }
}
