// Stand-in for Tencent's QQ SDK (a share / sign-in service, not rebuilt): the session's token.
package com.tencent.connect.auth;

public class QQToken {
    String accessToken;
    String openId;
    long expiresAt;

    public String getAccessToken() { return accessToken; }

    public String getOpenId() { return openId; }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public void setOpenId(String openId) { this.openId = openId; }
}
