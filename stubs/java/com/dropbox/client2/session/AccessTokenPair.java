// Stands in for com.dropbox.client2.session.AccessTokenPair of the Dropbox Android SDK 1.5.
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
