/*
 * Decodes the five-digit UPC/EAN add-on that follows a main barcode, starting at its 1-1-2 start
 * guard. decodeRow finds the guard, then decodeMiddle reads five digits, building a parity bitmask
 * from whether each digit matched an L or a G pattern. The check digit implied by that mask must
 * equal the weighted checksum of the digits, or NotFoundException is thrown. The digits are then
 * turned into price or issue-number metadata. The counters and string buffer are reused across
 * calls, so one instance must not decode two rows at once.
 */
package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

import java.util.EnumMap;
import java.util.Map;

/**
 * Handles UPC/EAN extension support. The lead-in for this is 1-1-2 marking the beginning of the extension.
 */
final class UPCEANExtensionSupport {
    // Extension start guard pattern
    private static final int[] EXTENSION_START_PATTERN = {1, 1, 2};
    // Parity patterns for the check digits 0-9
    private static final int[] CHECK_DIGIT_ENCODINGS = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

    private final int[] decodeMiddleCounters = new int[4];
    private final StringBuilder decodeRowStringBuffer = new StringBuilder();

    // Decodes the extension found in the given row
    Result decodeRow(int rowNumber, BitArray row, int rowOffset) throws NotFoundException {
        int[] extensionStartRange = UPCEANReader.findGuardPattern(row, rowOffset, false, EXTENSION_START_PATTERN);

        StringBuilder result = this.decodeRowStringBuffer;
        result.setLength(0);
        int end = decodeMiddle(row, extensionStartRange, result);

        String resultString = result.toString();
        Map<ResultMetadataType, Object> extensionData = parseExtensionString(resultString);

        ResultPoint[] resultPoints = new ResultPoint[2];
        // The first point is the midpoint of the start guard; the second is the offset just past
        // the last digit.
        resultPoints[0] = new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, rowNumber);
        resultPoints[1] = new ResultPoint(end, rowNumber);

        Result extensionResult = new Result(resultString, null, resultPoints, BarcodeFormat.UPC_EAN_EXTENSION);
        if (extensionData != null) {
            extensionResult.putAllMetadata(extensionData);
        }
        return extensionResult;
    }

    // Reads the five digits after the start guard and returns the end offset
    int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException {
        // Counters are zeroed because the array is shared between calls.
        int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];

        int checkParity = 0;

        // Stops early if the row runs out; the length check below then rejects a short read.
        for (int x = 0; x < 5 && rowOffset < end; x++) {
            int bestMatch = UPCEANReader.decodeDigit(row, counters, rowOffset, UPCEANReader.L_AND_G_PATTERNS);
            // Matches at index 10 or above are G-parity digits, so modulo 10 gives the digit
            // value.
            resultString.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                // Digit x sets bit 4 − x, so the first digit is the highest bit; for example, G on
                // the first two digits gives 11000 (0x18).
                checkParity |= 1 << (4 - x);
            }
            if (x != 4) {
                // Read off separator if not last
                rowOffset = row.getNextUnset(row.getNextSet(rowOffset));
            }
        }

        if (resultString.length() != 5) {
            throw NotFoundException.getNotFoundInstance();
        }

        int checkDigit = determineCheckDigit(checkParity);
        int extensionChecksum = extensionChecksum(resultString.toString());
        if (extensionChecksum != checkDigit) {
            throw NotFoundException.getNotFoundInstance();
        }

        return rowOffset;
    }

    // Computes the check digit of the digit string
    private static int extensionChecksum(CharSequence rawString) {
        int sum = 0;
        // Positions counted from the right: the second-last, fourth-last and so on are weighted 3,
        // and the others 9. For "12345", (4 + 2) × 3 = 18, plus 5 + 3 + 1 gives 27, times 3 is 81,
        // so the result is 1.
        for (int i = rawString.length() - 2; i >= 0; i -= 2) {
            sum += rawString.charAt(i) - '0';
        }
        sum *= 3;
        for (int i = rawString.length() - 1; i >= 0; i -= 2) {
            sum += rawString.charAt(i) - '0';
        }
        sum *= 3;
        return sum % 10;
    }

    // Maps a parity pattern to its check digit
    private static int determineCheckDigit(int hash) throws NotFoundException {
        for (int i = 0; i < 10; i++) {
            // The index of the matching parity mask is the check digit; a mask not in the table
            // means no valid add-on.
            if (hash == CHECK_DIGIT_ENCODINGS[i]) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    // Builds the metadata for a 2- or 5-digit extension
    private static Map<ResultMetadataType, Object> parseExtensionString(String rawString) {
        ResultMetadataType type;
        Object value;
        switch (rawString.length()) {
            case 2:
                type = ResultMetadataType.ISSUE_NUMBER;
                value = parseExtension2String(rawString);
                break;
            case 5:
                type = ResultMetadataType.SUGGESTED_PRICE;
                value = parseExtension5String(rawString);
                break;
            default:
                // Lengths other than 2 and 5 produce no metadata, and decodeRow then adds none.
                return null;
        }
        if (value == null) {
            return null;
        }
        Map<ResultMetadataType, Object> result = new EnumMap<>(ResultMetadataType.class);
        result.put(type, value);
        return result;
    }

    // Parses the issue number
    private static Integer parseExtension2String(String rawString) {
        return Integer.valueOf(rawString);
    }

    // Parses the suggested price
    private static String parseExtension5String(String rawString) {
        String currency;
        switch (rawString.charAt(0)) {
            case '0':
                currency = "£";
                break;
            case '5':
                currency = "$";
                break;
            case '9':
                if ("90000".equals(rawString)) {
                    // No suggested retail price
                    return null;
                }
                if ("99991".equals(rawString)) {
                    return "0.00";
                }
                if ("99990".equals(rawString)) {
                    // Used
                    return "Used";
                }
                currency = "";
                break;
            default:
                currency = "";
                break;
        }
        // The last four digits are the amount in hundredths. For example, "51999" gives currency $
        // and amount 1999, which becomes units 19 and hundredths 99, so the result is "$19.99".
        // "50500" gives "$5.00", with the hundredths zero-padded.
        int rawAmount = Integer.parseInt(rawString.substring(1));
        String unitsString = String.valueOf(rawAmount / 100);
        int hundredths = rawAmount % 100;
        String hundredthsString = hundredths < 10 ? "0" + hundredths : String.valueOf(hundredths);
        return currency + unitsString + '.' + hundredthsString;
    }

}
