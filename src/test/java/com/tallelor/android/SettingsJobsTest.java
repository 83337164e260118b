package com.tallelor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.tallelor.android.activities.AboutActivity;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.HelpWizardActivity;
import com.tallelor.android.activities.SelectLanguageActivity;
import com.tallelor.android.activities.SortActivity;
import com.tallelor.android.activities.ThemeActivity;
import com.tallelor.rrsheth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings tab and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private ApplicationSettingsActivity settings;

	@Before
	public void setUp() {
		Settings.user = "reader";
		ThemeManager.SIMPLETHEME = true;
		ThemeManager.SPECIALTHEME = false;
		settings = Robolectric.setupActivity(ApplicationSettingsActivity.class);
	}

	@After
	public void tearDown() {
		Settings.locale = Settings.language_code[0];
		ThemeManager.SIMPLETHEME = true;
		ThemeManager.SPECIALTHEME = false;
	}

	@Test
	public void languageChoiceBecomesTheSavedLocale() {
		SelectLanguageActivity language = open(R.id.language, SelectLanguageActivity.class);
		((Spinner) language.findViewById(R.id.language)).setSelection(1);
		language.findViewById(R.id.done).performClick();
		assertTrue(language.isFinishing());

		Settings.locale = null;
		Settings.loadSettings(settings);
		assertEquals("el", Settings.locale);
	}

	@Test
	public void themeChoiceIsStoredAndUsedByTheScreensBuiltAfterIt() {
		assertNull(background(Robolectric.setupActivity(SortActivity.class)));
		ThemeActivity theme = open(R.id.theme, ThemeActivity.class);
		ListView rows = theme.getListView();
		shadowOf(rows).populateItems();
		assertTrue(((RadioButton) rows.getChildAt(0)).isChecked());
		rows.getChildAt(1).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(theme.isFinishing());

		// the next start reads the stored choice
		ThemeManager.SPECIALTHEME = false;
		ThemeManager.initThemeBools(theme);
		assertTrue(ThemeManager.SPECIALTHEME);
		assertNotNull(background(Robolectric.setupActivity(SortActivity.class)));
	}

	@Test
	public void helpWizardShowsItsFiveScreensInTurn() {
		HelpWizardActivity wizard = open(R.id.helpwizard, HelpWizardActivity.class);
		ImageView screen = wizard.findViewById(R.id.screenimage);
		int[] screens = { R.drawable.wizard_3a, R.drawable.wizard_3b, R.drawable.wizard_3c, R.drawable.wizard_3d,
				R.drawable.wizard_3e };
		for (int expected : screens) {
			assertEquals(expected, shadowOf(((BitmapDrawable) screen.getDrawable()).getBitmap()).getCreatedFromResId());
			assertFalse(wizard.isFinishing());
			wizard.findViewById(R.id.next).performClick();
		}
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutActivity about = open(R.id.about, AboutActivity.class);
		WebView page = about.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("DigiBooks 1.0"));
		about.findViewById(R.id.backToApp).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackOffersAnEmailToTheFeedbackAddress() {
		settings.findViewById(R.id.feedback).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { Settings.feedbackEmail }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Settings.feedbackSubject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Taps a settings button and builds the screen it starts. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		settings.findViewById(button).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Object background(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
