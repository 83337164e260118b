// Stands in for com.twitterapime.rest.TweetER of Twitter API ME: tweets are recorded, not sent.
package com.twitterapime.rest;

import com.twitterapime.search.LimitExceededException;
import com.twitterapime.search.Tweet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TweetER {

    /** What was tweeted, as "user: text", oldest first. */
    public static final List<String> posted = new ArrayList<String>();

    private final UserAccountManager account;

    private TweetER(UserAccountManager account) {
        this.account = account;
    }

    public static TweetER getInstance(UserAccountManager account) {
        return new TweetER(account);
    }

    public Tweet post(Tweet tweet) throws IOException, LimitExceededException {
        if (account == null || !account.isVerified()) {
            throw new SecurityException("User's credential must be entered and verified");
        }
        if (tweet.getContent().length() > 140) {
            throw new IOException("Status is over 140 characters");
        }
        posted.add(account.getUsername() + ": " + tweet.getContent());
        return tweet;
    }
}
