// Stands in for com.dropbox.client2.android.AndroidAuthSession of the Dropbox Android SDK 1.5: a plain sign-in, the user always approves.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair accessTokens;
    /** Tokens granted by the last startAuthentication(), until finishAuthentication() takes them. */
    private AccessTokenPair granted;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        accessTokens = accessTokenPair;
    }

    /** The real SDK opens the Dropbox sign-in page; here the user approves at once. */
    public void startAuthentication(Context context) {
        granted = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public boolean authenticationSuccessful() {
        return granted != null;
    }

    /**
     * Returns the token key here, where the real session returns the user's id.
     */
    public String finishAuthentication() throws IllegalStateException {
        if (granted == null) {
            throw new IllegalStateException("Authentication was not started or did not succeed");
        }
        accessTokens = granted;
        granted = null;
        return accessTokens.key;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokens;
    }

    public boolean isLinked() {
        return accessTokens != null;
    }

    public void unlink() {
        accessTokens = null;
    }
}
