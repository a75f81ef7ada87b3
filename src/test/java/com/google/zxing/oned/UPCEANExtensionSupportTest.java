/*
 * Checks that EAN13Reader reads a 5-digit supplement after an EAN-13 code, using a scan line built
 * bit by bit from EAN13Writer's output followed by the supplement digits in the chosen L or G
 * parity. With the right parity, the extension and a suggested price appear in the metadata; with
 * a wrong parity, only the main code comes back.
 */
package com.google.zxing.oned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import org.junit.Test;

public class UPCEANExtensionSupportTest {
    /**
     * Seven-module patterns indexed by digit; G is used where a digit's parity flag is true.
     */
    private static final String[] L = {"0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111",
        "0111011", "0110111", "0001011"};
    private static final String[] G = {"0100111", "0110011", "0011011", "0100001", "0011101", "0111001", "0000101",
        "0010001", "0001001", "0010111"};

    /** An EAN-13 row with a 5-digit supplement; parity: for each digit, G (true) or L. */
    private static BitArray row(String supplement, boolean[] parity) {
        StringBuilder m = new StringBuilder("0000000000");
        for (boolean b : new EAN13Writer().encode("5901234123457")) m.append(b ? '1' : '0');
        // A gap, then the supplement's start guard; each later digit is preceded by the 01
        // separator.
        m.append("000000000").append("1011");
        for (int i = 0; i < 5; i++) {
            if (i > 0) m.append("01");
            int d = supplement.charAt(i) - '0';
            m.append(parity[i] ? G[d] : L[d]);
        }
        m.append("0000000000");
        // Each module becomes two pixels, so the row is twice the pattern's length.
        BitArray row = new BitArray(m.length() * 2);
        for (int i = 0; i < m.length(); i++) {
            if (m.charAt(i) == '1') {
                row.set(2 * i);
                row.set(2 * i + 1);
            }
        }
        return row;
    }

    @Test
    public void supplementIsDecodedThroughZxingsReader() throws Exception {
        // the project's class stands in for the jar's
        assertFalse(UPCEANExtensionSupport.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar"));
        // 52495: check digit 1, parity pattern 0x14 = G L G L L
        Result r = new EAN13Reader().decodeRow(0, row("52495", new boolean[] {true, false, true, false, false}), null);
        assertEquals("5901234123457", r.getText());
        assertEquals("52495", r.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
        // A supplement starting with 5 is a US dollar price: 2495 becomes $24.95.
        assertEquals("$24.95", r.getResultMetadata().get(ResultMetadataType.SUGGESTED_PRICE));
    }

    @Test
    public void supplementWithAWrongCheckIsLeftOut() throws Exception {
        Result r = new EAN13Reader().decodeRow(0, row("52495", new boolean[] {false, false, true, false, false}), null);
        assertEquals("5901234123457", r.getText());
        assertFalse(r.getResultMetadata() != null
                && r.getResultMetadata().containsKey(ResultMetadataType.UPC_EAN_EXTENSION));
    }
}
