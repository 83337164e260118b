/*
 * Persists a book's reading state in small text files next to the book, each named by the book's
 * path plus an extension: status (.bck), bookmarks (.bmk), notes (.nts) and highlights (.hl2).
 * Each static method either loads its file into the given ReadingInfo or overwrites the file from
 * it, and returns the same object. Records are semicolon-separated lines, and free text is escaped
 * so that newlines and semicolons in it survive the split on reading. Failures are logged and
 * swallowed, so callers get rinfo back, possibly only partly filled.
 */
package gr.alverix.android.reader;

import com.tallelor.android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class Bookmarks {

	public static final String BOOKMARKS_EXTENSION = ".bmk";
	public static final String HIGHLIGHTS_EXTENSION = ".hl2";
	public static final String STATUS_EXTENSION = ".bck";
	public static final String NOTES_EXTENSION = ".nts";

	/**
	 * Reads when write is false and the file exists, otherwise writes. A first call with write
	 * false on a new book therefore also creates the status file from the defaults set just below.
	 */
	public static ReadingInfo saveStatus(ReadingInfo rinfo, boolean write) {
		Log.d(Bookmarks.class, "Bookmarks.saveStatus");
		try {
			File bkmark = new File(rinfo.getFilename() + STATUS_EXTENSION);
			if (!bkmark.exists()) {
				rinfo.setPage(0);
				// Defaults for a new book: page 0 and zoom 5, or zoom 9 when the book is in PDF
				// reflow mode or is not a PDF.
				int zoom = rinfo.isInPdfReflowMode() || !rinfo.isPDF() ? 4 : 0;
				rinfo.setZoom(5 + zoom);
			}
			if (bkmark.exists() && !write) {
				FileInputStream fstream;
				fstream = new FileInputStream(bkmark);

				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				InputStreamReader istr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(istr);
				String strLine;
				strLine = br.readLine();
				if (strLine != null) {
					// Field order matches the writer below: page, screen height, screen width,
					// zoom, margin, scroll, scroll lock, reflow flag (1 or 0), last bookmark.
					// Screen sizes are stored but not read back.
					String tokens[] = strLine.split(";");
					try {
						rinfo.setPage(Integer.parseInt(tokens[0]));
						if (tokens.length > 4) {
							rinfo.setMargin(Integer.parseInt(tokens[4]));
							rinfo.setScroll(Integer.parseInt(tokens[5]));
						}
						if (tokens.length > 6) {
							rinfo.setScrollLock(Integer.parseInt(tokens[6]));
						}
						if (tokens.length > 7) {
							rinfo.setPdfReflow(Integer.parseInt(tokens[7]) > 0);
						}
						if (tokens.length > 8) {
							rinfo.setLastBookmark(tokens[8]);
						}
						// Zoom is set last, so any earlier parse failure leaves it untouched and
						// the page falls back to 1.
						rinfo.setZoom(Double.parseDouble(tokens[3]));
					} catch (Exception ex) {
						Log.e("AlveRixReader",
								"Page Error : " + ex.getMessage());
						rinfo.setPage(1);
					}
					Log.i(Bookmarks.class, "Loaded Bookmark :" + rinfo.getPage());
				}
				br.close();
				istr.close();
				in.close();
				fstream.close();
			} else {
				// FileWriter truncates the existing file, so the single line written replaces any
				// earlier status.
				FileWriter fstream = new FileWriter(bkmark);
				BufferedWriter out = new BufferedWriter(fstream);
				// Example: page 12, height 800, width 480, zoom printing as 5, margin 10, scroll
				// 0, lock 0, no reflow and last bookmark x give 12;800;480;5;10;0;0;0;x;
				out.write(new StringBuilder()
					.append(rinfo.getPage())
					.append(";")
					.append(rinfo.getScreenHeight())
					.append(";")
					.append(rinfo.getScreenWidth())
					.append(";")
					.append(rinfo.getZoom())
					.append(";")
					.append(rinfo.getMargin())
					.append(";")
					.append(rinfo.getScroll())
					.append(";")
					.append(rinfo.getScrollLock())
					.append(";")
					.append(rinfo.isInPdfReflowMode() ? "1" : "0")
					.append(";")
					.append(rinfo.getLastBookmark())
					.append(";").toString());
				out.close();
				fstream.close();
			}
		} catch (Exception ex) {
			Log.e(Bookmarks.class, "Error reading bookmark:" + ex);
		}

		return rinfo;
	}

	public static ReadingInfo saveBookmarks(ReadingInfo rinfo, boolean write) {
		try {
			// As in saveStatus, a missing file with write false falls through to the write branch,
			// producing an empty .bmk file when the book has no bookmarks.
			File bookmarks = new File(rinfo.getFilename() + BOOKMARKS_EXTENSION);
			if (bookmarks.exists() && !write) {
				FileInputStream fstream;
				fstream = new FileInputStream(bookmarks);

				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				InputStreamReader istr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(istr);

				String strLine;
				// Read File Line By Line
				strLine = br.readLine();
				while (strLine != null) {
					Log.d("AlveRixReader", "bookmarks:" + strLine);
					String tokens[] = strLine.split(";");
					try {
						// The _FLAG_START_ prefix keeps the text field non-empty. An empty
						// bookmark written as 7;_FLAG_START_; still splits into two tokens,
						// whereas 7;; would yield only one and tokens[1] would throw.
						rinfo.setBookmark(
							tokens[0],
							tokens[1].replace("_FLAG_START_", "")
								.replace("_FLAG_NEW_LINE_", "\n")
								.replace("_FLAG_FIELD_SEPERATOR_", ";"));
					} catch (Exception e) {
						// A malformed line is skipped on its own, and reading continues with the
						// next one.
						Log.e("AlveRixReader", "Error reading bookmarks!");
					}
					strLine = br.readLine();
				}
				// Close the input stream
				br.close();
				istr.close();
				in.close();
				fstream.close();
			} else {
				FileWriter fstream = new FileWriter(bookmarks);
				BufferedWriter out = new BufferedWriter(fstream);
				StringBuffer str = new StringBuffer();
				for (String page : rinfo.getBookmarks().keySet()) {
					// Newlines are replaced before semicolons, and reading undoes both. Text a;b
					// followed by a line break and c is stored as
					// _FLAG_START_a_FLAG_FIELD_SEPERATOR_b_FLAG_NEW_LINE_c and comes back
					// unchanged.
					str.append(page)
						.append(";")
						.append("_FLAG_START_")
						.append(rinfo.getBookmark(page).replace("\n", "_FLAG_NEW_LINE_")
							.replace(";", "_FLAG_FIELD_SEPERATOR_"))
						.append(";")
						.append("\n");
				}
				Log.d("AlveRixReader", "bookmarks:" + str.toString());
				out.write(str.toString());
				// Close the output stream
				out.close();
				fstream.close();
			}
		} catch (Exception e) {// Catch exception if any
			Log.e(Bookmarks.class, "Error reading notes!!!");
		}
		return rinfo;
	}

	public static ReadingInfo saveNotes(ReadingInfo rinfo, boolean write) {
		try {
			File notes = new File(rinfo.getFilename() + NOTES_EXTENSION);
			if (notes.exists() && !write) {
				FileInputStream fstream;
				fstream = new FileInputStream(notes);

				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				InputStreamReader istr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(istr);

				String strLine;
				// Read File Line By Line
				strLine = br.readLine();
				while (strLine != null) {
					Log.d("AlveRixReader", "note:" + strLine);
					String tokens[] = strLine.split(";");
					try {
						rinfo.setNote(
							tokens[0],
							tokens[1].replace("_FLAG_START_", "")
								.replace("_FLAG_NEW_LINE_", "\n")
								.replace("_FLAG_FIELD_SEPERATOR_", ";"));
						// A public note has PUBLIC as its third field; any non-empty third token
						// counts as public, and a missing one as private.
						if (tokens.length > 2 && tokens[2] != null
								&& !tokens[2].equals("")) {
							rinfo.setPublicNote(tokens[0], true);
						} else {
							rinfo.setPublicNote(tokens[0], false);
						}
					} catch (Exception e) {
						Log.e("AlveRixReader", "Error reading notes!");
					}
					strLine = br.readLine();
				}
				// Close the input stream
				br.close();
				istr.close();
				in.close();
				fstream.close();
			} else {
				FileWriter fstream = new FileWriter(notes);
				BufferedWriter out = new BufferedWriter(fstream);
				StringBuffer str = new StringBuffer();
				for (String page : rinfo.getNotes().keySet()) {
					boolean isPublic = rinfo.hasPublicNote(page);
					// Example: a public note "a;b" on page 12 becomes
					// 12;_FLAG_START_a_FLAG_FIELD_SEPERATOR_b;PUBLIC; and reads back as text a;b
					// marked public.
					str.append(page)
						.append(";")
						.append("_FLAG_START_")
						.append(rinfo.getNote(page).replace("\n", "_FLAG_NEW_LINE_")
							.replace(";", "_FLAG_FIELD_SEPERATOR_"))
						.append(";")
						.append(isPublic ? "PUBLIC;" : "")
						.append("\n");
				}
				Log.d("AlveRixReader", "note:" + str.toString());
				out.write(str.toString());
				// Close the output stream
				out.close();
				fstream.close();
			}
		} catch (Exception e) {// Catch exception if any
			Log.e(Bookmarks.class, "Error reading notes!!!");
		}
		return rinfo;
	}

	public static ReadingInfo saveHighlights(ReadingInfo rinfo, boolean write) {
		try {
			File highlights = new File(rinfo.getFilename() + HIGHLIGHTS_EXTENSION);
			if (highlights.exists() && !write) {
				FileInputStream fstream;
				fstream = new FileInputStream(highlights);

				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				InputStreamReader istr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(istr);

				String strLine;
				// Read File Line By Line
				strLine = br.readLine();
				while (strLine != null) {
					Log.d("AlveRixReader", "highlight:" + strLine);
					String tokens[] = strLine.split(";");
					try {
						// The first field is the highlight key start|end, cut at its first bar
						// into start and end positions.
						String startPos = tokens[0].substring(
							0,
							tokens[0].indexOf("|"));
						String endPos = tokens[0].substring(
							tokens[0].indexOf("|") + 1,
							tokens[0].length());
						rinfo.setHighlight(
							startPos,
							endPos,
							tokens[1].replace("_FLAG_START_", "")
								.replace("_FLAG_NEW_LINE_", "\n")
								.replace("_FLAG_FIELD_SEPERATOR_", ";"));
					} catch (Exception e) {
						Log.e("AlveRixReader", "Error reading highlights!");
					}
					strLine = br.readLine();
				}
				// Close the input stream
				br.close();
				istr.close();
				in.close();
				fstream.close();
			} else {
				Log.d("AlveRixReader", "highlight.else.1");

				FileWriter fstream = new FileWriter(highlights);
				BufferedWriter out = new BufferedWriter(fstream);
				StringBuffer str = new StringBuffer();
				Log.d("AlveRixReader", "highlight.else.2");

				for (String pos : rinfo.getHighlights().keySet()) {
					Log.d("AlveRixReader", "highlight.else.3=" + pos);

					// Each key must contain a bar, or substring throws and the outer catch ends
					// the write at that key.
					String startPos = pos.substring(0, pos.indexOf("|"));
					String endPos = pos.substring(pos.indexOf("|") + 1);
					Log.d("AlveRixReader", "highlight.else.4");
					str.append(pos)
						.append(";")
						.append("_FLAG_START_")
						.append(rinfo.getHighlightRaw(startPos, endPos)
							.replace("\n", "_FLAG_NEW_LINE_")
							.replace(";", "_FLAG_FIELD_SEPERATOR_"))
						.append(";")
						.append("\n");
				}
				Log.d("AlveRixReader", "highlight:" + str.toString());

				out.write(str.toString());
				// Close the output stream
				out.close();
				fstream.close();
			}
		} catch (Exception e) {// Catch exception if any
			Log.e(Bookmarks.class, "Error reading highlights!!!");
		}
		return rinfo;
	}
}
