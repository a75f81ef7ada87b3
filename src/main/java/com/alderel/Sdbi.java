/*
 * Encrypts and decrypts byte arrays with SM4 through SpongyCastle's padded buffered cipher. Both
 * public methods share one helper, which returns exactly the bytes produced, or null on any
 * failure.
 */
package com.alderel;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

/** The digital envelope's default symmetric cipher: SM4 (ECB, PKCS#7 padding) with a 16-byte key. */
public class Sdbi {
    public Object SDBIEncryptData(byte[] data, byte[] key) {
        return run(true, data, key);
    }

    public Object SDBIDecryptData(byte[] data, byte[] key) {
        return run(false, data, key);
    }

    private static byte[] run(boolean encrypt, byte[] data, byte[] key) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        try {
            cipher.init(encrypt, new KeyParameter(key));
            // getOutputSize can be larger than the real output when decrypting, because doFinal
            // strips the padding, so only the n bytes actually written are copied out. For
            // example, 20 bytes encrypt to 32.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
