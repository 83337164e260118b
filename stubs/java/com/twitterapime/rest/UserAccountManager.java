// Stands in for com.twitterapime.rest.UserAccountManager of Twitter API ME: plain sign-in, any non-empty user name and password pass.
package com.twitterapime.rest;

import com.twitterapime.search.LimitExceededException;

import java.io.IOException;

public class UserAccountManager {
    private final Credential credential;
    private boolean verified;

    private UserAccountManager(Credential credential) {
        this.credential = credential;
    }

    public static UserAccountManager getInstance(Credential credential) {
        return new UserAccountManager(credential);
    }

    public boolean verifyCredential() throws IOException, LimitExceededException {
        verified = credential.username != null && credential.username.trim().length() > 0
                && credential.password != null && credential.password.length() > 0;
        return verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean signOut() throws IOException, LimitExceededException {
        boolean was = verified;
        verified = false;
        return was;
    }

    String getUsername() {
        return credential.username;
    }
}
