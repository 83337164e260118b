/*
 * Builds lesson packages on external storage in the player's own format and opens each one through
 * the library's home tab, then drives the PlayerActivity that starts, using Robolectric. A package
 * holds an SQLite lesson database with menu, content and exercise tables, an install.xml that
 * names that database, and an HTML media page. Every test calls lesson to write a package and open
 * to tap it and build the player from the intent that the tap produced. The helpers cover menu
 * taps, presses of the bottom button, typing, dragging and finding words, and each calls idle so
 * queued UI work runs before anything is asserted. Assertions also read PlayerActivity's static
 * fields currentPos, currentExercise and webView.
 */
package com.tallelor.android.edu.player;

import static com.tallelor.android.Screens.clickRow;
import static com.tallelor.android.Screens.enter;
import static com.tallelor.android.Screens.idle;
import static com.tallelor.android.Screens.latestMessage;
import static com.tallelor.android.Screens.take;
import static com.tallelor.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The textbook player as the library starts it: a .etb package (install.xml, the lesson database
 * named by lessonDB, media) built here from the code's own format, opened through PlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	// Depth-first menu positions of the lesson below.
	static final int INLINE = 1, ATTACHED = 2, TF = 4, MC = 5, FILL = 6, MATRIX = 7, DD = 8, MATCH = 9,
			ORDER = 10, MARK = 11, MARK_TEN = 12;

	/**
	 * Name and author come from install.xml's information block and are shown with a label prefix,
	 * as in Name:Plants.
	 */
	@Test
	public void openPackageShowsLessonInfo() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		assertEquals("Name:Plants", text(a, R.id.lessonName));
		assertEquals("Author:A. Teacher", text(a, R.id.lessonAuthor));
		assertEquals(View.VISIBLE, a.findViewById(R.id.infoLinear).getVisibility());
		// Unpacking keeps the package's top folder, so the database sits at Plants/plants.db
		// inside the unzip folder.
		assertTrue(new File(unzipFolder(), "Plants/plants.db").isFile());
	}

	@Test
	public void menuShowsTreeIndentedAndOpensItem() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		a.findViewById(R.id.menuBtn).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuDialogList);
		// Rows come out depth-first, with children indented by four spaces. Inline page comes
		// before Attached page because rows follow amorder (1 before 2), not amid (3 after 2).
		String[] expected = { "Chapter 1", "    Inline page", "    Attached page", "Exercises",
				"    True or false", "    Multiple choice", "    Fill the blanks", "    Matrix",
				"    Drag and drop", "    Match", "    Order", "    Mark the words", "    Mark ten words" };
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], list.getAdapter().getItem(i));
		tapRow(list, TF);
		// Choosing a row closes the menu dialog and shows the exercise's layout, titled with its
		// description.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tfmultLinear).getVisibility());
		assertEquals("Mark each sentence.", text(a, R.id.tf_mult_title));
	}

	@Test
	public void nextAndPreviousWrapAndSkipFolders() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		a.findViewById(R.id.prevBtn).performClick(); // from the first item to the last
		// Prev from INLINE (1) goes back past folder Chapter 1 at 0 and wraps to the last
		// position, 12.
		assertEquals(MARK_TEN, PlayerActivity.currentPos);
		assertEquals(View.VISIBLE, a.findViewById(R.id.markLinear).getVisibility());
		a.findViewById(R.id.nextBtn).performClick(); // wraps, skipping folder "Chapter 1"
		assertEquals(INLINE, PlayerActivity.currentPos);
		assertEquals(View.VISIBLE, a.findViewById(R.id.webviewLinear).getVisibility());
		a.findViewById(R.id.nextBtn).performClick();
		// Position 3 is folder Exercises, so this second next moves from ATTACHED (2) straight to
		// TF (4).
		a.findViewById(R.id.nextBtn).performClick(); // skips folder "Exercises"
		assertEquals(TF, PlayerActivity.currentPos);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tfmultLinear).getVisibility());
		a.findViewById(R.id.prevBtn).performClick();
		assertEquals(ATTACHED, PlayerActivity.currentPos);
	}

	@Test
	public void theoryPageShowsInlineHtml() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, INLINE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.webviewLinear).getVisibility());
		// Inline content reaches the WebView as data with its markup unchanged, and on theory
		// pages the bottom button reads Back.
		assertEquals("<p>Plants need light.<br />They make sugar.</p>",
				shadowOf(PlayerActivity.webView).getLastLoadDataWithBaseURL().data);
		assertEquals("Back", button(a).getText().toString());
	}

	@Test
	public void theoryPageShowsAttachedFile() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, ATTACHED);
		// The attached content resolves to a file: URL inside the unzipped lesson folder, and the
		// backslash path in the database ends up as media/page.html.
		Uri url = Uri.parse(shadowOf(PlayerActivity.webView).getLastLoadedUrl());
		assertEquals("file", url.getScheme());
		assertTrue(url.getPath(), url.getPath().endsWith("Plants/media/page.html"));
		assertTrue(new File(url.getPath()).isFile());
	}

	@Test
	public void trueFalseVerifyScoresAndClearResets() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, TF);
		ListView list = a.findViewById(R.id.tf_mult_list);
		// Each sentence takes three rows: the question, then True, then False. Row 1 is True for
		// the sun and row 5 is False for the moon, so both match and 2 of 2 score.
		tapRow(list, 1); // "The sun is a star." True
		tapRow(list, 5); // "The moon is a planet." False
		assertEquals("100.0%", verify(a));
		assertEquals("Clear", button(a).getText().toString());
		// The same button toggles. After Verify it reads Clear, and pressing it deselects every
		// answer.
		button(a).performClick();
		assertEquals("Verify", button(a).getText().toString());
		for (TextBookExerciseQuestion q : PlayerActivity.currentExercise.questions)
			for (TextBookExerciseAnswer ans : q.answers)
				assertFalse(ans.selected);
		// Row 2 picks False for the sun, which is wrong, so only 1 of 2 questions scores: 50.0%.
		tapRow(list, 2);
		tapRow(list, 5);
		assertEquals("50.0%", verify(a));
	}

	@Test
	public void multipleChoiceVerifyScores() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, MC);
		ListView list = a.findViewById(R.id.tf_mult_list);
		// Question row 0 is followed by Shark, Whale and Trout at rows 1 to 3. The second tap
		// replaces the first, so only Whale, the one true answer, is counted.
		tapRow(list, 1); // Shark
		tapRow(list, 2); // Whale: one answer per question
		assertEquals("100.0%", verify(a));
		button(a).performClick();
		tapRow(list, 3); // Trout
		assertEquals("0.0%", verify(a));
	}

	@Test
	public void fillBlanksVerifyScoresEachBlank() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, FILL);
		ListView list = a.findViewById(R.id.fill_list);
		// The check accepts Blue for the stored blue, as this 100% shows. Each of the two blanks
		// is worth half of the score.
		type(list.getChildAt(0).findViewById(R.id.fillAnswText), "Blue");
		type(list.getChildAt(1).findViewById(R.id.fillAnswText), "green");
		assertEquals("100.0%", verify(a));
		idle();
		// After idle, verified fields are coloured green when right and red when wrong. The colour
		// is read from a ColorDrawable background.
		assertEquals(Color.GREEN, background(list.getChildAt(1).findViewById(R.id.fillAnswText)));
		button(a).performClick();
		idle();
		type(list.getChildAt(0).findViewById(R.id.fillAnswText), "red");
		type(list.getChildAt(1).findViewById(R.id.fillAnswText), "green");
		assertEquals("50.0%", verify(a));
		idle();
		assertEquals(Color.RED, background(list.getChildAt(0).findViewById(R.id.fillAnswText)));
	}

	@Test
	public void matrixVerifyScoresEachCell() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, MATRIX);
		ViewGroup grid = a.findViewById(R.id.matrixGridView);
		// Child 1 shows group 4's name, Capital. With Language beside it, each row has three
		// cells, so cells 4 and 5 belong to France and 7 and 8 to Italy.
		assertEquals("Capital", ((TextView) grid.getChildAt(1).findViewById(R.id.matrixAnswText)).getText().toString());
		String[] cells = { "Paris", "French", "Rome", "Italian" };
		int[] at = { 4, 5, 7, 8 }; // row 0 is the header, column 0 the question
		for (int i = 0; i < at.length; i++)
			type(grid.getChildAt(at[i]).findViewById(R.id.matrixUserAnswerText), cells[i]);
		assertEquals("100.0%", verify(a));
		button(a).performClick();
		idle();
		cells[1] = "German";
		for (int i = 0; i < at.length; i++)
			type(grid.getChildAt(at[i]).findViewById(R.id.matrixUserAnswerText), cells[i]);
		// One of the four cells is wrong (German instead of French), so the score is 3/4 = 75.0%.
		assertEquals("75.0%", verify(a));
	}

	@Test
	public void dragAndDropVerifyScores() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, DD);
		// Both gapped sentences come from correct answer 911. Its two marked words are the gaps,
		// and the rows cat and dog at 2 and 3 are what gets dragged.
		ListView list = a.findViewById(R.id.DDList); // two gapped sentences, then "cat", "dog"
		drag(list, 2, 0);
		drag(list, 3, 1);
		// A dropped word fills its gap in brackets. A row's text runs up to the next gap, which is
		// why it ends in A with a trailing space.
		assertEquals("A [cat] says meow. A ", text(list.getChildAt(0), R.id.TextView01));
		assertEquals("100.0%", verify(a));
		button(a).performClick();
		idle();
		// Swapping the drops puts dog in the cat gap and cat in the dog gap, so neither matches:
		// 0.0%.
		drag(list, 3, 0);
		drag(list, 2, 1);
		assertEquals("0.0%", verify(a));
	}

	@Test
	public void matchVerifyScores() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, MATCH);
		ListView answers = a.findViewById(R.id.arrangableMatchList);
		// The answers start in correct-answer order, Italy then France. The relations pair Paris
		// with France (1002) and Rome with Italy (1001), so the untouched order scores nothing.
		assertEquals("0.0%", verify(a)); // Paris-Italy, Rome-France
		button(a).performClick();
		idle();
		// Moving row 0 onto row 1 swaps the two, giving France then Italy beside Paris then Rome.
		drag(answers, 0, 1);
		assertEquals("France", text(answers.getChildAt(0), R.id.TextView01));
		assertEquals("100.0%", verify(a));
	}

	@Test
	public void orderVerifyScores() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, ORDER);
		ListView list = a.findViewById(R.id.arrangableList);
		// The correct answers give each item's place: Plant the seed is 0 and Water it is 1. Rows
		// start in possible-answer order, with Water it first.
		drag(list, 0, 1);
		assertEquals("Plant the seed", text(list.getChildAt(0), R.id.TextView01));
		assertEquals("100.0%", verify(a));
		button(a).performClick();
		idle();
		// Clear puts the rows back in their starting order, which is wrong for both items.
		assertEquals("Water it", text(list.getChildAt(0), R.id.TextView01));
		assertEquals("0.0%", verify(a));
	}

	@Test
	public void markWordsVerifyScores() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		menu(a, MARK);
		// Entering the exercise builds its single question once; a second copy would change this
		// count.
		assertEquals(1, PlayerActivity.currentExercise.questions.size()); // not added twice
		word(a, "cat").performClick();
		word(a, "mat").performClick();
		word(a, "sat").performClick();
		word(a, "sat").performClick(); // unselected again, and still readable
		assertEquals(Color.TRANSPARENT, background(word(a, "sat")));
		// cat and mat are the marked words, so choosing exactly those scores 100.0%. Toggling sat
		// back off costs nothing.
		assertEquals("100.0%", verify(a));
		button(a).performClick();
		// After Clear the layout still holds the title view plus one view for each of the six
		// words of The cat sat on the mat.
		assertEquals(7, ((ViewGroup) a.findViewById(R.id.markLinear)).getChildCount()); // title + 6 words
		word(a, "sat").performClick();
		// Only the unmarked word sat is chosen, so nothing scores.
		assertEquals("0.0%", verify(a));
	}

	@Test
	public void closeRemovesUnzippedFolder() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		assertTrue(unzipFolder().isDirectory());
		a.findViewById(R.id.closeBtn).performClick();
		// Close deletes the whole unzip folder and then finishes the activity.
		assertFalse(unzipFolder().exists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void secondLessonUsesItsOwnDatabase() {
		// Two packages are opened in turn, each with its own database named in its own
		// install.xml. The inline text carries each title, which shows that the second player read
		// stars.db and not plants.db.
		File first = lesson("plants.etb", "Plants", "plants.db", "Plants", false);
		File second = lesson("stars.etb", "Stars", "stars.db", "Stars", false);
		open(first);
		PlayerActivity a = open(second);
		assertEquals("Name:Stars", text(a, R.id.lessonName));
		menu(a, INLINE);
		assertEquals("<p>Stars need light.<br />They make sugar.</p>",
				shadowOf(PlayerActivity.webView).getLastLoadDataWithBaseURL().data);
	}

	// Faults

	// The lesson's words also hold a literal '%' and '&', which stay text.
	@Test
	public void markWordsScoreIsNotCappedAtNineWords() {
		PlayerActivity a = open(lesson("plants.etb", "Plants", "plants.db", "Plants", false));
		// Each of the ten marked words must count, giving 10/10 = 100.0%.
		menu(a, MARK_TEN);
		for (String w : "one two three four five six seven eight nine ten".split(" "))
			word(a, w).performClick();
		assertEquals("100.0%", verify(a));
	}

	@Test
	public void packageWithFilesAtZipRootOpens() {
		// An empty folder argument writes every entry at the zip root, and the player must still
		// find install.xml and the media page.
		PlayerActivity a = open(lesson("root.etb", "", "root.db", "Roots", false));
		assertEquals("Name:Roots", text(a, R.id.lessonName));
		menu(a, ATTACHED);
		assertTrue(new File(Uri.parse(shadowOf(PlayerActivity.webView).getLastLoadedUrl()).getPath()).isFile());
	}

	@Test
	public void packageWithFolderEntriesOpens() {
		// The directory entries Dirs/ and Dirs/media/ come before the files, and opening must
		// still succeed.
		PlayerActivity a = open(lesson("dirs.etb", "Dirs", "dirs.db", "Dirs", true));
		assertEquals("Name:Dirs", text(a, R.id.lessonName));
		menu(a, INLINE);
		assertEquals("<p>Dirs need light.<br />They make sugar.</p>",
				shadowOf(PlayerActivity.webView).getLastLoadDataWithBaseURL().data);
	}

	// Taps the package in the library on the home tab and runs the player that starts.
	private static PlayerActivity open(File etb) {
		// These Settings fields are static and are set before the tabs are built, so the home list
		// is filled under these values.
		Settings.startedNormally = true; // as the start screen leaves it
		Settings.store = "";
		Settings.currentFolder = null;
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		HomeActivity home = (HomeActivity) tabs.getCurrentActivity();
		// The row is matched by its title, which is the package file name without .etb; for
		// plants.etb that is plants.
		clickRow(home.getListView(), R.id.title, etb.getName().replace(".etb", ""));
		// The tap only starts an intent. take picks out the one aimed at PlayerActivity, and
		// Robolectric builds and sets up the player with it.
		PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class,
				take(new ArrayList<Intent>(), PlayerActivity.class)).setup().get();
		// Runs the work queued during setup before callers start asserting.
		idle();
		return a;
	}

	private static File unzipFolder() {
		// This is where the player unpacks packages. The info and close tests check it.
		return new File(Environment.getExternalStorageDirectory(), "Digital Editions/ZipFolder");
	}

	private static void menu(PlayerActivity a, int position) {
		a.findViewById(R.id.menuBtn).performClick();
		// The dialog must exist before it can be read as the latest dialog, hence the idle.
		idle();
		tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.menuDialogList), position);
	}

	private static String verify(PlayerActivity a) {
		// While the bottom button reads Verify, pressing it scores the exercise. The score comes
		// back as the latest message, for example 50.0%.
		button(a).performClick();
		idle();
		return latestMessage();
	}

	private static Button button(PlayerActivity a) {
		// The player has a single bottom button, backBtn, which reads Back, Verify or Clear
		// depending on the page and its state.
		return a.findViewById(R.id.backBtn);
	}

	private static void tapRow(ListView list, int position) {
		// Selecting first scrolls the row into view so that a child view exists for it.
		list.setSelection(position);
		idle();
		// Children cover only the visible rows, so the adapter position minus the first visible
		// position gives the child index.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	// Types into an answer field and presses Enter, which stores the text.
	private static void type(EditText field, String value) {
		enter(field, value);
		idle();
	}

	// Drags a row by its grip (left edge) onto another row.
	private static void drag(ListView list, int from, int to) {
		// from and to are child indexes, which equal adapter positions only while the list is
		// scrolled to the top, and both rows must be laid out.
		View a = list.getChildAt(from), b = list.getChildAt(to);
		float y1 = a.getTop() + a.getHeight() / 2f, y2 = b.getTop() + b.getHeight() / 2f;
		// x = 2 lands on the grip at the left edge, and y is the vertical middle of each row.
		// Event times of 0, 10 and 20 ms keep the down, move and up order.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, y2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2, y2, 0));
		idle();
	}

	private static TextView word(PlayerActivity a, String word) {
		ViewGroup words = a.findViewById(R.id.markLinear);
		for (int i = 0; i < words.getChildCount(); i++) {
			View v = words.getChildAt(i);
			// The title view, markTextview, is skipped so that only word views match. The first
			// view with equal text is returned.
			if (v.getId() != R.id.markTextview && word.equals(((TextView) v).getText().toString()))
				return (TextView) v;
		}
		throw new AssertionError("no word " + word);
	}

	private static int background(View v) {
		// This works only for plain colour backgrounds. Any other drawable throws
		// ClassCastException, and a missing background throws NullPointerException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/**
	 * Writes <ext>/Digital Editions/<etbName>: install.xml, the lesson database and media/page.html
	 * in folder (or at the zip root when folder is ""), with folder entries first if asked.
	 */
	private static File lesson(String etbName, String folder, String db, String title, boolean folderEntries) {
		try {
			// The database is built in a temporary directory first and copied into the zip
			// afterwards.
			File stage = Files.createTempDirectory("etb").toFile();
			File dbFile = new File(stage, db);
			SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			// These are the table layouts the player reads. Every insert below uses VALUES without
			// column names, so column order matters.
			for (String t : new String[] {
					"app_menu(amid INTEGER, parentid INTEGER, amorder INTEGER, nodetype INTEGER, amlabel TEXT)",
					"app_content(contentid INTEGER, amid INTEGER, content_title TEXT, content_data TEXT)",
					"app_exercise(exid INTEGER, amid INTEGER, ex_descr TEXT, compid INTEGER, single_value TEXT, direction TEXT)",
					"app_ex_relation(amid INTEGER, exid INTEGER)",
					"app_ex_possible_answers(paid INTEGER, exid INTEGER, groupid INTEGER, answer_text TEXT)",
					"app_ex_correct_answers(caid INTEGER, exid INTEGER, groupid INTEGER, answer_text TEXT, label TEXT)",
					"app_ex_answer_relation(paid INTEGER, caid INTEGER)", "app_ex_groups(groupid INTEGER, groupname TEXT)" })
				d.execSQL("CREATE TABLE " + t);
			// Rows are {amid, parentid, amorder, nodetype, label}. Parent 0 marks the top level,
			// and nodetype 0 marks the folders that next and prev skip.
			Object[][] menu = { { 1, 0, 1, 0, "Chapter 1" }, { 2, 1, 2, 1, "Attached page" },
					{ 3, 1, 1, 1, "Inline page" }, { 4, 0, 2, 0, "Exercises" } };
			for (Object[] m : menu)
				d.execSQL("INSERT INTO app_menu VALUES (?,?,?,?,?)", m);
			String[] exercises = { "True or false", "Multiple choice", "Fill the blanks", "Matrix",
					"Drag and drop", "Match", "Order", "Mark the words", "Mark ten words" };
			// compid, paired by index with the exercises, selects each exercise's kind: 5
			// true/false, 12 multiple choice, 6 fill, 8 matrix, 10 drag and drop, 11 match, 17
			// order and 2 mark words.
			int[] compid = { 5, 12, 6, 8, 10, 11, 17, 2, 2 };
			String[] descr = { "Mark each sentence.", "Choose one.", "Fill in the colours.",
					"Fill in the table.", "Drag each animal.", "Match the cities.", "Put in order.",
					"Mark the nouns.", "Mark all ten." };
			for (int i = 0; i < exercises.length; i++) {
				// Exercise i gets amid, exid and relation ids all equal to 5 + i, under Exercises
				// (4). For example, i = 0 gives true/false the id 5, and i = 8 gives Mark ten
				// words the id 13; the answer rows below refer to these exids.
				d.execSQL("INSERT INTO app_menu VALUES (?,?,?,?,?)", new Object[] { 5 + i, 4, 1 + i, 2, exercises[i] });
				d.execSQL("INSERT INTO app_exercise VALUES (?,?,?,?,?,?)",
						new Object[] { 5 + i, 5 + i, descr[i], compid[i], "true", "ltr" });
				d.execSQL("INSERT INTO app_ex_relation VALUES (?,?)", new Object[] { 5 + i, 5 + i });
			}
			d.execSQL("INSERT INTO app_content VALUES (?,?,?,?)",
					new Object[] { 1, 3, "Inline", "<p>" + title + " need light.<br />They make sugar.</p>" });
			d.execSQL("INSERT INTO app_content VALUES (?,?,?,?)",
					new Object[] { 2, 2, "Attached", "Attach||media\\page.html" });
			// Group ids label the answers. Groups 1 and 2 are the true/false columns, 4 and 5 the
			// matrix columns, and 3 a single plain group.
			Object[][] groups = { { 1, "True" }, { 2, "False" }, { 3, "Answer" }, { 4, "Capital" }, { 5, "Language" } };
			for (Object[] g : groups)
				d.execSQL("INSERT INTO app_ex_groups VALUES (?,?)", g);
			// possible answers {paid, exid, text}, correct answers {caid, exid, group, text, label},
			// and which correct answers belong to which possible answer {paid, caid}
			Object[][] possible = { { 51, 5, "The sun is a star." }, { 52, 5, "The moon is a planet." },
					{ 61, 6, "Which is a mammal?" }, { 71, 7, "blue" }, { 72, 7, "green" },
					{ 81, 8, "France" }, { 82, 8, "Italy" }, { 91, 9, "cat" }, { 92, 9, "dog" },
					{ 101, 10, "Paris" }, { 102, 10, "Rome" }, { 111, 11, "Water it" }, { 112, 11, "Plant the seed" },
					{ 121, 12, "The $#$||cat$#$ sat on the $#$||mat$#$" },
					{ 131, 13, "$#$||one$#$ $#$||two$#$ $#$||three$#$ $#$||four$#$ $#$||five$#$ "
							+ "$#$||six$#$ $#$||seven$#$ $#$||eight$#$ $#$||nine$#$ $#$||ten$#$ (100% & more)" } };
			for (Object[] p : possible)
				d.execSQL("INSERT INTO app_ex_possible_answers VALUES (?,?,0,?)", p);
			// For example, sentence 51 relates to 511 (group True, value true) and 512 (group
			// False, value false), so True is its right answer. In the same way, 521 and 522 make
			// False right for sentence 52.
			Object[][] correct = { { 511, 5, 1, "true", null }, { 512, 5, 2, "false", null },
					{ 521, 5, 1, "false", null }, { 522, 5, 2, "true", null },
					{ 611, 6, 3, "false", "Shark" }, { 612, 6, 3, "true", "Whale" }, { 613, 6, 3, "false", "Trout" },
					{ 711, 7, 3, "The sky is $#$||blue$#$ & grass is $#$||green$#$.", null },
					{ 811, 8, 4, "Paris", null }, { 812, 8, 5, "French", null },
					{ 821, 8, 4, "Rome", null }, { 822, 8, 5, "Italian", null },
					{ 911, 9, 3, "A $#$||cat$#$ says meow. A $#$||dog$#$ says woof.", null },
					{ 1001, 10, 3, "Italy", null }, { 1002, 10, 3, "France", null },
					{ 1111, 11, 3, "1", null }, { 1121, 11, 3, "0", null } };
			for (Object[] c : correct)
				d.execSQL("INSERT INTO app_ex_correct_answers VALUES (?,?,?,?,?)", c);
			// Exercises 7, 9, 12 and 13 have no relation rows. Their words come from the markers
			// in the answer text itself.
			int[][] relation = { { 51, 511 }, { 51, 512 }, { 52, 521 }, { 52, 522 }, { 61, 611 }, { 61, 612 },
					{ 61, 613 }, { 81, 811 }, { 81, 812 }, { 82, 821 }, { 82, 822 }, { 101, 1002 },
					{ 102, 1001 }, { 111, 1111 }, { 112, 1121 } };
			for (int[] r : relation)
				d.execSQL("INSERT INTO app_ex_answer_relation VALUES (?,?)", new Object[] { r[0], r[1] });
			// The database is closed before its file is copied into the zip, so the copy is
			// complete.
			d.close();

			// install.xml names the database in LESSONDB and also names the media folder. The
			// player shows lessonName as the lesson's name.
			String install = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lesson><information>"
					+ "<lessonName>" + title + "</lessonName><lessonAuthor>A. Teacher</lessonAuthor>"
					+ "<lessonPublisher>School Press</lessonPublisher><lessonKeywords>biology</lessonKeywords>"
					+ "<lessonType>lesson</lessonType><lessonClass>5</lessonClass></information><connection>"
					+ "<LESSONDB>" + db + "</LESSONDB><lessonMedia>media</lessonMedia>"
					+ "<lessonVersion>1.0</lessonVersion></connection></lesson>";
			// With an empty folder every entry goes to the zip root, which
			// packageWithFilesAtZipRootOpens relies on.
			String prefix = folder.isEmpty() ? "" : folder + "/";
			// The package is written to the library folder on external storage, where the home tab
			// lists it. mkdirs creates that folder on first use.
			File etb = new File(Environment.getExternalStorageDirectory(), "Digital Editions/" + etbName);
			etb.getParentFile().mkdirs();
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(etb))) {
				if (folderEntries) {
					// Directory entries end in a slash and are written empty, before any file
					// entry.
					zip.putNextEntry(new ZipEntry(prefix));
					zip.putNextEntry(new ZipEntry(prefix + "media/"));
				}
				zip.putNextEntry(new ZipEntry(prefix + "install.xml"));
				zip.write(install.getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry(prefix + db));
				try (FileInputStream in = new FileInputStream(dbFile)) {
					// Copies the staged database bytes into the entry that is currently open.
					in.transferTo(zip);
				}
				zip.putNextEntry(new ZipEntry(prefix + "media/page.html"));
				zip.write("<html><body><p>Seeds grow.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			}
			return etb;
		} catch (Exception e) {
			// IO and SQL failures are rethrown as RuntimeException, so callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}
}
