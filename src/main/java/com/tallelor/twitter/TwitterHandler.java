package com.tallelor.twitter;

import android.app.Activity;

import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;
import com.twitterapime.rest.Credential;
import com.twitterapime.rest.TweetER;
import com.twitterapime.rest.UserAccountManager;
import com.twitterapime.search.LimitExceededException;
import com.twitterapime.search.Tweet;

import java.io.IOException;

/**
 * Holds the signed-in Twitter account (Twitter API ME, xAuth) and sends tweets through it.
 */
public class TwitterHandler {
	/** Placeholders: the app's Twitter consumer key pair must be supplied for a real sign-in. */
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** The signed-in account; null after logout. */
	public static UserAccountManager userAccountManager;

	public static boolean isLoggedIn() {
		// A manager is only stored after verifyCredential succeeded, but isVerified is still
		// checked on each call.
		return userAccountManager != null && userAccountManager.isVerified();
	}

	/** Signs in; on success the account becomes the current one. */
	public static boolean login(String username, String password) throws IOException, LimitExceededException {
		UserAccountManager account = UserAccountManager.getInstance(
				new Credential(username, password, CONSUMER_KEY, CONSUMER_SECRET));
		// A refused login returns false and keeps any earlier account as the current one.
		if (!account.verifyCredential()) {
			return false;
		}
		// Only a verified account becomes the current one.
		userAccountManager = account;
		return true;
	}

	/** Tweets msg from the current account; a failure is shown on act. Returns whether it was sent. */
	public static boolean tweetMsg(String msg, Activity act) {
		try {
			TweetER.getInstance(userAccountManager).post(new Tweet(msg));
			return true;
		} catch (Exception e) {
			// IOException, LimitExceededException or SecurityException (no verified account)
			Log.e("TwitterHandler", "tweet failed: " + e);
			// Every failure shows the same twitter_error message; the cause is only in the log.
			DialogFactory.showInfo(act, act.getString(R.string.app_name), act.getString(R.string.twitter_error));
			return false;
		}
	}
}
