/*
 * Runs the reading app's screens end to end under Robolectric: each test copies a bundled sample
 * book into a folder on external storage, opens the reader or another screen from a built intent,
 * and acts on it through clicks, touches, slider moves and dialog picks. Robolectric only records
 * the activities a screen starts, so the helpers build each next screen from the intent its caller
 * started, and hand a finished reader's result back with receiveResult. Outcomes are read from the
 * page label, the rendered page bitmap's pixels, dialog lists and the files saved beside the book
 * (.bmk, .nts, .hl2, .bck). Settings fields and the controller field are static and shared by
 * every test, so defaults() resets the settings before and after each test.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.centerTap;
import static com.tallelor.android.Screens.click;
import static com.tallelor.android.Screens.select;
import static com.tallelor.android.Screens.settle;
import static com.tallelor.android.Screens.text;
import static com.tallelor.android.Screens.touch;
import static com.tallelor.android.Screens.wordCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tallelor.android.activities.AdobeIdActivationActivity;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.SplashScreenActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.activities.TextFormattingActivity;
import com.tallelor.android.activities.ViewSettingsActivity;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReaderTextFormattingOptions;
import gr.alverix.android.reader.ReadingInfo;
import gr.alverix.android.reader.pagecurl.PageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.LicenceServer;

/**
 * The reader as the library opens it ("showfile" with the book's path), on a small EPUB
 * (stubs/data/books/sample.epub: three chapters, a table of contents, an internal and a web link)
 * and PDF (sample.pdf: three pages, an outline, a web link),
 * with the renderer stand-in (stubs/host/stubs/NativeCallsShadow), and the Adobe screens (whose
 * vendor list comes from the licence server stand-in, stubs/host/stubs/LicenceServer).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	/**
	 * Folder the books are copied into; the reader writes its files for a book next to it, named
	 * as the book's path plus an extension.
	 */
	private File dir;

	@Before
	public void setUp() {
		// mkdirs returns false when the folder already exists, which is not an error here.
		dir = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		dir.mkdirs();
		// Calling defaults() here as well as after each test means a test never starts from static
		// settings left behind by a run that failed before its @After.
		defaults();
	}

	/** The reader's settings as a new install has them; put back for the tests that follow too. */
	@After
	public void defaults() {
		// Each field is static on Settings, so without this reset one test's choices (reversed
		// turning, slide mode, a colour or font) would reach the next test's reader.
		Settings.page_turn_normal = true;
		Settings.slideMode = false;
		Settings.page_animation_active = true;
		Settings.selectedhighlightColor = "def";
		Settings.selectedUsePublFormat = Settings.selectedFont = Settings.selectedTextAlignment = "";
		Settings.selectedLineSpacing = Settings.selectedMarginsAdjustment = "";
		Settings.selectedBckgColor = Settings.selectedTextColor = 1;
		Settings.startedNormally = false;
		Settings.accountTypeSelected = "Adobe";
		Settings.adobeid = Settings.adobepass = Settings.vendorid = Settings.vendorpass = Settings.vendorListUrl = "";
		Settings.passedUriForDrmResumeDld = null;
	}

	// ---- reading ----

	@Test
	public void tappingABookOnTheHomeTabShowsItsFirstPageAndCount() throws Exception {
		// The returned file is not needed; the home tab is expected to list the copied book as its
		// first row.
		book("sample.epub");
		Settings.startedNormally = true; // as the start screen leaves it
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		View row = home.getListView().getChildAt(0);
		Bitmap cover = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
		// The middle pixel of the row's icon must be the cover colour, so the cover was read from
		// the book rather than a placeholder icon.
		assertEquals("the book's cover picture", 0xff285aa0, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
		assertEquals("The Lighthouse Keeper, Anna Marsh", ((TextView) row.findViewById(R.id.title)).getText().toString());
		shadowOf(home.getListView()).performItemClick(0);
		ReaderActivity r = reader(shadowOf(home).getNextStartedActivity());
		assertEquals("The Lighthouse Keeper, Anna Marsh", text(r, R.id.booktitle));
		// The label has the form current/total; three chapters lay out into more than three screen
		// pages.
		assertEquals("1/" + pages(r), text(r, R.id.page));
		assertTrue(pages(r) > 3);
		assertTrue("text is drawn", darkPixels(page(r)) > 200);
		// A pixel near the top-left corner lies in the margin, which must stay the default white.
		assertEquals(0xffffffff, page(r).getPixel(2, 2));
	}

	/**
	 * Previous on page 1 stays put, and n + 2 presses of next from page 1 overshoot the last page
	 * by three, so both edges are tested; no dialog may appear at either edge.
	 */
	@Test
	public void nextAndPreviousTurnOnePageAndStopAtTheEdges() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		int n = pages(r);
		click(r, R.id.previous);
		assertEquals("1/" + n, text(r, R.id.page));
		click(r, R.id.next);
		assertEquals("2/" + n, text(r, R.id.page));
		click(r, R.id.previous);
		assertEquals("1/" + n, text(r, R.id.page));
		for (int i = 0; i < n + 2; i++)
			click(r, R.id.next);
		assertEquals(n + "/" + n, text(r, R.id.page));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void draggingThePageCornerCurlsItOver() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		PageView v = r.getPageView();
		// A snapshot is taken so the page after the turn is compared with a separate bitmap.
		Bitmap before = copy(page(r));
		// Down 5 pixels in from the right edge near the bottom, drag to the middle, release at a
		// third of the width: a full corner curl that should land on page 2.
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() - 5, v.getHeight() - 40);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() / 2, v.getHeight() - 60);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 3, v.getHeight() - 60);
		settle();
		assertEquals("2/" + pages(r), text(r, R.id.page));
		assertFalse(before.sameAs(page(r)));
		// A tap 5 pixels from the left edge, with no drag, turns back one page.
		touch(v, MotionEvent.ACTION_DOWN, 5, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_UP, 5, v.getHeight() / 2);
		settle();
		assertEquals("1/" + pages(r), text(r, R.id.page));
	}

	/**
	 * With slide mode on, a 40-pixel swipe to the left from the centre is enough to turn to the
	 * next page.
	 */
	@Test
	public void swipingInSlideModeTurnsThePage() throws Exception {
		Settings.slideMode = true;
		ReaderActivity r = open(book("sample.epub"));
		PageView v = r.getPageView();
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() / 2 - 40, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2 - 40, v.getHeight() / 2);
		settle();
		assertEquals("2/" + pages(r), text(r, R.id.page));
	}

	@Test
	public void theSliderGoesToAPage() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		// Slider progress counts from zero, so progress 3 shows page 4.
		slide((SeekBar) r.findViewById(R.id.pages), 3);
		assertEquals("4/" + pages(r), text(r, R.id.page));
	}

	@Test
	public void bookmarksAreKeptInTheBmkFileAndListed() throws Exception {
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		click(r, R.id.next);
		// The renderer's position string for page 2 must open the saved bookmark line.
		String position = NativeCalls.getNativeCalls().getCurrentPageBookmark();
		click(r, R.id.bookmark);
		// One line per bookmark: position, then the page label 2 after the _FLAG_START_ marker,
		// ended by a semicolon and a newline.
		assertEquals(position + ";_FLAG_START_2;\n", read(new File(book + ".bmk")));
		click(r, R.id.previous);
		click(r, R.id.info_btn);
		click(r, R.id.bookmarks);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The bookmarks dialog lists each bookmark by its page label.
		assertEquals("2", list.getListView().getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		assertEquals("2/" + pages(r), text(r, R.id.page));
		// Pressing bookmark again on a bookmarked page removes it, leaving the .bmk file empty.
		click(r, R.id.bookmark);
		assertEquals("", read(new File(book + ".bmk")));
	}

	@Test
	public void aNoteIsSavedWhenTheEditorClosesAndListed() throws Exception {
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		click(r, R.id.next);
		click(r, R.id.note_button_btn);
		((EditText) r.findViewById(R.id.note_editor)).setText("Check the tide");
		// Tapping the centre closes the note editor, and closing is what writes the note to the
		// .nts file.
		centerTap(r);
		assertTrue(read(new File(book + ".nts")).contains(";_FLAG_START_Check the tide;"));
		// The note marker must be visible on the page that now has a note.
		assertEquals(View.VISIBLE, r.findViewById(R.id.note).getVisibility());
		click(r, R.id.previous);
		click(r, R.id.info_btn);
		click(r, R.id.notes);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check the tide", list.getListView().getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		assertEquals("2/" + pages(r), text(r, R.id.page));
	}

	/**
	 * Item 1 of the selection menu opens the colour list; the radio button of row 2 is touched to
	 * pick it, and a centre tap closes the list; item 0 of the menu then highlights the words
	 * selected again, and the digit after the ###$###& marker in the saved line is that row
	 * number, 2.
	 */
	@Test
	public void selectedTextIsHighlightedInTheChosenColourAndRemoved() throws Exception {
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		select(r, 3, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
		View green = colours.getListView().getAdapter().getView(2, null, colours.getListView());
		touch(green.findViewById(R.id.colorRadioBtn), MotionEvent.ACTION_DOWN, 1, 1);
		centerTap(r);
		// select returns the selected words; words 3 to 5 give three words joined by single spaces
		// in the saved line and in the list row.
		String[] words = select(r, 3, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String saved = read(new File(book + ".hl2"));
		assertTrue(saved, saved.contains(";_FLAG_START_###$###&2" + words[0] + " " + words[1] + " " + words[2] + ";"));
		// Only exact ARGB matches are counted, so the highlight fill must be drawn in that exact
		// colour on over 100 pixels.
		assertTrue("drawn in green", count(page(r), 0xff90f090) > 100);

		click(r, R.id.info_btn);
		click(r, R.id.highlights_btn);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		View row = list.getListView().getAdapter().getView(0, null, list.getListView());
		assertEquals(words[0] + " " + words[1] + " " + words[2], ((TextView) row.findViewById(R.id.highlightTitle)).getText().toString());

		// Double-tapping a word inside the highlight opens a menu whose first item removes it,
		// which must also empty the .hl2 file and clear the fill from the page.
		doubleTap(r, wordCenter(4));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.getString(R.string.highlight_remove), menu.getListView().getAdapter().getItem(0));
		shadowOf(menu).clickOnItem(0);
		assertEquals("", read(new File(book + ".hl2")));
		assertEquals(0, count(page(r), 0xff90f090));
	}

	/**
	 * Item 2 of the selection menu highlights with a note; a second, note-less highlight on page 2
	 * is made with item 0; the highlights list must hold only the note-less one, and the notes
	 * list the note.
	 */
	@Test
	public void aHighlightWithANoteIsListedWithTheNotesAndTheOtherWithTheHighlights() throws Exception {
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		select(r, 3, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) r.findViewById(R.id.highlight_editor)).setText("Who keeps it?");
		centerTap(r);
		assertTrue(read(new File(book + ".hl2")).contains(";_FLAG_START_Who keeps it?;"));
		click(r, R.id.next);
		select(r, 3, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(r, R.id.previous);
		click(r, R.id.info_btn);
		click(r, R.id.highlights_btn);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, list.getListView().getAdapter().getCount());
		// Picking the only highlight jumps to page 2, where the note-less highlight was made.
		shadowOf(list).clickOnItem(0);
		assertEquals("2/" + pages(r), text(r, R.id.page));
		click(r, R.id.info_btn);
		click(r, R.id.notes);
		assertEquals("Who keeps it?", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
	}

	/**
	 * The table of contents has three entries; picking entry 2 must put the text starting with
	 * that chapter's title at the first word of the page.
	 */
	@Test
	public void theTableOfContentsJumpsToAChapter() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		click(r, R.id.info_btn);
		click(r, R.id.toc);
		AlertDialog toc = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, toc.getListView().getAdapter().getCount());
		assertEquals("2. The Storm", toc.getListView().getAdapter().getItem(2));
		shadowOf(toc).clickOnItem(2);
		assertTrue(NativeCalls.getNativeCalls().getTextAfter(wordCenter(0)[0], wordCenter(0)[1]).startsWith("The Storm"));
	}

	/**
	 * A HashMap gives no key order; twelve entries make the difference visible, because in plain
	 * string order "10. Chapter" and "11. Chapter" sort before "2. Chapter", while getToC must
	 * return them in numeric order, index 11 holding "11. Chapter".
	 */
	@Test
	public void aLongTableOfContentsKeepsTheBooksOrder() {
		java.util.Map<String, String> toc = new java.util.HashMap<String, String>();
		for (int i = 0; i < 12; i++)
			toc.put(i + ". Chapter", "pos" + i);
		ReadingInfo info = new ReadingInfo();
		info.setToC(toc);
		assertEquals("2. Chapter", info.getToC()[2]);
		assertEquals("11. Chapter", info.getToC()[11]);
	}

	@Test
	public void searchFindsForwardAndBackAndSaysWhenNotFound() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		click(r, R.id.search_btn);
		assertEquals(View.VISIBLE, r.findViewById(R.id.searchbar).getVisibility());
		((EditText) r.findViewById(R.id.searchfield)).setText("lighthouse");
		click(r, R.id.searchbtn);
		// The page of the first hit is kept to check the backward search against it.
		int first = shown(r);
		// The hit is marked with an exact fill colour, counted on more than 50 pixels.
		assertTrue("the hit is marked", count(page(r), 0xff80c0ff) > 50);
		// After the first search the search button turns into Next and the done button into
		// Previous.
		assertEquals(r.getString(R.string.next), text(r, R.id.searchbtn));
		click(r, R.id.searchbtn);
		assertTrue(shown(r) > first);
		assertEquals(r.getString(R.string.previous), text(r, R.id.searchdone));
		click(r, R.id.searchdone);
		assertEquals(first, shown(r));
		((EditText) r.findViewById(R.id.searchfield)).setText("zeppelin");
		click(r, R.id.searchbtn);
		// A word not in the book leaves the page unchanged and shows a dialog whose message
		// contains the not-found text.
		assertEquals(first, shown(r));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(r.getString(R.string.search_not_found)));
	}

	@Test
	public void doubleTappingALinkFollowsIt() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		// Scans the words of each page, turning a page when needed, until both a web link and an
		// internal link are found; an internal link only counts if its word centre lies between x
		// 60 and 240.
		int[] internal = null, web = null;
		while (internal == null || web == null) {
			for (int i = 0; internal == null || web == null; i++) {
				int[] at = wordCenter(i);
				// wordCenter returns null past the last word of the page, which ends the scan of
				// this page.
				if (at == null)
					break;
				String link = NativeCalls.getNativeCalls().getLink(at[0], at[1]);
				if (link != null && link.startsWith("http") && web == null)
					web = at;
				else if (link != null && internal == null && at[0] > 60 && at[0] < 240)
					internal = at;
			}
			if (internal == null || web == null)
				click(r, R.id.next);
		}
		String page = text(r, R.id.page);
		doubleTap(r, web);
		// Following a web link starts an activity whose data is the link's address.
		Intent browser = shadowOf(r).getNextStartedActivity();
		assertEquals("http://tides.example/harbour", browser.getDataString());
		doubleTap(r, internal);
		// Following the internal link must move to a new page whose first text contains the linked
		// passage.
		assertNotEquals(page, text(r, R.id.page));
		assertTrue(NativeCalls.getNativeCalls().getTextAfter(wordCenter(0)[0], wordCenter(0)[1]).contains("That night"));
	}

	@Test
	public void aPdfShowsItsPagesAndOutline() throws Exception {
		// The PDF's three pages are shown one per screen, so the label reads 1/3 with no reflow.
		ReaderActivity r = open(book("sample.pdf"));
		assertEquals("1/3", text(r, R.id.page));
		assertTrue("the page is drawn", darkPixels(page(r)) > 200);
		click(r, R.id.next);
		assertEquals("2/3", text(r, R.id.page));
		click(r, R.id.info_btn);
		click(r, R.id.toc);
		AlertDialog toc = ShadowAlertDialog.getLatestAlertDialog();
		// Outline entries are listed with the same numbered titles as EPUB chapters; entry 2 is on
		// page 3.
		assertEquals("2. Entry three", toc.getListView().getAdapter().getItem(2));
		shadowOf(toc).clickOnItem(2);
		assertEquals("3/3", text(r, R.id.page));
	}

	@Test
	public void reflowLaysAPdfsTextOutToTheScreen() throws Exception {
		ReaderActivity r = open(book("sample.pdf"));
		Bitmap fixed = copy(page(r));
		ViewSettingsActivity v = viewSettings(r);
		// The PDF options block must be visible for a PDF book.
		assertEquals(View.VISIBLE, v.findViewById(R.id.pdf_options).getVisibility());
		click(v, R.id.reflow);
		assertTrue(r.getReadingInfo().isInPdfReflowMode());
		assertFalse(fixed.sameAs(page(r)));
		assertEquals("1/3", text(r, R.id.page));
		// With reflow a PDF page can span several screens, so next is pressed up to ten times
		// until the label reaches 3/3; the label keeps counting PDF pages.
		for (int screens = 0; screens < 10 && !text(r, R.id.page).equals("3/3"); screens++)
			click(r, R.id.next);
		assertEquals("3/3", text(r, R.id.page));
	}

	// ---- view settings ----

	@Test
	public void zoomingInLaysTheBookOutInMorePages() throws Exception {
		// Zooming in relays the book into more pages and returns to page 1; the new value is
		// written into the .bck file, and zooming out restores the first page count.
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		int before = pages(r);
		ViewSettingsActivity v = viewSettings(r);
		click(v, R.id.zoomin);
		assertTrue(pages(r) > before);
		assertEquals("1/" + pages(r), text(r, R.id.page));
		assertTrue(read(new File(book + ".bck")).contains(";10.0;"));
		click(v, R.id.zoomout);
		assertEquals(before, pages(r));
	}

	@Test
	public void nightModeDrawsLightTextOnBlack() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		ViewSettingsActivity v = viewSettings(r);
		// Night mode is a toggle on the same button: the first click draws a black margin and
		// light text, the second puts back the white margin.
		click(v, R.id.night);
		assertEquals(0xff000000, page(r).getPixel(2, 2));
		assertTrue(count(page(r), 0xffe0e0e0) > 50);
		click(v, R.id.night);
		assertEquals(0xffffffff, page(r).getPixel(2, 2));
	}

	@Test
	public void brightnessDimsTheReaderWindow() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		ViewSettingsActivity v = viewSettings(r);
		// Brightness progress 55 must become a window brightness of 55/255, about 0.216.
		slide((SeekBar) v.findViewById(R.id.brightness), 55);
		assertEquals(55 / 255f, r.getWindow().getAttributes().screenBrightness, 0.001);
	}

	@Test
	public void viewSettingsReverseTheTurnsAndShowPageNumbers() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		// Starting on page 2 shows the reversed direction: next then goes back to page 1.
		click(r, R.id.next);
		ViewSettingsActivity v = viewSettings(r);
		click(v, R.id.turn_direction);
		click(v, R.id.done);
		assertFalse(Settings.page_turn_normal);
		click(r, R.id.next);
		assertEquals("1/" + pages(r), text(r, R.id.page));
		assertEquals("1", text(r, R.id.page_number_display));
	}

	@Test
	public void eachTextFormatChangeReachesThePage() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		// Each format change is compared with a snapshot of the page drawn before it, so every
		// option must change the rendering.
		Bitmap publisher = copy(page(r));
		// Row six of the font screen selects the font saved as "arial"; row four of the alignment
		// screen selects right alignment.
		format(r, "fontmode", R.id.sixth_row);
		assertEquals("arial", Settings.selectedFont);
		Bitmap arial = copy(page(r));
		assertFalse(publisher.sameAs(arial));
		format(r, "textalignmode", R.id.fourth_row);
		assertEquals("right", Settings.selectedTextAlignment);
		assertFalse(arial.sameAs(page(r)));
		Bitmap right = copy(page(r));
		format(r, "linespacemode", R.id.first_row);
		assertFalse(right.sameAs(page(r)));
		Bitmap spaced = copy(page(r));
		format(r, "marginode", R.id.first_row);
		assertFalse(spaced.sameAs(page(r)));

		click(r, R.id.format_text_btn);
		TextFormattingActivity f = textFormatting(r);
		click(f, R.id.bckg_color_btn);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View hue = picker.findViewById(R.id.ambilwarna_viewHue), square = picker.findViewById(R.id.ambilwarna_viewSatBri);
		// The hue bar is touched a third of the way down and the saturation/brightness square at
		// its top-right corner; after OK and save the chosen colour must be stored and fill the
		// page corner.
		touch(hue, MotionEvent.ACTION_DOWN, 2, hue.getHeight() / 3f);
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth(), 0);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		click(f, R.id.save);
		settle();
		assertEquals(0xff00ff00, Settings.selectedBckgColor);
		assertEquals(0xff00ff00, page(r).getPixel(2, 2));
	}

	@Test
	public void reopeningABookShowsTheSavedPage() throws Exception {
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		// Progress 2 is page 3; closing finishes the reader with the result "okread", and opening
		// the same file again must start on page 3.
		slide((SeekBar) r.findViewById(R.id.pages), 2);
		click(r, R.id.close);
		assertTrue(r.isFinishing());
		assertEquals("okread", shadowOf(r).getResultIntent().getStringExtra("result"));
		ReaderActivity again = open(book);
		assertEquals("3/" + pages(again), text(again, R.id.page));
	}

	@Test
	public void aProtectedBookCannotBeReadAndTheHomeTabOffersActivation() throws Exception {
		File book = book("locked.epub");
		// Rewrites the EPUB zip with every entry copied and a META-INF/rights.xml entry added,
		// which marks the book as protected.
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(book.toPath()));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book + ".tmp"))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(e.getName()));
				in.transferTo(out);
			}
			out.putNextEntry(new ZipEntry("META-INF/rights.xml"));
			out.write("<rights xmlns=\"http://ns.adobe.com/adept\"/>".getBytes(StandardCharsets.UTF_8));
		}
		// The rewritten copy replaces the book file so the home tab lists the protected version.
		new File(book + ".tmp").renameTo(book);
		Settings.startedNormally = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		shadowOf(home.getListView()).performItemClick(0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		ReaderActivity r = reader(opened);
		// A protected book on a device that is not activated finishes the reader at once with the
		// result "noread".
		assertTrue(r.isFinishing());
		assertEquals("noread", shadowOf(r).getResultIntent().getStringExtra("result"));
		// The home tab reacts to that result with the activation message; its positive button
		// starts the activation screen in wizard mode.
		shadowOf(home).receiveResult(opened, ReaderActivity.RESULT_CODE, shadowOf(r).getResultIntent());
		assertEquals(home.getString(R.string.activate_before_try_to_read_drm), Screens.latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent wizard = shadowOf(home).getNextStartedActivity();
		assertEquals(AdobeIdActivationActivity.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.getBooleanExtra(AdobeIdActivationActivity.ISWIZARD, false));
	}

	// ---- Adobe ID ----

	@Test
	public void adobeActivationIsRefusedAndTheRefusalShown() throws Exception {
		// With no account saved, the activation screen offers the create button and the activate
		// button.
		AdobeIdActivationActivity a = adobeIdFromSettings();
		assertEquals(View.VISIBLE, a.findViewById(R.id.create_btn).getVisibility());
		((EditText) a.findViewById(R.id.adobe_id)).setText("reader@example.com");
		((EditText) a.findViewById(R.id.adobe_password)).setText("secret");
		click(a, R.id.activate_btn);
		// the reader left with Back returns nothing, and nothing changes
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("", text(a, R.id.activate_result));
		click(a, R.id.activate_btn);
		// The second attempt runs the reader to completion; its failure text must be shown, no
		// account saved and the button still read activate.
		String result = runForResult(a);
		assertEquals("Activation failed. Please check your credentials", result);
		assertEquals(result, text(a, R.id.activate_result));
		assertEquals("", Settings.adobeid);
		assertEquals(a.getString(R.string.adobe_activate_button), text(a, R.id.activate_btn));
		// controller holds the last reader built, the one runForResult started, whose intent has
		// no file name; saving its state must not create a status file named after null.
		controller.saveInstanceState(new Bundle());
		assertFalse("no status file for the missing book", new File("null.bck").exists());
	}

	@Test
	public void choosingCosmoteSwitchesTheScreenAndItsActivationIsRefused() throws Exception {
		AdobeIdActivationActivity a = adobeIdFromSettings();
		assertEquals(View.VISIBLE, a.findViewById(R.id.accounts_btn).getVisibility());
		click(a, R.id.accounts_btn);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = chooser.getListView();
		// The first row of the account chooser is that account type's option; touching it and
		// pressing OK restarts the activation screen for that type.
		View cosmote = list.getAdapter().getView(0, null, list).findViewById(R.id.accounts_option_col);
		assertEquals("Cosmote ID", ((TextView) cosmote).getText().toString());
		touch(cosmote, MotionEvent.ACTION_DOWN, 1, 1);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		a = Robolectric.buildActivity(AdobeIdActivationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The restarted screen names the chosen type on its button and label and hides the create
		// button.
		assertTrue(text(a, R.id.accounts_btn).contains("(CosmoteID)"));
		assertEquals("Cosmote ID", text(a, R.id.user_textlbl));
		assertEquals(View.GONE, a.findViewById(R.id.create_btn).getVisibility());
		((EditText) a.findViewById(R.id.adobe_id)).setText("subscriber");
		((EditText) a.findViewById(R.id.adobe_password)).setText("secret");
		click(a, R.id.activate_btn);
		assertEquals("Activation failed. Please check your credentials", runForResult(a));
		assertEquals("Activation failed. Please check your credentials", text(a, R.id.activate_result));
		assertEquals("", Settings.vendorid);
		// The static field is set back first so loadSettings can only bring the chosen type back
		// from what was saved.
		Settings.accountTypeSelected = "Adobe";
		Settings.loadSettings(a);
		assertEquals("Cosmote", Settings.accountTypeSelected);
	}

	@Test
	public void theVendorListIsRefusedByTheLicenceServer() throws Exception {
		AdobeIdActivationActivity a = adobeIdFromSettings();
		// With vendorListUrl empty, the request cannot be made and the error text is shown.
		click(a, R.id.vendor_list_btn); // no address set
		assertEquals("Activation error. Please try again later", text(a, R.id.activate_result));
		// try-with-resources closes the LicenceServer even if an assertion fails; its refused list
		// records each request it turned down.
		try (LicenceServer licence = new LicenceServer()) {
			Settings.vendorListUrl = licence.url("/vendors");
			click(a, R.id.vendor_list_btn);
			assertEquals(Arrays.asList("GET /vendors"), licence.refused);
		}
		assertEquals("Activation error. Please try again later", text(a, R.id.activate_result));
		// A refused vendor list must not start the vendor screen.
		assertNull("no vendor screen", shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deactivationIsRefusedAndTheCredentialsKept() throws Exception {
		// With an account saved, the same button offers deactivation, and a failed deactivation
		// keeps the saved account.
		Settings.adobeid = "reader@example.com";
		Settings.adobepass = "secret";
		AdobeIdActivationActivity a = adobeIdFromSettings();
		assertEquals(a.getString(R.string.deactivate_button), text(a, R.id.activate_btn));
		click(a, R.id.activate_btn);
		assertEquals("There was an error deactivating the device. Please try again later.", runForResult(a));
		assertEquals("reader@example.com", Settings.adobeid);
	}

	@Test
	public void anAcsmLinkTheAppIsOpenedWithIsNotFulfilled() throws Exception {
		byte[] acsm = ("<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\">"
				+ "<resourceItemInfo><metadata><dc:title xmlns:dc=\"http://purl.org/dc/elements/1.1/\">A Book"
				+ "</dc:title></metadata></resourceItemInfo></fulfillmentToken>").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free loopback port, read back for the link below.
		HttpServer store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler answers every request for /book.acsm with the token body and the adept MIME
		// type, then closes the exchange.
		store.createContext("/book.acsm", x -> {
			x.getResponseHeaders().set("Content-Type", "application/vnd.adobe.adept+xml");
			x.sendResponseHeaders(200, acsm.length);
			x.getResponseBody().write(acsm);
			x.close();
		});
		store.start();
		TabControllerActivity tabs;
		try {
			Uri link = Uri.parse("http://127.0.0.1:" + store.getAddress().getPort() + "/book.acsm");
			Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
			// The splash screen is opened with a VIEW intent for the link and finishes once it has
			// passed the link on to the tabs screen.
			Screens.waitFor(splash::isFinishing);
			tabs = Robolectric.buildActivity(TabControllerActivity.class,
					Screens.take(new ArrayList<Intent>(), TabControllerActivity.class)).setup().get();
		} finally {
			// The local server is stopped in finally, so it stops even when the splash or tabs
			// setup throws.
			store.stop(0);
		}
		// The tabs screen starts the reader for result with the "fulfill" command; fulfilment
		// fails without an activated account.
		Intent fulfil = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		assertEquals("fulfill", fulfil.getStringExtra("command"));
		ReaderActivity r = reader(fulfil);
		waitForResult(r);
		assertEquals("Fulfillment error. Please make sure you are logged in with your AdobeID and try again!",
				shadowOf(r).getResultIntent().getStringExtra("result"));
		shadowOf((Activity) tabs).receiveResult(fulfil, ReaderActivity.RESULT_CODE, shadowOf(r).getResultIntent());
		assertEquals(tabs.getString(R.string.activate_before_try_to_import_drm), Screens.latestMessage());
		// After the failed fulfilment no book file named after the token's title may exist in the
		// books folder.
		assertFalse(new File(dir, "A Book.epub").exists());
	}

	// ---- faults mended on these paths ----

	@Test
	public void aHighlightMadeBeforeAnyColourIsChosenKeepsItsText() throws Exception {
		// With the highlight colour left at its default setting, the saved line must carry the
		// marker digit 4 and the two selected words, and the list row must show them.
		File book = book("sample.epub");
		ReaderActivity r = open(book);
		String[] words = select(r, 3, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(read(new File(book + ".hl2")).contains("_FLAG_START_###$###&4" + words[0] + " " + words[1] + ";"));
		click(r, R.id.info_btn);
		click(r, R.id.highlights_btn);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(words[0] + " " + words[1], ((TextView) row.findViewById(R.id.highlightTitle)).getText().toString());
	}

	@Test
	public void theSearchBarOpensAgainWithItsDoneButton() throws Exception {
		ReaderActivity r = open(book("sample.epub"));
		click(r, R.id.search_btn);
		((EditText) r.findViewById(R.id.searchfield)).setText("lighthouse");
		click(r, R.id.searchbtn);
		// A centre tap after a search hides the bar; when it opens again its done button must read
		// Done once more, and pressing it hides the bar.
		centerTap(r);
		click(r, R.id.search_btn);
		assertEquals(r.getString(R.string.done), text(r, R.id.searchdone));
		click(r, R.id.searchdone);
		assertEquals(View.GONE, r.findViewById(R.id.searchbar).getVisibility());
	}

	@Test
	public void withReversedTurningTheSliderGoesToThePageItShows() throws Exception {
		// With reversed turning, page 1 sits at the right end of the slider, progress n - 1;
		// progress 1 is page n - 1, shown both in the label and beside the slider.
		Settings.page_turn_normal = false;
		ReaderActivity r = open(book("sample.epub"));
		int n = pages(r);
		SeekBar slider = (SeekBar) r.findViewById(R.id.pages);
		assertEquals(n - 1, slider.getProgress());
		slide(slider, 1);
		assertEquals((n - 1) + "/" + n, text(r, R.id.page));
		assertEquals("" + (n - 1), text(r, R.id.slider_page));
	}

	// ---- helpers ----

	/** The settings tab's Adobe ID button and the screen it opens. */
	private static AdobeIdActivationActivity adobeIdFromSettings() {
		// Builds the settings screen and, from the intent its Adobe ID button started, the
		// activation screen.
		ApplicationSettingsActivity settings = Robolectric.setupActivity(ApplicationSettingsActivity.class);
		click(settings, R.id.adobeid);
		return Robolectric.buildActivity(AdobeIdActivationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/**
	 * Any name not ending in .pdf gets the sample EPUB, so "locked.epub" is a copy of it;
	 * Files.copy without a replace option throws if a file of that name is already there.
	 */
	private File book(String name) throws Exception {
		File f = new File(dir, name);
		try (InputStream in = getClass().getResourceAsStream("/books/sample." + (name.endsWith(".pdf") ? "pdf" : "epub"))) {
			Files.copy(in, f.toPath());
		}
		return f;
	}

	/**
	 * Opens the file the way the library does, with the "showfile" command and its path.
	 */
	private static ReaderActivity open(File book) {
		ReaderActivity r = reader(new Intent().putExtra("command", "showfile").putExtra("filename", book.getPath()));
		// Dialogs left from opening are cleared, so later checks of the latest dialog only see
		// ones the test caused.
		ShadowDialog.reset();
		return r;
	}

	/**
	 * The controller of the most recent reader built; each reader() call replaces it, and the
	 * activation test uses it to save the last reader's state.
	 */
	private static ActivityController<ReaderActivity> controller;

	private static ReaderActivity reader(Intent intent) {
		// setup() runs the reader through create, start and resume; settle then lets its queued
		// work run before the reader is used.
		controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		ReaderActivity r = controller.get();
		settle();
		return r;
	}

	/** The page number the reader shows. */
	private static int shown(ReaderActivity r) {
		// Takes the part before the slash of the page label, so "4/9" gives 4.
		return Integer.parseInt(text(r, R.id.page).split("/")[0]);
	}

	private static int pages(ReaderActivity r) {
		// The total page count for the current layout; it changes with zoom and reflow.
		return r.getPageProvider().getPages();
	}

	private static Bitmap page(ReaderActivity r) {
		// The bitmap the page provider holds for the page on screen.
		return r.getPageProvider().getCurrent();
	}

	private static Bitmap copy(Bitmap b) {
		return b.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Counts pixels equal to the exact ARGB value, so anti-aliased edges of another shade are not
	 * counted.
	 */
	private static int count(Bitmap b, int colour) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == colour)
					n++;
		return n;
	}

	/**
	 * Only the low byte of each pixel, its blue channel, is compared with 0x80: white 0xffffffff
	 * is not dark and black 0xff000000 is.
	 */
	private static int darkPixels(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if ((b.getPixel(x, y) & 0xff) < 0x80)
					n++;
		return n;
	}

	private static void doubleTap(ReaderActivity r, int[] at) {
		PageView v = r.getPageView();
		// wordCenter gives coordinates in the text area, so the top margin is added to reach the
		// page view's coordinates.
		int top = r.getReadingInfo().getTopMargin();
		// Two down/up pairs at the same point, with no wait between them, make the double tap.
		touch(v, MotionEvent.ACTION_DOWN, at[0], at[1] + top);
		touch(v, MotionEvent.ACTION_UP, at[0], at[1] + top);
		touch(v, MotionEvent.ACTION_DOWN, at[0], at[1] + top);
		touch(v, MotionEvent.ACTION_UP, at[0], at[1] + top);
		settle();
	}

	private static void slide(SeekBar bar, int progress) {
		// The listener's start and stop calls are made around setProgress as a user's drag would
		// make them, so the reader handles the move as a drag.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
		settle();
	}

	private static ViewSettingsActivity viewSettings(ReaderActivity r) {
		// The format button starts the view settings screen, which is built here from the intent
		// it started.
		click(r, R.id.format_btn);
		return Robolectric.buildActivity(ViewSettingsActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
	}

	private static TextFormattingActivity textFormatting(Activity from) {
		return Robolectric.buildActivity(TextFormattingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Reader → text format → (publisher's format off) → one option screen → a row → done → save. */
	private static void format(ReaderActivity r, String mode, int row) {
		// Each call goes through the whole chain of screens, each one built from the intent the
		// one before started.
		click(r, R.id.format_text_btn);
		TextFormattingActivity f = textFormatting(r);
		// Publisher's format is switched off only while the setting is empty.
		if (Settings.selectedUsePublFormat.isEmpty())
			click(f, R.id.use_publ_btn);
		// Modes other than the three named ones fall through to the margins button, as "marginode"
		// does.
		click(f, mode.equals("fontmode") ? R.id.font_type_btn : mode.equals("textalignmode") ? R.id.text_alignment_btn
				: mode.equals("linespacemode") ? R.id.adjust_linespace_btn : R.id.adjust_margins_btn);
		Intent options = shadowOf(f).getNextStartedActivity();
		// The options screen must be started in the mode asked for.
		assertEquals(mode, options.getStringExtra(ReaderTextFormattingOptions.CURRENTMODE));
		ReaderTextFormattingOptions o = Robolectric.buildActivity(ReaderTextFormattingOptions.class, options).setup().get();
		click(o, row);
		click(o, R.id.done);
		// Done on the options screen starts the text formatting screen again; its save applies the
		// change to the reader.
		f = textFormatting(o);
		click(f, R.id.save);
		settle();
	}

	/** Runs the reader the activation screen started and hands its result back; returns the text. */
	private static String runForResult(AdobeIdActivationActivity a) throws Exception {
		// The activation screen starts the reader for result; the reader is built from that intent
		// and run until it finishes.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		ReaderActivity r = reader(started);
		waitForResult(r);
		// The reader's result is handed back under ReaderActivity.RESULT_CODE so the activation
		// screen shows it as a real return would.
		shadowOf(a).receiveResult(started, ReaderActivity.RESULT_CODE, shadowOf(r).getResultIntent());
		settle();
		return shadowOf(r).getResultIntent().getStringExtra("result");
	}

	private static void waitForResult(Activity r) throws Exception {
		// Polls up to 500 times 10 ms, about five seconds, settling between sleeps so the reader's
		// posted work can finish it.
		for (int i = 0; i < 500 && !r.isFinishing(); i++) {
			Thread.sleep(10);
			settle();
		}
		// A reader that does not finish in time, or finishes without a result intent, fails the
		// test here.
		assertTrue(r.isFinishing());
		assertNotNull(shadowOf(r).getResultIntent());
	}

	private static String read(File f) throws Exception {
		// Reads the whole file as UTF-8; a file that does not exist throws.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
