// Stands in for com.twitterapime.search.LimitExceededException of Twitter API ME (a checked exception: the rate limit was hit).
package com.twitterapime.search;

public class LimitExceededException extends Exception {

    public LimitExceededException(String message) {
        super(message);
    }
}
