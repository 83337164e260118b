/*
 * Connects the app to Twitter, Facebook, email and SMS: Twitter work and email/SMS are handed to
 * other activities through intents, while Facebook login, logout and posting go through the
 * Facebook SDK object kept in currentFb. currentFb, fbPostOptionSelected and twitterOptionSelected
 * are static state shared by all methods. The two option strings decide whether toPostOrNotToPost
 * and toTweetOrNotToTweet share the current book. The "once" behaviour relies on the
 * SharedPreferences files "fbprefs" and "tweetprefs", keyed by book title plus a suffix, where a
 * non-empty value means the title was already shared. The two dialog methods and several callbacks
 * expect ApplicationSettingsActivity.getInstance() to be live.
 */
package com.tallelor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.adapters.FacebookPostSettsAdapter;
import com.tallelor.android.adapters.TweeterSetsAdapter;
import com.tallelor.rrsheth.R;
import com.tallelor.twitter.TwitterActivity;
import com.tallelor.twitter.TwitterHandler;
import com.tallelor.twitter.TwitterLoginActivityFinal;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.twitterapime.search.LimitExceededException;

import gr.alverix.android.reader.ReaderActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class SocialSharing {

	/**
	 * The option fields are compared to these values ignoring case. In the two decision methods,
	 * null or "never" stops sharing, "always" shares every time, and any other non-null value
	 * follows the "once" path.
	 */
	public static final String POST_ALWAYS = "always";
	public static final String POST_ONCE = "once";
	public static final String POST_NEVER = "never";
	
	/**
	 * facebook() and facebookConn() fill this from DigiBooksApplication.getFacebook() when it is
	 * null. fbTrickypost() and fbCheckIfYouCanPostAndPost() use it as they find it, so one of the
	 * first two must have run before they can reach the SDK.
	 */
	public static Facebook currentFb;
	/**
	 * Read by toPostOrNotToPost(); null is treated the same as POST_NEVER.
	 */
	public static String fbPostOptionSelected;
	/**
	 * Read by toTweetOrNotToTweet() with the same meaning as fbPostOptionSelected.
	 */
	public static String twitterOptionSelected;
	
	
	public static void twitter(String tweet,Activity ctx){
		
		// Start the activity that sends the tweet
				  Intent intent = new Intent();
				  // The tweet text travels to TwitterActivity under the extra key "TWITTERMSG".
				  // Sending happens there, so this method returns once the activity is started.
				  intent = intent.setClass(ctx, TwitterActivity.class);
				  intent.putExtra("TWITTERMSG", tweet);
				  ctx.startActivity(intent);
	 
	}
	
	
public static void twitterConn(Activity ctx) throws IOException, LimitExceededException{
		
		// Start the Twitter login activity
				  Intent intent = new Intent();
				  // Only launches the login screen. Nothing in this body raises the declared
				  // exceptions, yet callers must still catch or declare them.
				  intent = intent.setClass(ctx, TwitterLoginActivityFinal.class);
				  ctx.startActivity(intent);
	 
	}
	
	
	/**
	 * Posts to the user's wall when reading starts, following the fb option: "always" posts every
	 * time, "once" posts once per title, "never" or null posts nothing; so does a reader started
	 * with no ReaderActivity.currentBook (e.g. for an Adobe ID activation).
	 */
	public static void toPostOrNotToPost(Activity ctx, ACSMInfo book){
		// Both guards run before any preference access. The book argument only feeds the cover and
		// text of the post; the title used in the status key always comes from
		// ReaderActivity.currentBook.
		if (!Settings.isNetworkAvailable() || ReaderActivity.currentBook == null) {
			return;
		}
		if(fbPostOptionSelected != null )
			{
			if(!fbPostOptionSelected.equalsIgnoreCase(POST_NEVER)){
					SharedPreferences prefs = ctx.getSharedPreferences("fbprefs",
							Context.MODE_PRIVATE);
					
					
					// For a title "Emma" the key is "Emmafbreadingpoststatus". fbTrickypost()
					// writes "posted" under the same key, because it receives this same title as
					// bookTitle. That write is what stops a second post on the "once" path.
					String tmpString1 = ReaderActivity.currentBook.getTitle()+"fbreadingpoststatus";
					Log.d("Settings.lastBookTitle+fbpoststatus","Settings.lastBookTitle+fbpoststatus"+tmpString1);
					
					Log.d("toPostOrNotToPost","toPostOrNotToPost");
					if(fbPostOptionSelected.equalsIgnoreCase(POST_ALWAYS)){
						Log.d("toPostOrNotToPost to vriski always kai pai na postari","toPostOrNotToPost to vriski always kai pai na postari");
						// The "always" path never reads the flag, although fbTrickypost() still
						// writes it after a successful post.
						fbTrickypost(ReaderActivity.currentBook.getTitle(), ctx, book);
					}
					else
					{
						Log.d("toPostOrNotToPost to vriski once kai akoma den exi postari","toPostOrNotToPost to vriski once kai akoma den exi postari");
						// The "" default makes a missing key look like "not yet posted", so the
						// first reading of a title posts.
						String tmpString3 = prefs.getString(tmpString1, "");
						Log.d("toPostOrNotToPost prin to check vriski to prefs.getString","toPostOrNotToPost prin to check vriski to prefs.getString:"+tmpString3);
						if(tmpString3 == null || tmpString3.length()==0){
							//den postarases gia to sygero titlo tou reading
							Log.d("toPostOrNotToPost to vriski once kai pai na postari","toPostOrNotToPost to vriski once kai pai na postari");
							fbTrickypost(ReaderActivity.currentBook.getTitle(), ctx, book);
						}
						else{
							Log.d("toPostOrNotToPost to vriski alla vriski to pref posted opte den postari","toPostOrNotToPost to vriski alla vriski to pref posted opte den postari");
						}
					}
					
			}
			}
		
	}
	
	
	public static void toTweetOrNotToTweet(Activity ctx){
		if (ReaderActivity.currentBook == null) {
			return;
		}
		// Unlike toPostOrNotToPost(), the message is built before the network check, and the
		// status flag lives in the separate "tweetprefs" file.
		SharedPreferences prefs = ctx.getSharedPreferences("tweetprefs",
				Context.MODE_PRIVATE);
		
		String msg = "I'm reading "+ ReaderActivity.currentBook.getTitle()+" with "+ctx.getString(R.string.app_name)+" http://books.example";
		Log.v("to mikos toy tweet ine:","to mikos toy tweet ine:"+msg.length());
		// The text around the title has a fixed length F, so the title is cut to 140 - F - 3
		// characters plus "...", which gives exactly 140. Example: a 150-character message with a
		// 40-character title gives excessLength 10 and cutIdx 27. The title becomes 27 characters
		// plus "...", and the message becomes 140.
		if(msg.length()>140){
			int excessLength = msg.length() - 140;
			int cutIdx = ReaderActivity.currentBook.getTitle().length()-excessLength-3;
			String dotS = ReaderActivity.currentBook.getTitle().substring(0,cutIdx)+"...";
			msg ="I'm reading "+ dotS +" with "+ctx.getString(R.string.app_name)+" http://books.example";
			}
		if (Settings.isNetworkAvailable()) {
			
			Log.d("pai na tseckari gia ApplicationSettingsActivity.twitterOptionSelected kai..","vriski:"+twitterOptionSelected);
			if(twitterOptionSelected != null )
				{
				if(!twitterOptionSelected.equalsIgnoreCase(POST_NEVER)){
						
						//lastBookTitle+tweetreadingtweetstatus
						String tmpString1 = ReaderActivity.currentBook.getTitle()+"tweetreadingtweetstatus";
						Log.d("Settings.lastBookTitle+fbpoststatus","Settings.lastBookTitle+tweettweetstatus"+tmpString1);
						
						Log.d("toTweetOrNotToTweet","toTweetOrNotToTweet");
						if(twitterOptionSelected.equalsIgnoreCase(POST_ALWAYS)){
							Log.d("1toTweetOrNotToTweet","1toTweetOrNotToTweet");
							// A message over 140 characters is only logged, and no flag is
							// written, so a later call tries again.
							if(msg.length()<=140)
							{

								Log.d("always toTweetOrNotToTweet kai pai na tweet","always toTweetOrNotToTweet pai na tweet");
								
								
								// The flag is written right after tweetMsg returns. Nothing here
								// checks whether the tweet went out, so on the "once" path a
								// failed send still marks the title as tweeted.
								TwitterHandler.tweetMsg(msg, ctx);
								
								SharedPreferences.Editor editor = prefs.edit();
																											
								Log.v("pref storing to:","pref storing to:tweeted");
								Log.v("pref storing sto key:","pref storing sto key:"+tmpString1);
								editor.putString(tmpString1, "tweeted");
								editor.commit();
							}
							else
							{
								Log.v("poli megalo tweet","poli megalo tweet");
							}
						}
						else
						{
							// "once" path: the "" default treats a missing key as not yet tweeted.
							// Any stored value blocks the tweet.
							String tmpString3 = prefs.getString(tmpString1, "");
							if(tmpString3 == null || tmpString3.length()==0)
							{
								Log.d("once toTweetOrNotToTweet kai pai na tweet","once toTweetOrNotToTweet pai na tweet");
								if(msg.length()<=140)
								{
									TwitterHandler.tweetMsg(msg, ctx);
									
									SharedPreferences.Editor editor = prefs.edit();
																												
									Log.v("pref storing to:","pref storing to:tweeted");
									Log.v("pref storing sto key:","pref storing sto key:"+tmpString1);
									editor.putString(tmpString1, "tweeted");
									editor.commit();
								}
								else{
									Log.v("poli megalo tweet","poli megalo tweet");

								}
							}
							else
								{
									Log.d("pai na tweet alla vriski to pref tweeted opte den tweet","pai na tweet alla vriski to pref tweeted opte den tweet");
								}
						}
						
						
				}
			}
		}
		
		
	}
	
	/**
	 * Shows the tweet option dialog. The adapter handles the rows, while the click handler here
	 * only logs; OK saves the choice with the settings.
	 */
	public static void tweetSetAlertDial(){
		// The labels are ordered always, once, never and come from the application's string
		// resources. The dialog itself is built on the settings activity, which must be showing.
		String[] s = {DigiBooksApplication.getInstance().getString(R.string.post_always),
				DigiBooksApplication.getInstance().getString(R.string.post_once),
				DigiBooksApplication.getInstance().getString(R.string.post_never)};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ApplicationSettingsActivity.getInstance());
		// The adapter takes a list, so the array is copied into one in the same order.
		ArrayList<String> x = new ArrayList<String>();

		for (int i = 0; i < s.length; i++) {
			x.add(s[i]);
		}

		builder.setTitle(R.string.twit_twit_settings);
		Log.d("", "Tweet Tweet settings");

		TweeterSetsAdapter h = new TweeterSetsAdapter(ApplicationSettingsActivity.getInstance(), x);

		// The item listener only logs. The try/catch guards the log call and ignores any exception
		// it throws.
		builder.setAdapter(h, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {

					Log.d(this, "Tweet Tweet settings select");

				} catch (Exception e) {
				}
			}
		});

		builder.setPositiveButton(DigiBooksApplication.getInstance().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Saves whatever settings are current when OK is pressed, then closes the
						// dialog.
						Settings.saveSettings(DigiBooksApplication.getInstance());
						dialog.dismiss();

					}
				});

		// The size is set after show(). copyFrom keeps every other window attribute, so only the
		// width and height change, to fixed pixel values of 500 by 650. The Facebook settings
		// dialog below keeps its default size.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = 500;
		lp.height = 650;
		alertDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Shows the Facebook post option dialog. The row adapter handles the selection; OK saves it
	 * with the settings.
	 */
	public static void postSetAlertDial(){
		// Same structure as tweetSetAlertDial(), but with the Facebook post adapter and title, and
		// without resizing the window.
		String[] s = {	DigiBooksApplication.getInstance().getString(R.string.post_always), 
				DigiBooksApplication.getInstance().getString(R.string.post_once), 
				DigiBooksApplication.getInstance().getString(R.string.post_never)};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				ApplicationSettingsActivity.getInstance());
		ArrayList<String> x = new ArrayList<String>();

		for (int i = 0; i < s.length; i++) {
			x.add(s[i]);
		}

		builder.setTitle(R.string.fb_post_settings);
		Log.d("", "Fb Post settings");

		FacebookPostSettsAdapter h = new FacebookPostSettsAdapter(ApplicationSettingsActivity.getInstance(), x);

		// The item listener only logs, swallowing any exception from the log call.
		builder.setAdapter(h, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {

					Log.d(this, "Fb Post settings select");

				} catch (Exception e) {
				}
			}
		});

		builder.setPositiveButton(DigiBooksApplication.getInstance().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Settings are saved only from OK; closing the dialog any other way saves
						// nothing here.
						Settings.saveSettings(DigiBooksApplication.getInstance());
						dialog.dismiss();

					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
	}
	
	
	public static void facebook(final String message, final Activity activity) {

        // Fetches the shared Facebook object lazily, so later Facebook calls reuse this instance.
        if (currentFb == null) {
            Log.v("facebook", "currentFb == null");
            currentFb = DigiBooksApplication.getFacebook();
        }
        final Facebook fb = currentFb;
        Log.i("facebook1", "facebook1");
        if (!fb.isSessionValid()) {
            Log.v("facebook", "fb Session NOT Valid()");

            // Without a valid session nothing is posted. The login-needed notice appears only if
            // the settings activity exists; otherwise the call does nothing visible.
            if (ApplicationSettingsActivity.getInstance() != null) {
                DialogFactory.showInfo(ApplicationSettingsActivity.getInstance(), activity.getApplicationContext().getString(R.string.app_name), activity.getApplicationContext().getString(R.string.fb_needs_login));
            }
        } else {
            Log.v("facebook", "fb SessionValid()");
            // A valid session goes straight to the publish dialog.
            postFB(fb, message, activity);
        }
	}

		
	
	
 /**
  * The permission list requested by authorize() in facebookConn().
  */
 private final static String[] PERMISSIONS = new String[] {"publish_stream"};
	
	/**
	 * Acts as a toggle: a valid session is logged out, an invalid one starts authorization. Both
	 * branches update the settings screen's Facebook label when they succeed.
	 */
	public static void facebookConn(final Activity activity){
		if (currentFb == null) {
            currentFb = DigiBooksApplication.getFacebook();
        }
        final Facebook fb = currentFb;
        Log.i("facebook1", "facebook1");
        if (fb.isSessionValid()) {
        	Log.i("facebook2", "facebook2");
            AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(fb);
                Log.i("facebook12", "faceboo12");
            	// Logout runs through AsyncFacebookRunner. Success shows a message and refreshes
            	// the label, while every failure callback shows the same logout-error message.
            	// Each callback checks the settings activity for null before using it.
            	mAsyncRunner.logout(activity.getApplicationContext(), new AsyncFacebookRunner.RequestListener() {
            		
					@Override
					public void onComplete(String response, Object state) {
						if (ApplicationSettingsActivity.getInstance() != null) {
			                DialogFactory.showInfo(ApplicationSettingsActivity.getInstance(), activity.getApplicationContext().getString(R.string.app_name), activity.getApplicationContext().getString(R.string.fb_logout_success));
			                ApplicationSettingsActivity.getInstance().changeFBlbl();
			            }
					}

					@Override
					public void onIOException(IOException e, Object state) {
						if (ApplicationSettingsActivity.getInstance() != null) {
			                DialogFactory.showInfo(ApplicationSettingsActivity.getInstance(), activity.getApplicationContext().getString(R.string.app_name), activity.getApplicationContext().getString(R.string.fb_logout_error));
			            }
						
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e,
							Object state) {
						if (ApplicationSettingsActivity.getInstance() != null) {
			                DialogFactory.showInfo(ApplicationSettingsActivity.getInstance(), activity.getApplicationContext().getString(R.string.app_name), activity.getApplicationContext().getString(R.string.fb_logout_error));
			            }
						
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {
						if (ApplicationSettingsActivity.getInstance() != null) {
			                DialogFactory.showInfo(ApplicationSettingsActivity.getInstance(), activity.getApplicationContext().getString(R.string.app_name), activity.getApplicationContext().getString(R.string.fb_logout_error));
			            }
						
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						if (ApplicationSettingsActivity.getInstance() != null) {
			                DialogFactory.showInfo(ApplicationSettingsActivity.getInstance(), activity.getApplicationContext().getString(R.string.app_name), activity.getApplicationContext().getString(R.string.fb_logout_error));
			            }
						
					}
            	});

        } else if (!fb.isSessionValid()) {			
        		Log.i("facebook500", "facebook500");
        		// On success the label refresh is posted with runOnUiThread. Facebook errors,
        		// dialog errors and cancel are only logged, so the user sees no message for them.
        		fb.authorize(activity, PERMISSIONS, new Facebook.DialogListener() {
        	            @Override
        	            public void onComplete(Bundle values) {
        	            	Log.i("facebook3", "facebook3");
        	            	ApplicationSettingsActivity.getInstance().runOnUiThread(new Runnable() {
        	      			  public void run() {
        	      				 if (ApplicationSettingsActivity.getInstance() != null) {
          	      	     			ApplicationSettingsActivity.getInstance().changeFBlbl();
           	      	     		}
        	      			    }
        	      			});
        	            	
        	            }
        	            @Override
        	            public void onFacebookError(FacebookError error) {
        	            	Log.i("facebook4", "facebook4");
        	            	Log.d(this, "FacebookError: " + error.getMessage());
        	            }
        	            @Override
        	            public void onError(DialogError e) {
        	            	Log.i("facebook5", "facebook5");
        	            	Log.d("facebook5", e.toString());
        	            }
        	            @Override
        	            public void onCancel() {
        	            	Log.i("facebook6", "facebook6");
        	            }
        	   });
         }
		
	}	
	
	
	/**
	 * Opens the SDK's "stream.publish" dialog with the message as the attachment and a prompt
	 * text. Every listener outcome is only logged, so callers never learn whether the post
	 * happened.
	 */
	private static void postFB(Facebook facebook, String message, Activity activity) {
    	
    	Bundle myParams = new Bundle();
    	Log.i("postFB", "postFB message:" + message);
    	myParams.putString("user_message_prompt", "Write your comment");
    	myParams.putString("attachment", message);
    	// A null activity is only logged; execution still continues to the dialog call.
    	if (activity == null) {
    		Log.i("postFB", "activity null");
		}
    	Log.i("postFB", "activity not null");
        
    	facebook.dialog(activity, "stream.publish", myParams, new Facebook.DialogListener() {				
			
			@Override
			public void onError(DialogError e) {
				Log.v("postFB", "onError : "+e);
			}
			
			@Override
			public void onFacebookError(FacebookError error) {
				Log.v("postFB", "onFacebookError : "+error);
			}
			
			@Override
			public void onComplete(Bundle values) {
				Log.v("postFB", "onComplete");
				
			}
			
			@Override
			public void onCancel() {
				Log.v("postFB", "onCancel");
			}
		});
    	
	}
	
				
	public static void email(String title, String body,Activity ctx) {
		// The body is parsed as HTML into styled text, and the MIME type is "text/html". A chooser
		// always appears, titled with the R.string.email resource.
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, null, null));
		
		ctx.startActivity(Intent.createChooser(sendIntent, ctx.getResources().getString(R.string.email)));
	
	}

	public static void sms(String msg,Activity ctx) {
		// Any exception while building or starting the intent is caught and shown as
		// R.string.sms_error.
		try {
			
			Uri smsUri = Uri.parse("tel:");
			Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
			intent.putExtra("sms_body", msg);
			intent.setType("vnd.android-dir/mms-sms");
			ctx.startActivity(intent);
		} catch (Exception e) {

			DialogFactory.showInfo(ctx, ctx.getString(R.string.app_name),
					ctx.getString(R.string.sms_error));
		}
	}
	
	/**
	 * Posts a "reading" status with the book cover to the user's wall and,
	 * on a non-empty response, remembers the post for this title in fbprefs.
	 */

	public static void fbTrickypost(String bookTitle,Context ctx,ACSMInfo book) {

		
		// The requests run synchronously on the calling thread.
		Log.d("Tests", "Testing graph API wall post");
		try {
			String cover;
			Bundle parameters = new Bundle();
			// With a book, the cover is its thumbnail URL when non-empty, else the default logo.
			// The message is added only if book.getTitle() is non-empty. Without a book, the
			// default logo and bookTitle are used.
			if (book != null) {
				
				if (book.getThumbnailURL() != null && book.getThumbnailURL().length() != 0) {
					Log.d("cover=book.getThumbnailURL()","cover=book.getThumbnailURL()");
					cover = book.getThumbnailURL();
				if (book.getTitle() != null && book.getTitle().length() != 0) {
					parameters.putString("message","I am reading ''"+ book.getTitle()+ "'' e-book with " + ctx.getString(R.string.app_name));
				}
				}
				else {
					Log.d("cover=Settings.defaultLogo","cover=Settings.defaultLogo");
					cover = "http://images.example/logo_normal.png";
					if (book.getTitle() != null && book.getTitle().length() != 0) {
						parameters.putString("message","I am reading ''"+ book.getTitle()+ "'' e-book with " + ctx.getString(R.string.app_name));
					}
						
					}
			}
			else
				{
				Log.d("cover=Settings.defaultLogo","cover=Settings.defaultLogo");
				cover = "http://images.example/logo_normal.png";
				parameters.putString("message", "I am reading ''" + bookTitle + "'' e-book with " +
						 ctx.getString(R.string.app_name));
				}
			
			if (book != null) {
				Log.d("book.getTitle()","book.getTitle()"+book.getTitle());
				
				Log.d("book.getCreator()","book.getCreator()"+book.getCreator());
			}
			String response = null;
			
			
			// Its response is overwritten by the feed post below before anything reads it.
			response = currentFb.request("me");
			
			parameters.putString("link",
					"http://books.example");
			parameters.putString("description", "Bookshelf SaaS eBook Platform");
			parameters.putString("picture", cover);
			// Posts the message, link, description and picture to the user's feed with a POST.
			response = currentFb.request("me/feed", parameters, "POST");
			
			Log.d("Tests", "got response: " + response);
			// Only null, "" and "false" count as failure. Any other response string is treated as
			// success and records "posted".
			if (response == null || response.equals("") || response.equals("false")) {
				Log.v("Error", "Blank response");
			} else {
				
				Log.v("afou pire sosto response kani kai pref storing", "afou pire sosto response kani kai pref storing");
				
				SharedPreferences prefs = ctx.getSharedPreferences(
						"fbprefs", Context.MODE_PRIVATE);
				// The key is built from bookTitle rather than book.getTitle(), so it matches the
				// key toPostOrNotToPost() reads from ReaderActivity.currentBook.
				String tmpString1 = bookTitle+"fbreadingpoststatus";
				
				SharedPreferences.Editor editor = prefs.edit();
								
				Log.v("pref storing to:","pref storing to:posted");
				Log.v("pref storing sto key:","pref storing sto key:"+tmpString1);
				editor.putString(tmpString1, "posted");
				editor.commit();
			
			}
		} catch (Exception e) {
			// Any exception from the requests is printed and swallowed. The flag stays unwritten,
			// so the "once" path will try again on the next call.
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Check first if you already have your credentials 
	 */
	public static  boolean fbCheckIfYouCanPostAndPost(String attachment,Activity ctx){
		// Returns true only when it hands off to facebook(). That does not mean the post
		// completed, because the dialog's outcome is only logged. No network gives the generic
		// failure message; a null or invalid session gives the login-needed message.
		boolean posted = false;
			if (Settings.isNetworkAvailable()) {
			
				Log.v("fbCheckIfYouCanPostAndPost","networkAvailable");
				// Unlike facebook(), a null currentFb is not fetched here but reported as needing
				// login.
				if(currentFb != null){
					
					Log.v("fbCheckIfYouCanPostAndPost","currentFbObjectNotNull");
					if(currentFb.isSessionValid()){
						Log.v("fbCheckIfYouCanPostAndPost","currentFbObject SessionValid");
						posted = true;
						facebook(attachment, ctx);
						
						} 
						else {
						DialogFactory.showInfo(ctx,
								ctx.getApplicationContext().getString(R.string.app_name),
								ctx.getApplicationContext().getString(R.string.fb_needs_login));
					}
				}
				else
				{
					DialogFactory.showInfo(ctx,
							ctx.getApplicationContext().getString(R.string.app_name),
							ctx.getApplicationContext().getString(R.string.fb_needs_login));
				}
			}
			else
			{
			DialogFactory.showInfo(ctx,
					ctx.getApplicationContext().getString(R.string.app_name),
					ctx.getApplicationContext().getString(R.string.fb_generic_failure));
			}
	
		return posted;
	}
	
		

}
