/*
 * Shows a tweet editor filled from the launching intent, with a remaining-character count kept
 * under it. Send checks the account held statically in TwitterHandler: with none verified it opens
 * TwitterLoginActivityFinal, which sets that account, so on return the user presses Send again;
 * otherwise it posts the text and closes only when the post worked.
 */
package com.tallelor.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelor.rrsheth.R;

/**
 * Edits and sends a tweet; the text comes in the "TWITTERMSG" extra. Without a signed-in account
 * Send opens the Twitter sign-in first.
 */
public class TwitterActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);
		final EditText message = (EditText) findViewById(R.id.message);
		final TextView characters = (TextView) findViewById(R.id.characters);
		message.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The count is 140 minus the length and can go negative: 150 characters shows -10.
				characters.setText(getString(R.string.tweet_length, 140 - s.length()));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Set after the watcher is attached, so the first count already covers the passed-in text.
		message.setText(getIntent().getStringExtra("TWITTERMSG"));
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!TwitterHandler.isLoggedIn()) {
					startActivity(new Intent(TwitterActivity.this, TwitterLoginActivityFinal.class));
				} else if (TwitterHandler.tweetMsg(message.getText().toString(), TwitterActivity.this)) {
					finish();
				}
			}
		});
	}
}
