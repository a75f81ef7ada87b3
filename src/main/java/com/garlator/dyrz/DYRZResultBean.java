/*
 * Plain holder of code, message, token and auth type. setAuthType unboxes its Integer, so passing
 * null throws NullPointerException.
 */
package com.garlator.dyrz;

/** One authentication's outcome, handed to the caller's DYRZResult. */
public class DYRZResultBean {
    private String code;
    private String msg;
    private String token;
    private int authType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }
}
