// Stands in for com.twitterapime.rest.Credential of Twitter API ME (xAuth: user name and password with the app's consumer key).
package com.twitterapime.rest;

public class Credential {
    final String username;
    final String password;

    /**
     * Consumer key and secret are dropped here; the real class signs xAuth requests with them.
     */
    public Credential(String username, String password, String consumerKey, String consumerSecret) {
        this.username = username;
        this.password = password;
    }
}
