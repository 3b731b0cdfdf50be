// Stand-in for the Facebook SDK (not rebuilt): a() is the current token, j() tells it expired.
package com.facebook;

public class AccessToken {

    private static AccessToken current;
    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken a() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean j() {
        return System.currentTimeMillis() >= expires;
    }
}
