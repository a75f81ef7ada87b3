package com.alderel.um.dao;

/** The last face-check result, handed from ResultActivity to the waiting UniTrust. */
public class Result {

    private static String payResult;

    public static synchronized void setPayResult(String result) {
        payResult = result;
    }

    public static synchronized String getPayResult() {
        return payResult;
    }
}
