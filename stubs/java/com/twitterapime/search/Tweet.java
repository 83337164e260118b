// Stands in for com.twitterapime.search.Tweet of Twitter API ME: only the text of a new tweet.
package com.twitterapime.search;

public class Tweet {
    private final String content;

    public Tweet(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
