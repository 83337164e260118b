/*
 * Drives the app's Dropbox screens under Robolectric: DropboxAPI.folder points at a local folder,
 * and the "Digital Editions" folder on external storage is where downloads land. Each test links
 * Dropbox through the settings tab. It then either browses from the home tab's Dropbox button into
 * DBFilesListActivity, or uploads from a book's folder actions. It checks the files on disk and
 * the latest toast. newProcess clears the activities' static session, API and browse path and
 * reruns the application's onCreate, so setUp, tearDown and the restart test all begin from the
 * same static state.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.clickRow;
import static com.tallelor.android.Screens.idle;
import static com.tallelor.android.Screens.nextScreen;
import static com.tallelor.android.Screens.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.DBFilesListActivity;
import com.tallelor.android.activities.FolderActionsActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Dropbox: a local folder stands in for the user's Dropbox (DropboxAPI.folder). */
@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

	/**
	 * Root of the account's files; setUp creates Photos and Digibooks4All in it, so a fresh browse
	 * lists exactly those two folders.
	 */
	private File dropbox;
	/**
	 * Downloads are written here, and the upload tests put their books here.
	 */
	private File library;
	/**
	 * Set by browse; rows and open read and tap its list, so they need browse first.
	 */
	private DBFilesListActivity browser;

	@Before
	public void setUp() throws Exception {
		// Clears static state left by an earlier test before this test sets its own.
		newProcess();
		// the tasks run their background part at once; their results still go through the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These static fields are set before any activity is built, because the screens read them
		// as they start.
		Settings.startedNormally = true;
		Settings.store = "";
		Settings.currentFolder = null;
		ThemeManager.SIMPLETHEME = true;
		// Set before any screen exists, so every Dropbox call the app makes in this test reaches
		// this folder.
		dropbox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox-account");
		DropboxAPI.folder = dropbox;
		new File(dropbox, "Photos").mkdirs();
		new File(dropbox, "Digibooks4All").mkdirs();
		library = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		library.mkdirs();
	}

	@After
	public void tearDown() {
		// Cleared so the next test starts with no folder set; reset undoes the executor override
		// from setUp.
		DropboxAPI.folder = null;
		ShadowPausedAsyncTask.reset();
		newProcess();
	}

	@Test
	public void linkAndUnlinkInTheSettingsTabAreKeptAcrossARestart() {
		// After each newProcess the label still shows the last link state, although session and
		// mDBApi were nulled, so that state must come from saved storage.
		ApplicationSettingsActivity settings = settings();
		Button link = (Button) settings.findViewById(R.id.dropbox_btn);
		assertEquals("Link Dropbox", link.getText().toString());
		link.performClick();
		// the Dropbox sign-in page (approved by the stand-in) hands back to the settings
		tabsController.pause().resume();
		assertEquals("Unlink Dropbox", link.getText().toString());

		newProcess();
		link = (Button) settings().findViewById(R.id.dropbox_btn);
		assertEquals("Unlink Dropbox", link.getText().toString());
		// Unlinking needs no sign-in round trip; the label changes at once.
		link.performClick();
		assertEquals("Link Dropbox", link.getText().toString());

		newProcess();
		assertEquals("Link Dropbox", ((TextView) settings().findViewById(R.id.dropbox_btn)).getText().toString());
	}

	@Test
	public void browsesTheFoldersFromTheHomeTab() throws Exception {
		// One file in Digibooks4All, so opening that folder shows a single row.
		Files.write(new File(dropbox, "Digibooks4All/alpha.epub").toPath(), new byte[] { 1 });
		browse();
		// The root lists its folders in name order, and its back button is hidden.
		assertEquals(Arrays.asList("Digibooks4All", "Photos"), rows());
		assertEquals(android.view.View.INVISIBLE, DBFilesListActivity.bckBtn.getVisibility());

		open("Digibooks4All");
		assertEquals(Arrays.asList("alpha.epub"), rows());
		// bckBtn is static, so this is the back button of the browser built last.
		DBFilesListActivity.bckBtn.performClick();
		assertEquals(Arrays.asList("Digibooks4All", "Photos"), rows());
	}

	@Test
	public void downloadsABookIntoTheLibrary() throws Exception {
		// LibraryJobsTest.epub writes the book into the account; its bytes are kept for comparison
		// with the downloaded copy.
		byte[] book = Files.readAllBytes(LibraryJobsTest.epub(dropbox, "Digibooks4All/alpha.epub", "Alpha", 1).toPath());
		browse();
		open("Digibooks4All");
		open("alpha.epub");
		// buttonDLD starts the download; its background part already ran under the executor
		// override, and idle delivers the result.
		dialog().findViewById(R.id.buttonDLD).performClick();
		idle();

		// The copy keeps the file name and sits at the library's top level.
		assertArrayEquals(book, Files.readAllBytes(new File(library, "alpha.epub").toPath()));
		assertEquals("File successfully downloaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadsABookFromTheFolderActions() throws Exception {
		// actions() taps the first row of the home list, and this book is the only one in the
		// library.
		File alpha = LibraryJobsTest.epub(library, "alpha.epub", "Alpha", 1);
		link();
		FolderActionsActivity actions = actions();
		// DBBtn uploads into Digibooks4All, which setUp created.
		actions.findViewById(R.id.DBBtn).performClick();
		idle();

		assertArrayEquals(Files.readAllBytes(alpha.toPath()),
				Files.readAllBytes(new File(dropbox, "Digibooks4All/alpha.epub").toPath()));
		assertEquals("File successfully uploaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesAFile() throws Exception {
		// Two files, so after the delete one row must remain.
		Files.write(new File(dropbox, "Digibooks4All/alpha.epub").toPath(), new byte[] { 1 });
		Files.write(new File(dropbox, "Digibooks4All/beta.pdf").toPath(), new byte[] { 2 });
		browse();
		open("Digibooks4All");
		open("alpha.epub");
		dialog().findViewById(R.id.buttonDLT).performClick();
		idle();

		assertFalse(new File(dropbox, "Digibooks4All/alpha.epub").exists());
		// The listing reloads without the deleted file.
		assertEquals(Arrays.asList("beta.pdf"), rows());
		assertEquals("file successfully deleted!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadOfAFileGoneMeanwhileIsReportedAsFailedAndLeavesNoFile() throws Exception {
		Files.write(new File(dropbox, "Digibooks4All/alpha.epub").toPath(), new byte[] { 1 });
		browse();
		open("Digibooks4All");
		open("alpha.epub");
		// removed from another device while the dialog is open
		new File(dropbox, "Digibooks4All/alpha.epub").delete();
		// The dialog was built while the file existed, so only the download itself meets the
		// missing file.
		dialog().findViewById(R.id.buttonDLD).performClick();
		idle();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
		// A failed download leaves no partial file in the library.
		assertFalse(new File(library, "alpha.epub").exists());
	}

	@Test
	public void aDownloadDoesNotOverwriteTheLibrarysCopy() throws Exception {
		Files.write(new File(dropbox, "Digibooks4All/alpha.epub").toPath(), new byte[] { 1 });
		// A library copy with the same name but different bytes.
		Files.write(new File(library, "alpha.epub").toPath(), new byte[] { 7, 7 });
		browse();
		open("Digibooks4All");
		open("alpha.epub");
		dialog().findViewById(R.id.buttonDLD).performClick();
		idle();

		// The existing copy keeps its bytes.
		assertArrayEquals(new byte[] { 7, 7 }, Files.readAllBytes(new File(library, "alpha.epub").toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("download aborted"));
	}

	@Test
	public void anUploadOfAVanishedBookAndAFailedDeleteAreReportedAsFailed() throws Exception {
		File alpha = LibraryJobsTest.epub(library, "alpha.epub", "Alpha", 1);
		Files.write(new File(dropbox, "Digibooks4All/beta.pdf").toPath(), new byte[] { 2 });
		browse();
		open("Digibooks4All");
		open("beta.pdf");
		// The file goes after its dialog opened, so the delete itself fails.
		new File(dropbox, "Digibooks4All/beta.pdf").delete();
		dialog().findViewById(R.id.buttonDLT).performClick();
		idle();
		assertEquals("file could not be deleted!", ShadowToast.getTextOfLatestToast());

		FolderActionsActivity actions = actions();
		// The book goes after its actions screen is built, so it is the upload that finds it
		// missing.
		alpha.delete();
		actions.findViewById(R.id.DBBtn).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload failed"));
		assertFalse(new File(dropbox, "Digibooks4All/alpha.epub").exists());
	}

	@Test
	public void anEntryGoneMeanwhileIsReportedInsteadOfCrashing() throws Exception {
		browse();
		// Photos is empty, so the delete succeeds, while the listing still shows it.
		new File(dropbox, "Photos").delete();
		open("Photos");
		assertEquals("Dropbox could not open Photos", ShadowToast.getTextOfLatestToast());
		// The browser's static dialog must not be left showing for an entry that failed to open.
		assertFalse(DBFilesListActivity.mDialogActiv.isShowing());
	}

	// ---- helpers

	private ActivityController<TabControllerActivity> tabsController;

	/** Starts the tabs as the start screen does and opens the settings tab. */
	private ApplicationSettingsActivity settings() {
		// Builds a new tab controller on each call and keeps it in tabsController, which link and
		// home use afterwards.
		tabsController = Robolectric.buildActivity(TabControllerActivity.class).setup();
		tabsController.get().selectSettingsTab();
		return (ApplicationSettingsActivity) tabsController.get().getCurrentActivity();
	}

	/** Links Dropbox in the settings tab. */
	private void link() {
		settings().findViewById(R.id.dropbox_btn).performClick();
		// Pause then resume is the return from the sign-in page that completes the link.
		tabsController.pause().resume();
	}

	private HomeActivity home() {
		// Needs settings() or link() first, since those build tabsController.
		tabsController.get().selectHomeTab();
		return (HomeActivity) tabsController.get().getCurrentActivity();
	}

	/** Links Dropbox, then opens the browser from the home tab's Dropbox button. */
	private void browse() {
		link();
		HomeActivity home = home();
		home.findViewById(R.id.dropbox_btn).performClick();
		// nextScreen asserts that the started intent is for DBFilesListActivity, then builds that
		// screen.
		browser = nextScreen(home, DBFilesListActivity.class);
	}

	/** The folder button of the first book on the home tab opens its actions. */
	private FolderActionsActivity actions() {
		HomeActivity home = home();
		// populateItems lays out the rows so that getChildAt(0) exists.
		shadowOf(home.getListView()).populateItems();
		home.getListView().getChildAt(0).findViewById(R.id.folder).performClick();
		// The folder button starts the actions screen for a result; the screen is built from that
		// intent.
		return Robolectric.buildActivity(FolderActionsActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
	}

	private List<String> rows() {
		return titles(browser.findViewById(R.id.dblist), R.id.DBlist_file_name);
	}

	/** Taps the row named name: a folder opens, a file shows the download/delete dialog. */
	private void open(String name) {
		clickRow(browser.findViewById(R.id.dblist), R.id.DBlist_file_name, name);
		// Idles so that a file's dialog or a folder's new listing is ready before the next assert.
		idle();
	}

	private static Dialog dialog() {
		// The latest dialog shown by any screen, so open must have just shown the file dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** The app's static state as a new process has it; the application starts again. */
	static void newProcess() {
		// Nulled so that no linked session carries over; onCreate then repeats the application's
		// start-up.
		ApplicationSettingsActivity.session = null;
		ApplicationSettingsActivity.mDBApi = null;
		// Emptied so browsing starts again at the root.
		DBFilesListActivity.stack.clear();
		DBFilesListActivity.currentPath = null;
		RuntimeEnvironment.getApplication().onCreate();
	}
}
