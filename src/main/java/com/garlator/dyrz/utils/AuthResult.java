package com.garlator.dyrz.utils;

/**
 * Alipay's sign-in answer, "resultStatus={9000};memo={…};result={…&result_code=200&auth_code=…}":
 * its status, and the result's result_code and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * A null raw leaves all three fields null. Parts are split on ';', and a part without '=' is
     * skipped. Keys are trimmed but values are not, and unknown keys are ignored; a repeated key
     * overwrites the earlier one.
     */
    public AuthResult(String raw, boolean removeBrackets) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 1);
            // One outer pair of braces is stripped, so "resultStatus={9000}" gives "9000".
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                for (String field : value.split("&")) {
                    // A field without '=' gets the name "" (Math.max stops substring(0, -1)) and
                    // the whole field as its value, so it matches neither key.
                    String name = field.substring(0, Math.max(0, field.indexOf('=')));
                    String fieldValue = field.substring(field.indexOf('=') + 1);
                    // With removeBrackets, one pair of double quotes is stripped: "\"abc\"" gives
                    // abc. The length check keeps a lone quote as it is.
                    if (removeBrackets && fieldValue.startsWith("\"") && fieldValue.endsWith("\"") && fieldValue.length() > 1) {
                        fieldValue = fieldValue.substring(1, fieldValue.length() - 1);
                    }
                    if (name.equals("result_code")) {
                        resultCode = fieldValue;
                    } else if (name.equals("auth_code")) {
                        authCode = fieldValue;
                    }
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
