/*
 * Static fields hold the app's settings and run-time state, shared by every screen. saveSettings
 * writes a fixed subset of them, plus two SocialSharing options, to the private "settings"
 * preferences, each under a key equal to its field name. loadSettings reads them back, using each
 * field's current value as the default, so a key never written leaves the field at its
 * initializer. Fields absent from both methods, such as ssoid, hubProtocolVersion, the run-time
 * flags and the configuration, last only as long as the process. The remaining helpers check
 * connectivity and match a file name against the books bundled in assets/books.
 */
package com.tallelor.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.tallelor.android.util.SocialSharing;

import java.io.IOException;

/**
 * The application's settings: the user's choices and accounts, kept in the "settings" preferences
 * by saveSettings/loadSettings, and the run-time flags and configuration shared by the screens.
 */
public class Settings {

	/**
	 * saveSettings and loadSettings both open the file by this name; renaming it leaves earlier
	 * stored values unread.
	 */
	private static final String PREFS = "settings";

	// Hub store account and server
	public static String user = "";
	public static String password = "";
	/**
	 * Neither saved nor loaded, so it is null at every process start until code sets it.
	 */
	public static String ssoid;
	public static String store = "";
	public static String base = "";
	/**
	 * Not persisted; it starts at 2 in each process.
	 */
	public static int hubProtocolVersion = 2;
	/** The web store's address; when set, the store tab shows it (WebStoreActivity) instead of the catalogue. */
	public static String webStoreUrl = "";
	public static String infoUrl = "";
	public static String manualUrl = "";
	/**
	 * Run-time only; it is not among the stored keys.
	 */
	public static boolean hubNeedsReload = false;

	// Reader cloud account and server
	public static String cloudUser;
	public static String cloudPassword;
	/**
	 * It is replaced by the stored value once loadSettings finds one under "cloudUrl".
	 */
	public static String cloudUrl = "http://www.readercloud.example/cloud-services/rs/client";
	/**
	 * Saved with putLong and read with getLong. It stays 0 until a value is stored.
	 */
	public static long manualTimestamp;
	public static long infoPdfTimestamp;

	// Adobe DRM accounts
	public static String adobeid = "";
	public static String adobepass = "";
	public static String vendorid = "";
	public static String vendorpass = "";
	public static String accountTypeSelected = "Adobe";
	public static String vendorMethodSelected = "";
	public static String vendorTitleSelected = "";
	/** The licence server's vendor (sign-in method) list that AdobeIdActivationActivity fetches; none is known. */
	public static String vendorListUrl = "";

	// Language
	public static final String[] language_code = { "en", "el" };
	public static final String[] language_name = { "English", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac" };
	/**
	 * Stored as the code string itself, not as an index, and it defaults to the first code.
	 */
	public static String locale = language_code[0];

	// Local library
	public static String currentFolder;
	public static String viewModeSelected;
	/**
	 * Three recent-book slots follow: unsuffixed, 1 and 2. Only the unsuffixed slot has an author.
	 */
	public static String lastBookTitle = "";
	public static String lastBookAuthor = "";
	public static String lastBookThumb = "";
	public static String lastBookFile = "";
	public static String lastBookTitle1 = "";
	public static String lastBookFile1 = "";
	public static String lastBookThumb1 = "";
	public static String lastBookTitle2 = "";
	public static String lastBookFile2 = "";
	public static String lastBookThumb2 = "";

	// Reader text formatting and page turning
	public static String selectedFont = "";
	public static String selectedLineSpacing = "";
	public static String selectedMarginsAdjustment = "";
	public static String selectedTextAlignment = "";
	/**
	 * Saved with putInt. Both colour fields start at 1 when nothing is stored.
	 */
	public static int selectedBckgColor = 1;
	public static int selectedTextColor = 1;
	public static String selectedUsePublFormat = "";
	public static String selectedhighlightColor = "def";
	public static boolean page_turn_normal = true;
	public static boolean page_number_display = true;
	public static boolean page_animation_active = true;
	public static boolean slideMode = false;
	/**
	 * Not persisted. The two final flags after it are compile-time constants that no setting
	 * changes.
	 */
	public static boolean READER_ALLOW_PINCH_IN_EPUB = true;
	public static final boolean DISABLE_PINCH_IN_EPUB_FOR_BIG_FILES = true;
	public static final boolean HAS_REFLOW_AS_DEFAULT = false;

	// Run-time flags
	public static Uri passedUri;
	public static Uri passedUriForDrmResumeDld;
	public static boolean comesFromExternalDrmBookDownloadingNoAdobe = false;
	public static boolean startedNormally = false;
	public static boolean showUpdateInfo = false;
	public static boolean IS_TABLET = false;
	public static Uri backgroundUri;
	public static boolean backgroundUriChanged = false;

	// Configuration
	public static String BOOK_URL_PREFIX = null;
	/**
	 * Both log paths are built once, when the class loads, from the external storage directory.
	 */
	public static String RMSDK_OUT_LOG = Environment.getExternalStorageDirectory() + "/rmsdk_out.log";
	public static String RMSDK_ERR_LOG = Environment.getExternalStorageDirectory() + "/rmsdk_err.log";
	public static String feedbackEmail = "feedback@bookstore.example";
	public static String feedbackSubject = "DigiBooks feedback";
	public static String rssUrl = "";
	public static String newsRss = "";

	/**
	 * Only the keys listed here survive a restart. A new field must be added both here and in
	 * loadSettings, under the same key and type.
	 */
	public static void saveSettings(Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		e.putString("user", user);
		e.putString("password", password);
		e.putString("store", store);
		e.putString("base", base);
		e.putString("webStoreUrl", webStoreUrl);
		e.putString("infoUrl", infoUrl);
		e.putString("manualUrl", manualUrl);
		e.putString("newsRss", newsRss);
		e.putString("rssUrl", rssUrl);
		e.putString("cloudUser", cloudUser);
		e.putString("cloudPassword", cloudPassword);
		e.putString("cloudUrl", cloudUrl);
		e.putLong("manualTimestamp", manualTimestamp);
		e.putLong("infoPdfTimestamp", infoPdfTimestamp);
		e.putString("adobeid", adobeid);
		e.putString("adobepass", adobepass);
		e.putString("vendorid", vendorid);
		e.putString("vendorpass", vendorpass);
		e.putString("accountTypeSelected", accountTypeSelected);
		e.putString("vendorMethodSelected", vendorMethodSelected);
		e.putString("vendorTitleSelected", vendorTitleSelected);
		e.putString("vendorListUrl", vendorListUrl);
		e.putString("locale", locale);
		e.putString("currentFolder", currentFolder);
		e.putString("viewModeSelected", viewModeSelected);
		e.putString("lastBookTitle", lastBookTitle);
		e.putString("lastBookAuthor", lastBookAuthor);
		e.putString("lastBookThumb", lastBookThumb);
		e.putString("lastBookFile", lastBookFile);
		e.putString("lastBookTitle1", lastBookTitle1);
		e.putString("lastBookFile1", lastBookFile1);
		e.putString("lastBookThumb1", lastBookThumb1);
		e.putString("lastBookTitle2", lastBookTitle2);
		e.putString("lastBookFile2", lastBookFile2);
		e.putString("lastBookThumb2", lastBookThumb2);
		e.putString("selectedFont", selectedFont);
		e.putString("selectedLineSpacing", selectedLineSpacing);
		e.putString("selectedMarginsAdjustment", selectedMarginsAdjustment);
		e.putString("selectedTextAlignment", selectedTextAlignment);
		e.putInt("selectedBckgColor", selectedBckgColor);
		e.putInt("selectedTextColor", selectedTextColor);
		e.putString("selectedUsePublFormat", selectedUsePublFormat);
		e.putString("selectedhighlightColor", selectedhighlightColor);
		e.putBoolean("page_turn_normal", page_turn_normal);
		e.putBoolean("page_number_display", page_number_display);
		e.putBoolean("page_animation_active", page_animation_active);
		e.putBoolean("slideMode", slideMode);
		// The two sharing options live in SocialSharing but are kept in this same file, so they
		// must be set before this method runs.
		e.putString("fbPostOptionSelected", SocialSharing.fbPostOptionSelected);
		e.putString("twitterOptionSelected", SocialSharing.twitterOptionSelected);
		// commit writes synchronously and returns whether the write succeeded; that result is
		// discarded here.
		e.commit();
	}

	/**
	 * Each getter's default is the field's current value, so a missing key leaves the field
	 * unchanged; on a fresh install, for example, selectedBckgColor stays 1. A key stored under a
	 * different type than it is read with makes the getter throw ClassCastException.
	 */
	public static void loadSettings(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		user = p.getString("user", user);
		password = p.getString("password", password);
		store = p.getString("store", store);
		base = p.getString("base", base);
		webStoreUrl = p.getString("webStoreUrl", webStoreUrl);
		infoUrl = p.getString("infoUrl", infoUrl);
		manualUrl = p.getString("manualUrl", manualUrl);
		newsRss = p.getString("newsRss", newsRss);
		rssUrl = p.getString("rssUrl", rssUrl);
		cloudUser = p.getString("cloudUser", cloudUser);
		cloudPassword = p.getString("cloudPassword", cloudPassword);
		cloudUrl = p.getString("cloudUrl", cloudUrl);
		manualTimestamp = p.getLong("manualTimestamp", manualTimestamp);
		infoPdfTimestamp = p.getLong("infoPdfTimestamp", infoPdfTimestamp);
		adobeid = p.getString("adobeid", adobeid);
		adobepass = p.getString("adobepass", adobepass);
		vendorid = p.getString("vendorid", vendorid);
		vendorpass = p.getString("vendorpass", vendorpass);
		accountTypeSelected = p.getString("accountTypeSelected", accountTypeSelected);
		vendorMethodSelected = p.getString("vendorMethodSelected", vendorMethodSelected);
		vendorTitleSelected = p.getString("vendorTitleSelected", vendorTitleSelected);
		vendorListUrl = p.getString("vendorListUrl", vendorListUrl);
		locale = p.getString("locale", locale);
		currentFolder = p.getString("currentFolder", currentFolder);
		viewModeSelected = p.getString("viewModeSelected", viewModeSelected);
		lastBookTitle = p.getString("lastBookTitle", lastBookTitle);
		lastBookAuthor = p.getString("lastBookAuthor", lastBookAuthor);
		lastBookThumb = p.getString("lastBookThumb", lastBookThumb);
		lastBookFile = p.getString("lastBookFile", lastBookFile);
		lastBookTitle1 = p.getString("lastBookTitle1", lastBookTitle1);
		lastBookFile1 = p.getString("lastBookFile1", lastBookFile1);
		lastBookThumb1 = p.getString("lastBookThumb1", lastBookThumb1);
		lastBookTitle2 = p.getString("lastBookTitle2", lastBookTitle2);
		lastBookFile2 = p.getString("lastBookFile2", lastBookFile2);
		lastBookThumb2 = p.getString("lastBookThumb2", lastBookThumb2);
		selectedFont = p.getString("selectedFont", selectedFont);
		selectedLineSpacing = p.getString("selectedLineSpacing", selectedLineSpacing);
		selectedMarginsAdjustment = p.getString("selectedMarginsAdjustment", selectedMarginsAdjustment);
		selectedTextAlignment = p.getString("selectedTextAlignment", selectedTextAlignment);
		selectedBckgColor = p.getInt("selectedBckgColor", selectedBckgColor);
		selectedTextColor = p.getInt("selectedTextColor", selectedTextColor);
		selectedUsePublFormat = p.getString("selectedUsePublFormat", selectedUsePublFormat);
		selectedhighlightColor = p.getString("selectedhighlightColor", selectedhighlightColor);
		page_turn_normal = p.getBoolean("page_turn_normal", page_turn_normal);
		page_number_display = p.getBoolean("page_number_display", page_number_display);
		page_animation_active = p.getBoolean("page_animation_active", page_animation_active);
		slideMode = p.getBoolean("slideMode", slideMode);
		// Read back under the same keys saveSettings used for the two sharing options.
		SocialSharing.fbPostOptionSelected = p.getString("fbPostOptionSelected", SocialSharing.fbPostOptionSelected);
		SocialSharing.twitterOptionSelected = p.getString("twitterOptionSelected", SocialSharing.twitterOptionSelected);
	}

	/** Whether any network is connected. */
	public static boolean isNetworkAvailable() {
		// Uses the application instance rather than a caller's context. No active network gives
		// null, which yields false.
		NetworkInfo info = connectivity(DigiBooksApplication.getInstance()).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether the Wi-Fi network is connected. */
	public static boolean isWiFiAvailable(Context context) {
		// getNetworkInfo returns null on devices without Wi-Fi, and that case yields false.
		NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The demo files are the books preloaded under assets/books. */
	public static boolean IS_DEMO_FILE(String filename) {
		// A null name is never a demo file.
		if (filename == null)
			return false;
		// Only the last path element is compared, so "/sdcard/books/x.epub" matches an asset named
		// "x.epub" under books. The match is exact and case-sensitive.
		String name = new java.io.File(filename).getName();
		try {
			for (String preloaded : DigiBooksApplication.getInstance().getAssets().list("books"))
				if (preloaded.equals(name))
					return true;
		} catch (IOException e) {
			// If the asset folder can't be read, the file counts as not a demo.
			return false;
		}
		return false;
	}

	/** The checkout page asks for the store account. */
	public static String getCheckoutUser() {
		// Returns the hub store user field as it stands.
		return user;
	}

	public static String getCheckoutPassword() {
		return password;
	}
}
