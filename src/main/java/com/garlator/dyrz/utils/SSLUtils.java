/*
 * Wraps RSA and 3DES operations over Base64 key material: encryption and signature checks use the
 * public key taken from a Base64 X.509 certificate, while decryption and signing use a Base64
 * PKCS#8 RSA private key. Both RSA directions go through the blocks helper, which runs doFinal
 * once per chunk, so data longer than one RSA block becomes a concatenation of independent blocks.
 * Chunk sizes come from the key's modulus. Plaintext chunks on the encrypting side are 11 bytes
 * shorter than ciphertext chunks on the decrypting side, so output of publicKeyEnc splits back
 * correctly in privateKeyDec when the two keys form a pair.
 */
package com.garlator.dyrz.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's envelope: RSA (PKCS#1 v1.5, in blocks) to the server's certificate, SHA256withRSA signatures with
 * the app's PKCS#8 private key, and the 3DES wrapping of the Alipay key.
 */
public class SSLUtils {

    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /**
     * Decodes the Base64 text into DER certificate bytes and keeps only the certificate's public
     * key.
     */
    private static PublicKey certificateKey(String certB64) throws Exception {
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(certB64, Base64.DEFAULT))).getPublicKey();
    }

    private static PrivateKey privateKey(String keyB64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(keyB64, Base64.DEFAULT)));
    }

    /**
     * Cuts data into consecutive chunks of at most block bytes, the last one possibly shorter; for
     * example 300 bytes with block 245 gives chunks of 245 and 55. Each doFinal resets the cipher,
     * so each chunk is processed independently and the outputs are concatenated; empty data yields
     * an empty array.
     */
    private static byte[] blocks(Cipher cipher, byte[] data, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0; at < data.length; at += block) {
            out.write(cipher.doFinal(data, at, Math.min(block, data.length - at)));
        }
        return out.toByteArray();
    }

    /** Encrypts to the certificate's public key. */
    public static byte[] publicKeyEnc(String certB64, byte[] data) throws Exception {
        PublicKey key = certificateKey(certB64);
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes at least 11 bytes, so a 2048-bit key (256-byte modulus)
        // accepts 245 plaintext bytes per block and emits 256 ciphertext bytes for each.
        return blocks(cipher, data, ((RSAKey) key).getModulus().bitLength() / 8 - 11);
    }

    /** Decrypts with the app's private key. */
    public static byte[] privateKeyDec(byte[] data, String appKeyB64) throws Exception {
        PrivateKey key = privateKey(appKeyB64);
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Ciphertext blocks are the full modulus length, 256 bytes for a 2048-bit key; input whose
        // length is not a multiple of that leaves a short last chunk, which doFinal rejects with
        // an exception.
        return blocks(cipher, data, ((RSAKey) key).getModulus().bitLength() / 8);
    }

    public static byte[] sign(byte[] data, String appKeyB64) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey(appKeyB64));
        signature.update(data);
        return signature.sign();
    }

    public static boolean verifySign(String certB64, byte[] sig, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(certificateKey(certB64));
        signature.update(data);
        return signature.verify(sig);
    }

    /** Alipay's signature of the sign-in string (RSA2: SHA256withRSA, else SHA1withRSA), Base64; empty if it cannot sign. */
    public static String sign(String content, String keyB64, boolean rsa2) {
        try {
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(privateKey(keyB64));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a malformed key, comes back as an empty string rather than an
            // exception, so callers have to test for empty.
            return "";
        }
    }

    /** 3DES (ECB, PKCS#5) decryption of Base64 text, the key's bytes padded with zeros to 24. */
    public static String des3decode(String key, String b64) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // Arrays.copyOf also truncates keys longer than 24 UTF-8 bytes; a wrong key or corrupt
        // ciphertext fails in doFinal with a padding exception.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return new String(cipher.doFinal(Base64.decode(b64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
