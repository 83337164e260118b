/*
 * Drives the home tab's local library under Robolectric over real files in external storage's
 * Digital Editions folder. setUp resets the Settings and sort statics, and the helpers write small
 * EPUB, PDF and ACSM files whose modification times set their order. start then builds a new
 * HomeActivity over those files. Screens the home tab starts for a result are built from the
 * recorded request, driven through their buttons, and handed back with returnTo, which pauses and
 * resumes the home tab around the result. Links handed to the app are served by a loopback
 * HttpServer, and the files.org and meta.txt files kept beside the books are read back to check
 * what was saved.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.enter;
import static com.tallelor.android.Screens.press;
import static com.tallelor.android.Screens.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tallelor.android.activities.FolderActionsActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.RenameActivity;
import com.tallelor.android.activities.SortActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.MultiDownloadController;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.FileActivity;
import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The local library on the home tab, on books in <external storage>/Digital Editions. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	private File books;
	/**
	 * The controller of the latest HomeActivity, kept so returnTo can pause and resume it around a
	 * result.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() {
		// what the start screen leaves behind, and a library with no earlier choices
		Settings.startedNormally = true;
		Settings.user = "reader";
		Settings.store = "";
		Settings.currentFolder = null;
		Settings.viewModeSelected = null;
		Settings.lastBookTitle = Settings.lastBookFile = "";
		ThemeManager.SIMPLETHEME = true;
		// Sorting by date, newest first, means a book with a greater age argument is listed first;
		// for example beta at age 2 comes before alpha at age 1.
		DocumentsOrganization.sortField = DocumentsOrganization.SORT_FIELD.DATE;
		DocumentsOrganization.sortOrder = DocumentsOrganization.SORT_ORDER.DESC;
		books = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		books.mkdirs();
	}

	@After
	public void tearDown() {
		// the reader's wait dialog is kept for the next screen; it goes with this test's windows
		DialogFactory.dismissProgressDialog();
	}

	@Test
	public void listsBooksWithTitlesAndCoversAsListOrGridAndKeepsTheChoice() throws Exception {
		// By modification time, newest first: lesson at age 4, the Zeta book at age 3, beta.pdf at
		// age 2, Alpha at age 1 and Zeta guide at age 0.
		epub(books, "alpha.epub", "Alpha", 1);
		write("beta.pdf", PDF, 2);
		// an ACSM is listed with its own metadata when its book sits beside it; another book whose
		// name holds its title is listed too
		epub(books, "Zeta.EPUB", "Zeta", 3);
		acsm("zeta.acsm", "Zeta", 3);
		write("Zeta guide.pdf", PDF, 0);
		write("lesson.etb", "PK", 4);
		start();
		ListView list = home.getListView();
		List<String> shown = Arrays.asList("lesson", "Zeta", "beta.pdf", "Alpha, Ann", "Zeta guide.pdf");
		// Books with metadata are shown as title and creator, while the PDF and the guide are
		// shown by file name; Zeta.EPUB and its ACSM make a single Zeta row.
		assertEquals(shown, titles(list, R.id.title));
		// The Zeta row takes its author, Zed, from the ACSM rather than the EPUB's own creator.
		assertEquals("Zed", ((TextView) list.getChildAt(1).findViewById(R.id.author)).getText().toString());
		assertEquals("PDF", ((TextView) list.getChildAt(2).findViewById(R.id.booktype)).getText().toString());
		assertNotNull(cover(list, 2));
		assertEquals(Color.WHITE, cover(list, 3).getPixel(1, 1));

		// In grid mode the list view is hidden, and the grid shows the same titles in the same
		// order.
		home.findViewById(R.id.grid_list_btn).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(shown, titles(home.findViewById(R.id.grid_view), R.id.book_title));

		// the choice is saved: the next start opens the grid
		Settings.viewModeSelected = null;
		Settings.loadSettings(home);
		start();
		assertEquals(View.VISIBLE, home.findViewById(R.id.grid_view).getVisibility());
		assertEquals(View.GONE, home.getListView().getVisibility());
	}

	@Test
	public void searchShowsMatchingTitlesAndATapOpensTheBookShown() throws Exception {
		File alpha = epub(books, "alpha.epub", "Alpha", 1);
		epub(books, "beta.epub", "Beta", 2);
		start();
		enter(home.findViewById(R.id.search_field), "ALPHA");
		assertEquals(Arrays.asList("Alpha, Ann"), titles(home.getListView(), R.id.title));

		shadowOf(home.getListView()).performItemClick(0);
		assertEquals(alpha.getPath(), readerStarted());
	}

	@Test
	public void sortKeepsFieldAndOrderInFilesOrg() throws Exception {
		epub(books, "alpha.epub", "Alpha", "Quill", 1);
		epub(books, "beta.epub", "Beta", "Fenn", 2);
		start();
		// The default date order, newest first, puts Beta, at age 2, before Alpha.
		assertEquals(Arrays.asList("Beta, Fenn", "Alpha, Quill"), titles(home.getListView(), R.id.title));

		// These buttons give title ascending, which the saved tail of files.org confirms as TITLE
		// and ASC.
		sortBy(R.id.first_rd_btn, R.id.fourth_rd_btn);
		assertEquals(Arrays.asList("Alpha, Quill", "Beta, Fenn"), titles(home.getListView(), R.id.title));
		assertTrue(read(new File(books, "files.org")).endsWith("SORT_FIELD#;#TITLE\nSORT_ORDER#;#ASC\n"));

		// a book file's author comes from its own metadata
		sortBy(R.id.second_rd_btn, R.id.fourth_rd_btn);
		// By author ascending, Fenn comes before Quill, so Beta leads; the fifth button flips the
		// order and Alpha, by Quill, leads.
		assertEquals(Arrays.asList("Beta, Fenn", "Alpha, Quill"), titles(home.getListView(), R.id.title));
		sortBy(R.id.second_rd_btn, R.id.fifth_rd_btn);
		assertEquals(Arrays.asList("Alpha, Quill", "Beta, Fenn"), titles(home.getListView(), R.id.title));
	}

	/** Picks a field and an order on the sort screen, which returns to the home tab. */
	private void sortBy(int field, int order) {
		home.findViewById(R.id.sort_btn).performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The home tab starts the sort screen with request code 509.
		assertEquals(509, request.requestCode);
		SortActivity sort = Robolectric.buildActivity(SortActivity.class, request.intent).setup().get();
		sort.findViewById(field).performClick();
		sort.findViewById(order).performClick();
		sort.findViewById(R.id.done).performClick();
		returnTo(request, sort);
	}

	@Test
	public void booksGoIntoFoldersAndTrashAndComeBack() throws Exception {
		File alpha = epub(books, "alpha.epub", "Alpha", 1);
		File beta = epub(books, "beta.epub", "Beta", 2);
		start();

		// Alpha: add to a new folder
		FolderActionsActivity actions = actionsFor(1);
		actions.findViewById(R.id.folderaction).performClick();
		actions.findViewById(R.id.create).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Favourites");
		press(DialogInterface.BUTTON_POSITIVE);
		// Picking the new folder in the actions list puts Alpha into it; files.org then records
		// the book's path, the separator and the folder name.
		shadowOf(actions.getListView()).clickFirstItemContainingText("Favourites");
		returnTo(lastRequest, actions);
		assertTrue(read(new File(books, "files.org")).contains(alpha.getPath() + "#;#Favourites\n"));

		// Beta: move to trash
		actions = actionsFor(0);
		actions.findViewById(R.id.delete).performClick();
		returnTo(lastRequest, actions);
		// Moving Beta to the trash hides it from the main list.
		assertEquals(Arrays.asList("Alpha, Ann"), titles(home.getListView(), R.id.title));

		chooseFolder("Favourites");
		assertEquals("Favourites", ((TextView) home.findViewById(R.id.folder_btn)).getText().toString());
		assertEquals(Arrays.asList("Alpha, Ann"), titles(home.getListView(), R.id.title));

		// Null picks the trash, where only Beta is listed.
		chooseFolder(null);
		assertEquals(Arrays.asList("Beta, Ann"), titles(home.getListView(), R.id.title));
		actions = actionsFor(0);
		// In the trash, the folder action restores the book; the trash is left empty and the file
		// is still on disk.
		actions.findViewById(R.id.folderaction).performClick(); // restore
		returnTo(lastRequest, actions);
		assertEquals(0, home.getListView().getCount());
		assertTrue(beta.exists());
	}

	@Test
	public void aNewFolderWithNoBookYetIsStillThereAfterARestart() throws Exception {
		epub(books, "alpha.epub", "Alpha", 1);
		start();
		FolderActionsActivity actions = actionsFor(0);
		actions.findViewById(R.id.folderaction).performClick();
		actions.findViewById(R.id.create).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Later");
		press(DialogInterface.BUTTON_POSITIVE);

		// a new process reads files.org afresh
		ReflectionHelpers.setStaticField(DocumentsOrganization.class, "folders", null);
		assertTrue(DocumentsOrganization.getFolders().contains("Later"));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheFilesAndTheLastBookEntry() throws Exception {
		// a book listed through its ACSM, under the ACSM's title
		File zeta = epub(books, "Zeta.EPUB", "Zeta", 1);
		acsm("zeta.acsm", "Zeta", 1);
		start();
		// Opening the book makes it the last book, so the delete below must clear that entry too.
		shadowOf(home.getListView()).performItemClick(0); // read it: it becomes the last book
		readerStarted();
		// The EPUB is trashed by its path while the list shows it under the ACSM's title.
		DocumentsOrganization.moveToTrash(zeta.getPath());
		chooseFolder(null);

		FolderActionsActivity actions = actionsFor(0);
		actions.findViewById(R.id.delete).performClick();
		// The first press only asks for confirmation; the file stays until the positive button is
		// pressed.
		assertTrue(zeta.exists());
		press(DialogInterface.BUTTON_POSITIVE);

		assertFalse(zeta.exists());
		assertEquals("", Settings.lastBookFile);
		assertEquals(View.GONE, home.findViewById(R.id.last_section).getVisibility());
		assertEquals(0, home.getListView().getCount());
	}

	@Test
	public void renameShowsTheNewTitleAndKeepsItInMetaTxt() throws Exception {
		File alpha = epub(books, "alpha.epub", "Alpha", 1);
		start();
		FolderActionsActivity actions = actionsFor(0);
		actions.findViewById(R.id.RenameBtn).performClick();
		// The rename screen is started without a request code, so it is taken as a plain started
		// activity.
		RenameActivity rename = Robolectric.buildActivity(RenameActivity.class,
				shadowOf(actions).getNextStartedActivity()).setup().get();
		ListView rows = rename.getListView();
		// populateItems creates the row views, so getChildAt can reach the title fields.
		shadowOf(rows).populateItems();
		assertEquals("Alpha, Ann", ((TextView) rows.getChildAt(0).findViewById(R.id.oldTitle)).getText().toString());
		((EditText) rows.getChildAt(0).findViewById(R.id.newTitle)).setText("My Alpha");
		// This button saves the new titles and finishes the rename screen; cancel then closes the
		// actions screen, and the home tab reloads.
		rename.findViewById(R.id.order).performClick();
		assertTrue(rename.isFinishing());
		actions.findViewById(R.id.cancel).performClick();
		returnTo(lastRequest, actions);

		assertEquals(Arrays.asList("My Alpha"), titles(home.getListView(), R.id.title));
		// The new title is kept in meta.txt as the book's path, a bar and the title.
		assertTrue(read(new File(books, "meta.txt")).contains(alpha.getPath() + "|My Alpha\n"));
	}

	@Test
	public void importCopiesTheChosenFileIntoDigitalEditions() throws Exception {
		File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
		downloads.mkdirs();
		epub(downloads, "gamma.epub", "Gamma", 1);
		start();
		shadowOf(home).clickMenuItem(R.id.add);
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		FileActivity files = Robolectric.buildActivity(FileActivity.class, request.intent).setup().get();
		// The file picker shows paths: the first tap opens the Download folder and the second
		// picks the book, which finishes the picker.
		shadowOf(files.getListView()).performItemClick(rowEndingWith(files.getListView(), "/Download"));
		shadowOf(files.getListView()).performItemClick(rowEndingWith(files.getListView(), "/gamma.epub"));
		assertTrue(files.isFinishing());
		returnTo(request, files);

		// The chosen file is copied into Digital Editions and listed with its metadata.
		assertTrue(new File(books, "gamma.epub").exists());
		assertEquals(Arrays.asList("Gamma, Ann"), titles(home.getListView(), R.id.title));
	}

	@Test
	public void continueOpensTheLastBookAfterARestart() throws Exception {
		File alpha = epub(books, "alpha.epub", "Alpha", 1);
		epub(books, "beta.epub", "Beta", 2);
		start();
		// Row 1 is Alpha, since Beta is newer.
		shadowOf(home.getListView()).performItemClick(1);
		readerStarted();

		// next run: the settings come back from storage
		Settings.lastBookTitle = Settings.lastBookFile = "";
		Settings.loadSettings(home);
		start();
		assertEquals(View.VISIBLE, home.findViewById(R.id.last_section).getVisibility());
		assertEquals("Alpha, Ann", ((TextView) home.findViewById(R.id.last_title)).getText().toString());
		home.findViewById(R.id.openlast).performClick();
		assertEquals(alpha.getPath(), readerStarted());
	}

	@Test
	public void aBookLinkHandedToTheAppIsSavedAndListed() throws Exception {
		handLink("delta.epub", false);
		assertTrue(new File(books, "delta.epub").exists());
		assertEquals(Arrays.asList("Delta, Ann"), titles(HomeActivity.getInstance().getListView(), R.id.title));
	}

	@Test
	public void aBookFileHandedToTheAppIsCopiedAndListed() throws Exception {
		// A file handed to the app when the tabs start, placed outside Digital Editions.
		Settings.passedUri = Uri.fromFile(epub(Environment.getExternalStorageDirectory(), "kappa.epub", "Kappa", 1));
		Robolectric.buildActivity(TabControllerActivity.class).setup();
		// The main looper is idled so the work posted by the tab controller's start can run before
		// the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Kappa, Ann"), titles(HomeActivity.getInstance().getListView(), R.id.title));
	}

	@Test
	public void aLinkToABookAlreadyThereAsksFirstThenDownloadsItAgain() throws Exception {
		// as in a new process: the downloads have not looked up the library folder yet
		Field downloads = MultiDownloadController.class.getDeclaredField("singleton");
		downloads.setAccessible(true);
		downloads.set(null, null);
		File eta = epub(books, "eta.epub", "Eta", 1);
		// A second EPUB with the same file name but a different title, written in the storage
		// root, supplies the newer bytes to serve.
		byte[] newer = Files.readAllBytes(epub(Environment.getExternalStorageDirectory(), "eta.epub", "Eta 2", 1).toPath());
		HttpServer server = serve("/eta.epub", "application/epub+zip", newer);
		try {
			Settings.passedUri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/eta.epub");
			TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// Because eta.epub is already in the library, the app asks before downloading;
			// confirming replaces the file with the served bytes.
			assertEquals(tabs.getString(R.string.multidownload_alert), Screens.latestMessage());
			press(DialogInterface.BUTTON_POSITIVE);
		} finally {
			server.stop(0);
		}
		assertArrayEquals(newer, Files.readAllBytes(eta.toPath()));
	}

	@Test
	public void aFailedDownloadAgainClosesItsProgressAndSaysSo() throws Exception {
		Field downloads = MultiDownloadController.class.getDeclaredField("singleton");
		downloads.setAccessible(true);
		downloads.set(null, null);
		epub(books, "eta.epub", "Eta", 1);
		// A one-byte body that is not a valid book, and the server is stopped before the download
		// is confirmed, so the download fails.
		HttpServer server = serve("/eta.epub", "application/epub+zip", new byte[1]);
		Settings.passedUri = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/eta.epub");
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(tabs.getString(R.string.generic_librarybook_downloading_error), Screens.latestMessage());
		// No progress dialog may remain showing after the failure.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
	}

	@Test
	public void aRedirectedLinkIsFollowedAfterTheInfoTabLookedForItsManual() throws Exception {
		handLink("omega.epub", true);
		assertEquals(Arrays.asList("Omega, Ann"), titles(HomeActivity.getInstance().getListView(), R.id.title));
	}

	// ---- helpers ----

	private IntentForResult lastRequest;

	private void start() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
	}

	/**
	 * Serves the book (titled after its name) at /books/name, and a redirect to it at /go/name, then
	 * starts the tabs with a link to one of them as the start screen hands it on. The info tab's
	 * look-up of its manual comes first for the redirect.
	 */
	private void handLink(String name, boolean redirected) throws Exception {
		// The title is the file name up to its first dot, with its first letter in capitals; for
		// example delta.epub gives Delta.
		String title = Character.toUpperCase(name.charAt(0)) + name.substring(1, name.indexOf('.'));
		File book = epub(Environment.getExternalStorageDirectory(), name, title, 1);
		HttpServer server = serve("/books/" + name, "application/epub+zip", Files.readAllBytes(book.toPath()));
		// The redirect answers 302 with a Location header pointing to the book; a length of -1
		// sends no body.
		server.createContext("/go/", exchange -> {
			exchange.getResponseHeaders().set("Location", "/books/" + name);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			if (redirected) {
				// Looks up the info tab's manual address before the redirected link is handed on,
				// as the comment above describes.
				Downloader.exists(base + "/manual/en");
			}
			Settings.passedUri = Uri.parse(base + (redirected ? "/go/" : "/books/") + name);
			Robolectric.buildActivity(TabControllerActivity.class).setup();
			// The server stops only after the main looper has been idled, so the download runs
			// while it is still serving.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop(0);
		}
	}

	/** Taps the folder icon of the row at position and opens the actions screen it asks for. */
	private FolderActionsActivity actionsFor(int position) {
		ListView list = home.getListView();
		// Rows exist as child views only after populateItems, which getChildAt needs.
		shadowOf(list).populateItems();
		list.getChildAt(position).findViewById(R.id.folder).performClick();
		lastRequest = shadowOf(home).getNextStartedActivityForResult();
		// The home tab starts the actions screen for a row with request code 701.
		assertEquals(701, lastRequest.requestCode);
		return Robolectric.buildActivity(FolderActionsActivity.class, lastRequest.intent).setup().get();
	}

	/** The folder button: picks the named folder, or the trash for null. */
	private void chooseFolder(String folder) {
		home.findViewById(R.id.folder_btn).performClick();
		lastRequest = shadowOf(home).getNextStartedActivityForResult();
		FolderActionsActivity picker = Robolectric.buildActivity(FolderActionsActivity.class, lastRequest.intent)
				.setup().get();
		if (folder == null) {
			// The trash is picked with its own button, not from the list of folders.
			picker.findViewById(R.id.trashfolder).performClick();
		} else {
			shadowOf(picker.getListView()).clickFirstItemContainingText(folder);
		}
		returnTo(lastRequest, picker);
	}

	/** The child screen has finished: its result goes back and the home tab resumes. */
	private void returnTo(IntentForResult request, Activity child) {
		assertTrue(child.isFinishing());
		// Pausing before the result and resuming after it follows how a result reaches an activity
		// that returns to the front; the home tab's resume is where it redraws its list.
		controller.pause();
		shadowOf(home).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		controller.resume();
	}

	private String readerStarted() {
		// The next started intent is consumed, so each call checks a new start; it must be the
		// reader, sent the showfile command with the book's path as filename.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("showfile", intent.getStringExtra("command"));
		return intent.getStringExtra("filename");
	}

	/** A loopback server that answers GET path with body. */
	static HttpServer serve(String path, String type, byte[] body) throws IOException {
		// Port 0 binds a free loopback port, which callers read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// The content length is the body's exact size, so the whole body is written and the
			// exchange is closed.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static Bitmap cover(ListView list, int position) {
		// The cover must already be a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) ((ImageView) list.getChildAt(position).findViewById(R.id.icon)).getDrawable()).getBitmap();
	}

	private static int rowEndingWith(ListView list, String end) {
		for (int i = 0; i < list.getCount(); i++) {
			// The file picker's items are path strings; a missing one fails the test with the end
			// that was sought.
			if (((String) list.getItemAtPosition(i)).endsWith(end)) {
				return i;
			}
		}
		throw new AssertionError("no row " + end);
	}

	/** A small EPUB whose title and creator ("Ann") the renderer stand-in reads; age orders them. */
	static File epub(File dir, String name, String title, int age) throws IOException {
		return epub(dir, name, title, "Ann", age);
	}

	/** A small EPUB whose title and creator the renderer stand-in reads; age orders them. */
	public static File epub(File dir, String name, String title, String creator, int age) throws IOException {
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The entries are written in this order: mimetype, the container pointing at
			// content.opf, the package with the title and creator, and one chapter in the spine.
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
					+ "full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zip, "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
					+ "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title
					+ "</dc:title><dc:creator>" + creator + "</dc:creator></metadata><manifest><item id=\"c\" href=\"c.xhtml\" "
					+ "media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c\"/></spine></package>");
			put(zip, "c.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>" + title + " text.</p></body></html>");
		}
		// The modification time grows by one minute for each step of age; for example, age 3 adds
		// 180000 ms to the base time.
		file.setLastModified(1000000000000L + age * 60000L);
		return file;
	}

	/**
	 * A one-page PDF with a 200 by 200 media box.
	 */
	private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
			+ "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
			+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

	/** An ACSM for the book title by "Zed", listed when its book "title.EPUB" sits beside it. */
	private void acsm(String name, String title, int age) throws IOException {
		// Written into the library folder with the same modification time rule as the books, so
		// age places it in the date order.
		write(name, "<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><resourceItemInfo><metadata><dc:title>" + title
				+ "</dc:title><dc:creator>Zed</dc:creator><dc:format>application/epub+zip</dc:format></metadata>"
				+ "</resourceItemInfo></fulfillmentToken>", age);
	}

	/**
	 * Always writes into Digital Editions; age sets the modification time the same way epub does.
	 */
	private void write(String name, String content, int age) throws IOException {
		File file = new File(books, name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		file.setLastModified(1000000000000L + age * 60000L);
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		// Each entry is opened, filled with the UTF-8 bytes of the text and closed before the next
		// one starts.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
