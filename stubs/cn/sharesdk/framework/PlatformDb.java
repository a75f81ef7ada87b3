// Stand-in for ShareSDK (a share / sign-in service, not rebuilt): a platform's stored sign-in.
package cn.sharesdk.framework;

/**
 * Values live only in these fields for the life of the process, unlike ShareSDK's PlatformDb,
 * which saves them to SharedPreferences.
 */
public class PlatformDb {
    String token = "", tokenSecret = "", userId = "", userName = "", userIcon = "";
    long expiresIn, expiresTime;

    public String getToken() { return token; }
    public String getTokenSecret() { return tokenSecret; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getUserIcon() { return userIcon; }
    public long getExpiresIn() { return expiresIn; }
    public long getExpiresTime() { return expiresTime; }

    public void putToken(String token) { this.token = token; }
    public void putTokenSecret(String secret) { this.tokenSecret = secret; }
    public void putUserId(String userId) { this.userId = userId; }

    public void putExpiresIn(long seconds) {
        expiresIn = seconds;
        expiresTime = System.currentTimeMillis() + seconds * 1000;
    }

    boolean isValid() {
        return token.length() > 0 && expiresTime > System.currentTimeMillis();
    }
}
