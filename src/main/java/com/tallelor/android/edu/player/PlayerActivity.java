/*
 * Runs a lesson player. On creation it unpacks the lesson archive named in the launching Intent,
 * parses its install.xml, loads the menu items through DataBaseHelper and builds a menu dialog.
 * Menu taps and the next and previous buttons move currentPos and selectedItemId, then route by
 * item kind to loadTheory or to one of the exercise loaders; each of these starts with hideAll and
 * makes its own panel visible. The back button acts as Back, Verify or Clear depending on the
 * static verifymode and clearMode flags: it scores the current exercise into score and shows it in
 * an alert, or resets and reloads the exercise. Much of the state is static (currentExercise,
 * menuItems, tvList, selectedMarkAnswers, the flags) and is shared with the adapters and drag
 * listeners, so an exercise must be loaded before the back button reads it.
 */
package com.tallelor.android.edu.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelor.android.edu.adapters.DragNDropAdapter;
import com.tallelor.android.edu.adapters.DragNDropAdapterDD;
import com.tallelor.android.edu.adapters.TextBookFillAdapter;
import com.tallelor.android.edu.adapters.TextBookMatchAnswAdapter;
import com.tallelor.android.edu.adapters.TextBookMatchQuestAdapter;
import com.tallelor.android.edu.adapters.TextBookMatrixAdapter;
import com.tallelor.android.edu.adapters.TextBookMenuItemsAdapter;
import com.tallelor.android.edu.adapters.TextBookTFMultListAdapter;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class PlayerActivity extends Activity {
	/**
	 * Percentage from the last verification, rounded to one decimal place; createDialog reads it
	 * to build the score message.
	 */
	public static double score;
	/**
	 * Archive path taken from the Intent extra "zipFile" in initDB and passed to DecompressUtil.
	 */
	public static String zipFile;
	/**
	 * Set by CopyAssets to the name of the asset being copied, so after the loop it holds the last
	 * name it reached.
	 */
	public static String filename;
	/**
	 * Folder the archive is unpacked into, from the Intent extra "_unzipFolder"; the close button
	 * deletes it before finishing.
	 */
	public static String _unzipFolder;
	public Button closeBtn;
	public Button menuButton;
	public Button backBtn;
	public Button dialogClsBtn;
	public Button nextBtn;
	public Button prevBtn;
	public RelativeLayout fillLinear;
	public TextView fillQuestTitle;
	public TextView matrixQuestTitle;
	public TextView orderQuestTitle;
	public TextView ddTitle;
	public LinearLayout orderLinear;
	public LinearLayout tfmultLinear;
	public LinearLayout matrixLinear;
	public LinearLayout matchLinear;
	public LinearLayout DDLinear;
	public ListView tfmultList;
	public LinearLayout infoLinear;
	public ListView matchQueslist;
	public ListView matchAnslist;
	public RelativeLayout markLayout;
	/**
	 * True once an exercise is loaded and ready to be scored; loaders set it and label the back
	 * button "Verify". Verification clears it and sets clearMode.
	 */
	public static Boolean verifymode;
	/**
	 * True after a verification, while the button reads "Clear"; the next press resets the
	 * exercise, and the clear branches set verifymode again.
	 */
	public static Boolean clearMode;
	public static ArrayList<TextBookMenuItem> menuItems;
	/**
	 * Word views built by loadMarkExerc in the order of the words; both the tap listener and the
	 * mark-words scoring walk this list.
	 */
	public static ArrayList<TextView> tvList;
	/**
	 * Texts of the currently selected words. It is keyed by text, so two word views showing the
	 * same word share one entry.
	 */
	public static ArrayList<String> selectedMarkAnswers;
	/**
	 * Database id of the item at currentPos; it is looked up again on every navigation step before
	 * a theory page or exercise is loaded.
	 */
	public static int selectedItemId;
	/**
	 * Index into menuItems of the item on screen. Navigation keeps it between 0 and size minus 1
	 * and wraps at both ends.
	 */
	public static int currentPos;
	/**
	 * Menu dialog built in initDialog; its close button and list view are looked up from it.
	 */
	Dialog listDialog;
	public static WebView webView;
	public static LinearLayout webviewLinear;
	/**
	 * Routing flags for mDropListener and mRemoveListener. loadOrderExerc clears both,
	 * loadMatchExerc sets the match flag, and loadDDExerc sets the drag-and-drop flag and clears
	 * the match flag.
	 */
	public static Boolean fromMatchExerc;
	public static Boolean fromDDExerc;
	public ListView dragDDList;
	/**
	 * Exercise that the back button scores or clears; each exercise loader path assigns it before
	 * loading.
	 */
	public static TextBookExercise currentExercise;

	// Toggles the selection of a word in a mark-words exercise
	OnClickListener onclicklistener = new OnClickListener() {

		public void onClick(View v) {

			// Finds the tapped view in tvList, then flips the selection of its text between
			// selected and not selected.
			for (TextView tv : tvList) {

				if (v.equals(tv)) {
					Log.i("patisa to tv me tag", "patisa to tv me tag"
							+ tv.getTag());
					Log.i("patisa to tv me text", "patisa to tv me text<"
							+ tv.getText() + ">");
					// A second tap on a selected word unselects it: the background is cleared
					// and the word leaves the list.
					if (selectedMarkAnswers.contains(tv.getText().toString())) {
						// Unselecting restores a transparent background; the scoring pass may
						// later turn a correct word green.
						tv.setBackgroundColor(Color.TRANSPARENT);
						selectedMarkAnswers.remove(tv.getText().toString());
					} else {
						tv.setBackgroundColor(Color.YELLOW);
						selectedMarkAnswers.add(tv.getText().toString());
					}

				}

			}

			for (String selected : selectedMarkAnswers) {
				Log.i("periexomena selectedMarkAnswers",
						"periexomena selectedMarkAnswers"
								+ selected.toString());
			}

		}

	};

	public ListView dragList;

	/**
	 * Forwards a finished drag from position from to position to, to the adapter of whichever list
	 * is active. After the adapter reorders its data, invalidateViews redraws the rows so they
	 * show the new order.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			Log.i("mDropListener", "mDropListener"+fromMatchExerc);
			// The match flag is tested first, so a match list gets the drop even if fromDDExerc
			// was left true from an earlier exercise.
			if (PlayerActivity.fromMatchExerc) {
				Log.i("mDropListener", "mDropListener");
				ListAdapter adapter = matchAnslist.getAdapter();
				((TextBookMatchAnswAdapter) adapter).onDrop(from, to);
				matchAnslist.invalidateViews();
			} else if (PlayerActivity.fromDDExerc) {
				ListAdapter adapter = dragDDList.getAdapter();
				((DragNDropAdapterDD) adapter).onDrop(from, to);
				dragDDList.invalidateViews();
			} else {
				ListAdapter adapter = dragList.getAdapter();
				// Only the order branch checks the adapter type; the other two cast directly and
				// rely on the loader having set the matching adapter.
				if (adapter instanceof DragNDropAdapter) {
					((DragNDropAdapter) adapter).onDrop(from, to);
					dragList.invalidateViews();
				}
			}
		}
	};

	/**
	 * Forwards a removal of row which to the active list's adapter and redraws the list. The
	 * routing follows the same flags, in the same order, as the drop listener.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			if (PlayerActivity.fromMatchExerc) {
				ListAdapter adapter = matchAnslist.getAdapter();
				Log.i("mDropListener", "mDropListener");
				((TextBookMatchAnswAdapter) adapter).onRemove(which);
				matchAnslist.invalidateViews();
			} else if (PlayerActivity.fromDDExerc) {
				ListAdapter adapter = dragDDList.getAdapter();
				Log.i("mDropListener", "mDropListener");
				((TextBookMatchAnswAdapter) adapter).onRemove(which);
				dragDDList.invalidateViews();
			} else {
				ListAdapter adapter = dragList.getAdapter();
				if (adapter instanceof DragNDropAdapter) {
					((DragNDropAdapter) adapter).onRemove(which);
					dragList.invalidateViews();
				}
			}
		}
	};

	/**
	 * Changes how a row looks while it is dragged: the row is hidden and tinted at start, and its
	 * visibility and saved background are restored at stop.
	 */
	private DragListener mDragListener = new DragListener() {

		// Background applied to the row for the length of a drag.
		int backgroundColor = 0xe0103010;
		// One saved background shared by every drag, so each onStopDrag must follow its own
		// onStartDrag before the next drag starts.
		int defaultBackgroundColor;

		// Movement during the drag needs no change to the row.
		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStartDrag(View itemView) {
			// The original row is made invisible while it is being dragged.
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView
					.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.ImageView01);
			// Row layouts without this image view are left alone; the null check avoids a crash on
			// them.
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		// Undoes onStartDrag: shows the row and its image again and puts back the background saved
		// at start.
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}

	};

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initDB, which calls setMetadataValues, and before every findViewById
		// below.
		setContentView(R.layout.edumain);
		// initDB unpacks the lesson and reads the menu items from DataBaseHelper; initDialog, on
		// the next line, builds the menu labels from DataBaseHelper.menuItems, so the order of
		// these two calls matters.
		initDB();
		// Must run before dialogClsBtn gets its listener further down, because initDialog is where
		// that field is assigned.
		initDialog();
		closeBtn = (Button) findViewById(R.id.closeBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);

		prevBtn = (Button) findViewById(R.id.prevBtn);

		webView = (WebView) findViewById(R.id.webview);
		// JavaScript, plugins and zoom controls are enabled for theory pages. A plain
		// WebViewClient keeps followed links inside this view instead of handing them to another
		// app.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);

		backBtn = (Button) findViewById(R.id.backBtn);
		menuButton = (Button) findViewById(R.id.menuBtn);

		webviewLinear = (LinearLayout) findViewById(R.id.webviewLinear);
		infoLinear = (LinearLayout) findViewById(R.id.infoLinear);
		tfmultLinear = (LinearLayout) findViewById(R.id.tfmultLinear);
		matrixLinear = (LinearLayout) findViewById(R.id.matrixLinear);
		DDLinear = (LinearLayout) findViewById(R.id.DDLinear);
		orderLinear = (LinearLayout) findViewById(R.id.orderLinear);
		matchLinear = (LinearLayout) findViewById(R.id.matchLinear);
		fillLinear = (RelativeLayout) findViewById(R.id.fillLinear);
		matchQueslist = (ListView) findViewById(R.id.match_qu_list);
		markLayout = (RelativeLayout) findViewById(R.id.markLinear);

		fillQuestTitle = (TextView) findViewById(R.id.only_in_the_fill);
		matrixQuestTitle = (TextView) findViewById(R.id.grid_title);
		orderQuestTitle = (TextView) findViewById(R.id.order_title);
		ddTitle = (TextView) findViewById(R.id.dragdrop_title);

		// Fills the lesson info fields again from XmlParser, after the views have been looked up.
		setMetadataValues();
		// hideAll touches every panel field and fillQuestTitle, so it can only run after all of
		// them are assigned above; the info panel is then the only one shown at start.
		hideAll();
		infoLinear.setVisibility(LinearLayout.VISIBLE);
		// Start on the first menu position with both modes off, so the back button does nothing
		// until a loader arms verification.
		currentPos = 0;
		verifymode = false;
		clearMode = false;

		closeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Removes the unpacked lesson folder before leaving.
				File zipFolder = new File(_unzipFolder);

				Log.i("pai na kani delete to", "pai na kani delte to:"
						+ _unzipFolder);
				if (zipFolder.isDirectory()) {
					Log.i("iparxi o zipfolder directory",
							"iparxi o zipfolder directory");
					// Deletes the contents of the folder depth first, then the folder itself.
					DeleteRecursive(zipFolder);
				}
				// Two further delete attempts follow; their results only decide whether a log line
				// is written.
				if (deleteDirectory(zipFolder)) {
					Log.i("to ekane delete os direcrory",
							"to ekane delete os direcrory");
				}
				if (zipFolder.delete()) {
					Log.i("to ekane delete", "to ekane delete");
				}

				// The activity finishes whether or not the deletes succeeded.
				finish();
			}
		});

		// The close button inside the menu dialog only hides the dialog; the dialog and its list
		// are kept for reuse.
		dialogClsBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				listDialog.dismiss();
			}
		});

		menuButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				listDialog.show();

			}
		});

		// Verifies the current exercise and shows the score, or clears it again
		backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The counters are doubles so that the division below is floating point and does
				// not truncate to a whole number.
				double ansCount = 0;
				double corCount = 0;
				// Every press zeroes score first, so when neither mode is set a press changes
				// nothing except score.
				score = 0;

				Log.i("to verify mode ine", "to verify mode ine" + verifymode);
				// Verify mode: exactly one branch below matches the exercise type, computes
				// corCount out of ansCount, and rebuilds the panel in its verified state.
				if (verifymode) {
					if (currentExercise.isMultipleChoice()
							|| currentExercise.isTrueFalse()) {
						// Each question counts once. A question is right if any of its answers is
						// both selected and correct; the break stops a second correct selection
						// from counting twice.
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							ansCount++;

							for (TextBookExerciseAnswer answer : question.answers) {
								if (answer.selected && answer.isCorrect()) {
									corCount++;
									break;
								}
							}
						}

						// Example: 2 right out of 3 questions gives 66.666..., times 10 is 666.67,
						// rounded to 667, divided by 10 is 66.7. With no questions, 0.0 / 0.0
						// gives NaN and the alert shows "NaN%".
						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();
						// verifymode is still true at this point, so the adapter is built in its
						// verified state; the flags are swapped only after the list is set.
						TextBookTFMultListAdapter adapter = new TextBookTFMultListAdapter(
								PlayerActivity.this, currentExercise,
								verifymode);
						ListView eList = (ListView) findViewById(R.id.tf_mult_list);
						eList.setAdapter(adapter);
						clearMode = true;
						verifymode = false;
						backBtn.setText("Clear");
					} else if (currentExercise.isMatrix()) {
						Log.i("currentExercise.isMatrix()",
								"currentExercise.isMatrix()");
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							for (TextBookExerciseAnswer answer : question.answers) {
								ansCount++;
								String tmpString = "";

								if (answer.text != null)
									tmpString = answer.text.toString();
								// A cell with null text is checked as an empty string, so an
								// untouched cell is scored without a null dereference.
								if (answer.isCorrectAnswer(""
										+ tmpString)) {
									corCount++;
								}
							}
						}
						Log.i("ansCount", "ansCount" + ansCount);
						Log.i("corCount", "corCount" + corCount);

						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();

						TextBookMatrixAdapter adapter = new TextBookMatrixAdapter(
								PlayerActivity.this, currentExercise,
								verifymode);
						GridView tmpGrid = (GridView) findViewById(R.id.matrixGridView);
						// Column count is one more than the number of answers in the first
						// question, for example 3 answers gives 4 columns; the exercise needs at
						// least one question.
						tmpGrid.setNumColumns(currentExercise.questions
								.get(0).answers.size() + 1);
						tmpGrid.setAdapter(adapter);
						backBtn.setText("Clear");

						clearMode = true;
						verifymode = false;
					} else if (currentExercise.isOrder()) {
						Log.i("currentExercise.isOrder()",
								"currentExercise.isOrder()");
						for (TextBookExerciseQuestion question : currentExercise.questions) {

							for (TextBookExerciseAnswer answer : question.answers) {
								ansCount++;
								String tmpString = "";

								if (answer.text != null)
									tmpString = answer.text.toString();
								if (answer.isCorrectAnswer(tmpString)) {
									corCount++;
								}

							}
						}

						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();
						// Rebuilt with true so the list shows the verified order, and the drag
						// listeners are attached again to the new adapter.
						DragNDropAdapter tAdapter = new DragNDropAdapter(
								getApplicationContext(),
								new int[] { R.layout.dragitem },
								new int[] { R.id.TextView01 }, currentExercise,
								true);
						dragList.setAdapter(tAdapter);

						if (dragList instanceof DragNDropListView) {
							((DragNDropListView) dragList)
									.setDropListener(mDropListener);
							((DragNDropListView) dragList)
									.setRemoveListener(mRemoveListener);
							((DragNDropListView) dragList)
									.setDragListener(mDragListener);
						}

						backBtn.setText("Clear");
						clearMode = true;
						verifymode = false;
					} else if (currentExercise.isMatch()) {
						Log.i("currentExercise.isMatch()",
								"currentExercise.isMatch()");
						// Every row counts toward ansCount; only rows whose selected flag is true
						// count as right.
						for (TextBookExerciseAnswer answer : TextBookMatchAnswAdapter.mContent) {
							ansCount++;
							// A null selected flag is treated as wrong; testing for null first
							// avoids unboxing a null Boolean.
							if (answer.selected != null) {
								if (answer.selected) {
									Log
											.i(
													"to vridki null currentExercise.isMatrix()",
													"to vridki null currentExercise.isMatrix()");
									corCount++;
								}
							}

						}

						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();

						// Both match lists get new adapters, the answer list in its verified form;
						// the flags are switched to clear mode by the lines after the branch
						// chain.
						TextBookMatchQuestAdapter adapter = new TextBookMatchQuestAdapter(
								PlayerActivity.this, currentExercise);
						matchQueslist.setAdapter(adapter);

						matchAnslist = (ListView) findViewById(R.id.arrangableMatchList);

						TextBookMatchAnswAdapter tmpAdapter = new TextBookMatchAnswAdapter(
								getApplicationContext(),
								new int[] { R.layout.dragitem },
								new int[] { R.id.TextView01 },
								currentExercise, true);
						matchAnslist.setAdapter(tmpAdapter);

						if (matchAnslist instanceof DragNDropListView) {
							((DragNDropListView) matchAnslist)
									.setDropListener(mDropListener);
							((DragNDropListView) matchAnslist)
									.setRemoveListener(mRemoveListener);
							((DragNDropListView) matchAnslist)
									.setDragListener(mDragListener);
						}

						LinearLayout tmpLinearLayout = (LinearLayout) findViewById(R.id.innerMatchLinear);
						tmpLinearLayout.setVisibility(LinearLayout.VISIBLE);
						matchAnslist.setVisibility(ListView.VISIBLE);
						matchQueslist.setVisibility(ListView.VISIBLE);

						matchLinear.setVisibility(LinearLayout.VISIBLE);
					} else if (currentExercise.isFillBlanks()) {
						Log.i("currentExercise.isOrder()",
								"currentExercise.isOrder()");
						// each question (blank) is scored in its own slot, the answer at its index
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							// The running count doubles as the index: with 3 questions, question 0
							// is checked at answers[0], question 1 at answers[1] and question 2 at
							// answers[2], so question k must have more than k answers.
							TextBookExerciseAnswer answer = question.answers.get((int) ansCount);
							ansCount++;
							String tmpString = "";

							if (answer.text != null)
								tmpString = answer.text.toString();
							if (answer.isCorrectAnswer(""
									+ tmpString)) {
								corCount++;
							}
						}

						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							for (TextBookExerciseAnswer a : question.answers) {
								Log.i("a.answer", "a.answer" + a.answer);
								Log.i("a.fieldName", "a.fieldName"
										+ a.fieldName);
								Log.i("a.text", "a.text" + a.text);
							}
						}

						// Rebuilt with true so each blank shows its verified state.
						TextBookFillAdapter adapter = new TextBookFillAdapter(
								PlayerActivity.this, currentExercise, true);

						ListView eList = (ListView) findViewById(R.id.fill_list);
						eList.setAdapter(adapter);
						backBtn.setText("Clear");

						clearMode = true;
						verifymode = false;
					} else if (currentExercise.isDragNDrop()) {
						int i = 0;
						// i counts every entry in the adapter's static content, not only
						// questions, so each question is checked at the answer index equal to its
						// own position; for content [header, question], the question is read at
						// answers[1].
						for (Object o : DragNDropAdapterDD.mContent) {
							if (o instanceof TextBookExerciseQuestion) {
								ansCount++;
								// A null text still adds to ansCount but cannot score. Otherwise
								// the text is compared with the expected answer, ignoring case.
								if (((TextBookExerciseQuestion) o).answers
										.get(i).text != null) {
									String tmpString = ((TextBookExerciseQuestion) o).answers
											.get(i).text.toString();
									if (tmpString
											.equalsIgnoreCase(((TextBookExerciseQuestion) o).answers
													.get(i).answer.toString())) {
										corCount++;
									}
								}

							}
							i++;
						}

						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();
						// Only drop and drag listeners are attached to the rebuilt list.
						DragNDropAdapterDD tAdapter = new DragNDropAdapterDD(
								getApplicationContext(),
								new int[] { R.layout.dragitem },
								new int[] { R.id.TextView01 }, currentExercise,
								true);

						dragDDList.setAdapter(tAdapter);

						if (dragDDList instanceof DragNDropListView) {
							((DragNDropListView) dragDDList)
									.setDropListener(mDropListener);
							((DragNDropListView) dragDDList)
									.setDragListener(mDragListener);
						}
						DDLinear.setVisibility(LinearLayout.VISIBLE);
						backBtn.setText("Clear");

						clearMode = true;
						verifymode = false;
					} else if (currentExercise.isMarkWords()) {
						// The denominator is the number of target words in the first question, not
						// the number of words selected.
						ansCount = currentExercise.questions.get(0).answers
								.size();
						Boolean oneLoopBool;
						// Each selected word scores at most once: oneLoopBool stops matching after
						// its first trimmed, case-insensitive match. A wrong selection adds
						// nothing and subtracts nothing.
						for (String answerCompared : selectedMarkAnswers) {
							oneLoopBool = true;
							for (TextBookExerciseAnswer answer : currentExercise.questions.get(0).answers) {
								if (oneLoopBool) {
									Log.i("score final", "score final"
											+ answer.answer);
									if (answer.answer.trim().toString()
											.equalsIgnoreCase(
													answerCompared.trim())) {
										corCount++;
										oneLoopBool = false;
									}
								}

							}
						}

						// highlight the correct words
						for (TextView tv : tvList) {

							// Every word view matching any target turns green, whether or not it
							// was selected; wrong selections stay yellow.
							for (TextBookExerciseAnswer answerItem : currentExercise.questions
									.get(0).answers) {

								if (answerItem.answer.toString().trim()
										.equalsIgnoreCase(
												tv.getText().toString()
														.trim())) {
									tv.setBackgroundColor(Color.GREEN);
								}
							}

						}

						// Example: 4 target words with 3 of them selected, plus 2 wrong words,
						// gives 3 / 4 = 75.0. With no target words the result is NaN.
						score = (corCount / (double) ansCount) * 100;
						score = (double) Math.round(score * 10) / 10;
						createDialog();
					}

					// Runs after every branch. For match and mark-words exercises these lines are
					// the only place the switch to clear mode happens.
					backBtn.setText("Clear");

					clearMode = true;
					verifymode = false;
				} else if (clearMode) {

					// Each answer's selection is cleared before the list is rebuilt unverified.
					if (currentExercise.isMultipleChoice()
							|| currentExercise.isTrueFalse()) {
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							for (TextBookExerciseAnswer answer : question.getAnswers()) {
								answer.clearSelected();

							}
						}
						TextBookTFMultListAdapter adapter = new TextBookTFMultListAdapter(
								PlayerActivity.this, currentExercise, false);
						ListView eList = (ListView) findViewById(R.id.tf_mult_list);
						eList.setAdapter(adapter);

						clearMode = false;
						verifymode = true;
						backBtn.setText("Verify");
					}

					// Each typed cell is emptied, then the grid is rebuilt with the same column
					// count as when it was loaded.
					if (currentExercise.isMatrix()) {
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							for (TextBookExerciseAnswer answer : question.answers) {
								answer.text = "";

							}
						}
						TextBookMatrixAdapter adapter = new TextBookMatrixAdapter(
								PlayerActivity.this, currentExercise, false);
						GridView tmpGrid = (GridView) findViewById(R.id.matrixGridView);
						tmpGrid.setNumColumns(currentExercise.questions
								.get(0).answers.size() + 1);
						tmpGrid.setAdapter(adapter);

						verifymode = true;
						clearMode = false;
						backBtn.setText("Verify");
					}
					// A new unverified adapter is built from currentExercise and the three
					// listeners are attached to the list again.
					if (currentExercise.isOrder()) {
						DragNDropAdapter tAdapter = new DragNDropAdapter(
								getApplicationContext(),
								new int[] { R.layout.dragitem },
								new int[] { R.id.TextView01 }, currentExercise,
								false);
						dragList.setAdapter(tAdapter);

						if (dragList instanceof DragNDropListView) {
							((DragNDropListView) dragList)
									.setDropListener(mDropListener);
							((DragNDropListView) dragList)
									.setRemoveListener(mRemoveListener);
							((DragNDropListView) dragList)
									.setDragListener(mDragListener);
						}

						verifymode = true;
						clearMode = false;
						backBtn.setText("Verify");
					}
					// Reloading the match exercise rebuilds both lists and sets verify mode and
					// the button label.
					if (currentExercise.isMatch()) {
						loadMatchExerc(currentExercise);
					}

					if (currentExercise.isFillBlanks()) {

						// Every typed answer is blanked.
						for (TextBookExerciseQuestion question : currentExercise.questions) {
							for (TextBookExerciseAnswer answer : question.answers) {
								ansCount++;

								if (answer.text != null)
									answer.text = "";
							}
						}

						// The reload shows the emptied blanks, sets verify mode and restores the
						// Verify label.
						loadFillExercise(currentExercise);
					}

					if (currentExercise.isDragNDrop()) {
						// The exercise is read again from the database by selectedItemId and
						// replaces currentExercise before reloading, so the reload starts from the
						// stored exercise and not from the dragged state.
						DataBaseHelper dh = new DataBaseHelper(
								getApplicationContext());
						TextBookExercise e = dh
								.getExerciseForId(selectedItemId);
						currentExercise = e;
						loadDDExerc(e);
					}

					if (currentExercise.isMarkWords()) {
						// The reload starts a new, empty selection and rebuilds the word views.
						loadMarkExerc(currentExercise);

						verifymode = true;
						clearMode = false;
						backBtn.setText("Verify");
					}

					// When clear mode is on while the current position is a theory page, the page
					// is shown again; loadTheory then turns both modes off.
					if (menuItems.get(currentPos).isTheory()) {

						selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;

						DataBaseHelper dh = new DataBaseHelper(
								getApplicationContext());

						TextBookTheory t = dh.getTheoryForId(selectedItemId);

						Log.i("to data ine", "to data ine" + t.data);

						try {
							if (t.path != null) {
								Log.i("kani loadTheory(t.path)",
										"kani loadTheory(t.path)");
								// Theory items carry either a file path or inline data; the path
								// is used when present.
								loadTheory(t.path);
							} else {
								Log.i("kani loadTheory(t.data)",
										"kani loadTheory(t.data)");
								loadTheory(t.data);
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

					}

				}

			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Both arrow buttons use the same move-and-load logic as the menu, one step at a
				// time with wrap-around.
				nextBtn();

			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				prevBtn();

			}
		});

		// Handles taps on true/false and multiple-choice rows. Question rows are only logged;
		// answer rows toggle their selection.
		tfmultList = (ListView) findViewById(R.id.tf_mult_list);

		tfmultList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i("clicked cell", "clicked cell" + position);
				// Clears the highlight of the tapped row before the list is rebuilt.
				view.setBackgroundColor(Color.TRANSPARENT);
				ListView eList = (ListView) findViewById(R.id.tf_mult_list);
				Object o = eList.getItemAtPosition(position);
				// Taps that do not resolve to an item are ignored.
				if (o == null)
					return;

				if (o instanceof TextBookExerciseQuestion) {

					Log.i("clicked cell", "TextBookExerciseQuestion="
							+ ((TextBookExerciseQuestion) o).getText());
				} else if (o instanceof TextBookExerciseAnswer) {

					// Exercises that allow several answers use setMultAnsSelected; single-answer
					// exercises use setSelected. Either way the value passed is the opposite of
					// the current selected flag.
					if (!currentExercise.singleValue) {
						((TextBookExerciseAnswer) o)
								.setMultAnsSelected(!((TextBookExerciseAnswer) o).selected);

						TextBookTFMultListAdapter adapter = (TextBookTFMultListAdapter) eList
								.getAdapter();
						// Setting the adapter to null and back makes the list rebuild every row,
						// so the new selection state is drawn.
						eList.setAdapter(null);
						eList.setAdapter(adapter);
                        // Any answer tap re-arms verification, so the next back press scores again
                        // even just after a verification.
                        verifymode=true;
					} else {
						((TextBookExerciseAnswer) o)
								.setSelected(!((TextBookExerciseAnswer) o).selected);

						TextBookTFMultListAdapter adapter = (TextBookTFMultListAdapter) eList
								.getAdapter();

						eList.setAdapter(null);
						eList.setAdapter(adapter);
                        verifymode=true;
					}

				}

			}
		});

		// The menu list lives inside the dialog, so it is found through listDialog and not through
		// the activity layout.
		ListView menuListView = (ListView) this.listDialog
				.findViewById(R.id.menuDialogList);
		menuListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped position becomes the current index and picks the item id from
				// menuItems at that index.
				currentPos = position;

				selectedItemId = PlayerActivity.menuItems.get(position).itemId;
				Log.i("selectedItemId", "selectedItemId" + selectedItemId);
				Log.i("selecteditem type", "selecteditem type"
						+ PlayerActivity.menuItems.get(position).itemType);
				Log.i("selectedItemId position at arraylist",
						"selectedItemId position at arraylist" + currentPos);

				// Tapping a folder keeps the dialog open and loads nothing; clearMode is set to
				// the opposite of verifymode.
				if (menuItems.get(currentPos).isFolder()) {
					if (verifymode)
						clearMode = false;
					else
						clearMode = true;
					Log.i("ine folder!!!!!!!!", "ine folder!!!!!!!!");
					Log.i("kai exi currentPos--", "kai exi currentPos--"
							+ currentPos);
				} else if (menuItems.get(currentPos).isTheory()) {

					// Theory pages turn both modes off; loadTheory also closes the dialog and sets
					// the button label to "Back".
					clearMode = false;
					verifymode = false;
					Log.i("ine theory!!!!!!!!", "ine theory!!!!!!!!");
					Log.i("kai exi currentPos--", "kai exi currentPos--"
							+ currentPos);
					DataBaseHelper dh = new DataBaseHelper(
							getApplicationContext());

					TextBookTheory t = dh.getTheoryForId(selectedItemId);

					Log.i("to data ine", "to data ine" + t.data);

					try {
						if (t.path != null) {
							Log.i("kani loadTheory(t.path)",
									"kani loadTheory(t.path)");
							loadTheory(t.path);
						} else {
							Log.i("kani loadTheory(t.data)",
									"kani loadTheory(t.data)");
							loadTheory(t.data);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

				} else if (menuItems.get(currentPos).isExercise()) {
					Log.i("ine exercise!!!!!!!!", "ine exercise!!!!!!!!");
					Log.i("kai exi currentPos--", "kai exi currentPos--"
							+ currentPos);
					// The dialog is closed first, then the exercise is read by id and sent to the
					// loader for its type.
					listDialog.dismiss();

					DataBaseHelper dh = new DataBaseHelper(
							getApplicationContext());

					TextBookExercise e = dh.getExerciseForId(selectedItemId);

					// Stored before dispatch because the match loader and the back button both
					// read currentExercise.
					currentExercise = e;

					if (currentExercise.isMultipleChoice()
							|| currentExercise.isTrueFalse()) {
						loadTFMultExercise(e);
					} else if (currentExercise.isMatrix()) {
						loadMatrixExerc(e);
					} else if (currentExercise.isOrder()) {
						loadOrderExerc(e);
					} else if (currentExercise.isMatch()) {
						Log.i("ine match", "ine match");
						loadMatchExerc(currentExercise);
					} else if (currentExercise.isFillBlanks()) {
						loadFillExercise(e);
					} else if (currentExercise.isDragNDrop()) {
						loadDDExerc(e);
                        
					} else if (currentExercise.isMarkWords()) {
						loadMarkExerc(e);
					}

				} else {
					// Items that are neither folder, theory nor exercise only adjust clearMode, in
					// the same way as folders.
					if (verifymode)
						clearMode = false;
					else
						clearMode = true;
					Log.i("den ine exercise,folder,theory!!!!!!!!",
							"den ine exercise,folder,theory");
					Log.i("kai exi currentPos--", "kai exi currentPos--"
							+ currentPos);

				}
			}
		});

	}

	/**
	 * Calls File.delete twice on the same path and returns only the second result; File.delete
	 * removes a file or an empty directory.
	 */
	public static boolean deleteDirectory(File path) {
		path.delete();

		return path.delete();

	}

	public void initDB() {
		// Precondition: the launching Intent must carry extras with "zipFile" and "_unzipFolder",
		// otherwise getExtras returns null and this line throws.
		zipFile = getIntent().getExtras().getString("zipFile");
		_unzipFolder = getIntent().getExtras().getString("_unzipFolder");

		Log.i("zipFile", "zipFile" + zipFile);
		Log.i("_unzipFolder", _unzipFolder + "");
		DecompressUtil decompressUtil;
		Log.i("vgainei apto copy", "vgainei apto copy");
		// Unpacks the archive; the parser below reads from DecompressUtil._unzipLoc, not from
		// _unzipFolder.
		decompressUtil = new DecompressUtil(zipFile, _unzipFolder);
		decompressUtil.unpackZip();

		try {
			Log.i("to DecompressUtil._unzipLoc ine",
					"to DecompressUtil._unzipLoc ine"
							+ DecompressUtil._unzipLoc);

			// install.xml at the top of the unpacked folder is parsed into XmlParser's static
			// fields, which setMetadataValues reads.
			InputStream inputStream = new FileInputStream(
					DecompressUtil._unzipLoc + "/" + "install.xml");

			XmlParser.XmlPullParsing(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After getMenuItems, DataBaseHelper.menuItems is read directly, by the log loop here and
		// by initDialog later.
		DataBaseHelper dh = new DataBaseHelper(getApplicationContext());
		dh.getMenuItems();

		for (TextBookMenuItem menuItem : DataBaseHelper.menuItems) {

			Log.i("to label ine", "to label ine" + menuItem.label);

		}

		// The menu list must not be empty: reading index size minus 1 of an empty list throws
		// IndexOutOfBoundsException.
		Log.i("to itemId toy telefteoy ine",
				"to itemId toy telefteoy ine"
						+ DataBaseHelper.menuItems.get(
								DataBaseHelper.menuItems.size() - 1).itemId);

		setMetadataValues();
		// Looks up the theory of the last menu item; the returned value is not kept.
		dh.getTheoryForId(DataBaseHelper.menuItems.get(
				DataBaseHelper.menuItems.size() - 1).itemId);

	}

	/**
	 * Copies every file at the root of the app assets into a ZipFolder directory on external
	 * storage, and points _unzipFolder there.
	 */
	private void CopyAssets() {
		Log.i("mpainei sto copy", "mpainei sto copy");
		AssetManager assetManager = getAssets();

		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}

		_unzipFolder = Environment.getExternalStorageDirectory()
				+ "/ZipFolder";

		File sdFolder = new File(_unzipFolder);

		// Creates the target folder, including any missing parent folders, only when it does not
		// exist yet.
		if (sdFolder.exists() == false) {
			sdFolder.mkdirs();
			Log.i("Folder doesnt exist", "Folder doesnt exist");
		}

		for (String tmpFilename : files) {
			InputStream in = null;
			OutputStream out = null;
			// Each asset is copied in its own try, so a failure on one file is printed and the
			// loop moves on to the next.
			try {
				in = assetManager.open(tmpFilename);
				filename = tmpFilename;

				// Each copy goes to the target folder under the asset's own name, replacing any
				// file already there.
				out = new FileOutputStream(sdFolder + "/" + filename);

				copyFile(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; only the bytes actually read are written.
	 * The caller flushes and closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {

			out.write(buffer, 0, read);
		}
	}

	/**
	 * Builds the menu labels and the dialog that shows them. The labels are built in the same
	 * order as DataBaseHelper.menuItems, so a list position stands for the item at that index.
	 */
	public void initDialog() {

		final ArrayList<String> datasource = new ArrayList<String>();
		String gap = "    ";
		String itemGap = "";
		String itemName;

		// indent each menu label by its level
		for (TextBookMenuItem menuItem : DataBaseHelper.menuItems) {

			// Adds four spaces per level in front of the label: an item at level 2 becomes eight
			// spaces followed by its label, and level 0 gets no indent.
			int tempLevel = menuItem.itemLevel;
			while (tempLevel > 0) {
				itemGap = gap + itemGap;
				tempLevel--;
			}
			itemName = itemGap + menuItem.label;
			datasource.add(itemName);
			// The gap is reset so the next item's indent does not build on this one.
			itemGap = "";
		}
		listDialog = new Dialog(this);
		// requestWindowFeature has to be called before setContentView on the dialog, or Android
		// throws.
		listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		listDialog.setTitle("Menu");
		listDialog.setContentView(R.layout.menudialoglist);
		// Assigned here, which is why onCreate calls initDialog before attaching this button's
		// listener.
		dialogClsBtn = (Button) listDialog.findViewById(R.id.dialogClsBtn);

		ListView listView = (ListView) listDialog
				.findViewById(R.id.menuDialogList);

		TextBookMenuItemsAdapter adapter = new TextBookMenuItemsAdapter(this,
				R.layout.menudialoglistitem, datasource);
		listView.setAdapter(adapter);
		// Back-key cancelling is allowed, so the dialog can close without its own close button.
		listDialog.setCancelable(true);
	}

	// Shows the lesson metadata read by the XmlParser
	public void setMetadataValues() {

		TextView textViewLessonName = (TextView) findViewById(R.id.lessonName);
		TextView textViewLessonAuthor = (TextView) findViewById(R.id.lessonAuthor);
		TextView textViewLessonPublisher = (TextView) findViewById(R.id.lessonPublisher);
		TextView textViewLessonClass = (TextView) findViewById(R.id.lessonClass);
		TextView textViewLessonType = (TextView) findViewById(R.id.lessonType);
		TextView textViewLessonKeywords = (TextView) findViewById(R.id.lessonKeywords);
		TextView textViewLessonVersion = (TextView) findViewById(R.id.lessonVersion);

		// String concatenation turns an unset XmlParser field into the text "null", for example
		// "Author:null".
		textViewLessonName.setText("Name:" + XmlParser.lessonName);
		textViewLessonAuthor.setText("Author:" + XmlParser.lessonAuthor);
		textViewLessonPublisher
				.setText("Publisher:" + XmlParser.lessonPublisher);
		textViewLessonClass.setText("Class:" + XmlParser.lessonClass);
		textViewLessonType.setText("Type:" + XmlParser.lessonType);
		textViewLessonKeywords.setText("Keywords:"
				+ XmlParser.lessonKeywords);
		textViewLessonVersion.setText("Version:" + XmlParser.lessonVersion);

	}

	/**
	 * A web client that loads every requested URL in the same view and reports the request as
	 * handled.
	 */
	public class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Shows a theory item in the web view. The argument is either HTML data or a file path, and
	 * the checks below choose between them by the tags it contains. Both modes are turned off and
	 * the menu dialog is closed first.
	 */
	public void loadTheory(String path) throws MalformedURLException {
		Log.i("to path sto load theory ine", "to path ine" + path);
		Log.i("to _unzipFolder ine", "to _unzipFolder ine"
				+ DecompressUtil._unzipLoc);
		verifymode = false;
		clearMode = false;
		backBtn.setText("Back");
		listDialog.dismiss();
		hideAll();
		webviewLinear.setVisibility(LinearLayout.VISIBLE);

		String mime = "text/html";
		String encoding = "utf-8";

		Log.d("", "data=" + path);
		// This branch handles an image tag with no body tag: the image is wrapped in a minimal
		// HTML page that points into the unzip location.
		if (!path.contains("<body>") && path.contains("<img src")) {

			// Takes the 17 characters at indexes 15 through 31 as the image path; the string must
			// be at least 32 characters long or substring throws.
			String tmpImgPathString = path.substring(15, 32);

			String e = "<html><head></head><body><img src=\"file:/"
					+ DecompressUtil._unzipLoc + "/" + tmpImgPathString
					+ "\"></body></html>";
			Log.d("", "data(changed)=" + e);
			// The unzip location is passed as the base URL together with the built page.
			webView.loadDataWithBaseURL(DecompressUtil._unzipLoc, e, mime,
					encoding, null);

			webviewLinear.setVisibility(LinearLayout.VISIBLE);

		} else if (path.contains("<br />")) {
			// Data with line-break tags is loaded as HTML as it is.
			Log.d("data1", "data1=" + path);
			webView.loadDataWithBaseURL(DecompressUtil._unzipLoc, path, mime,
					encoding, null);

			webviewLinear.setVisibility(LinearLayout.VISIBLE);
		} else if (path.contains("<body>") || path.contains("<img src")) {
			// Given the first branch, this branch is reached here only for strings with a body
			// tag, which are loaded as HTML.
			webView.loadDataWithBaseURL(DecompressUtil._unzipLoc, path, mime,
					encoding, null);

			webviewLinear.setVisibility(LinearLayout.VISIBLE);
		} else { // the data is a file path
			String url = "";

			Log.d("data2", "data2=" + path);

			url = "file://" + path; // path is absolute: file:///...

			// Non-PDF paths are opened as file URLs; a path containing "pdf" anywhere loads a
			// fixed address instead.
			if (!url.contains("pdf")) {
				webView.loadUrl(url);
				webviewLinear.setVisibility(LinearLayout.VISIBLE);
				}
			else{webView.loadUrl("www.google.gr");
			webviewLinear.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}

	/**
	 * Moves one position forward, skipping a single folder, and loads what it lands on. From the
	 * last position it wraps to the first.
	 */
	public void nextBtn() {

		listDialog.dismiss();

		// The normal step applies only when there is a next item, that is for positions 0 through
		// size minus 2.
		if (currentPos >= 0 && currentPos < menuItems.size() - 1) {

			currentPos++;

			selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
			// Only one folder is skipped. If the item after it is also a folder, it falls to the
			// last else below and the info panel is shown.
			if (menuItems.get(currentPos).isFolder()) {
				Log.i("ine folder!!!!!!!!", "ine folder!!!!!!!!");

				// If the folder is the last item, this step wraps to the first item.
				if (currentPos == menuItems.size() - 1)
					currentPos = 0;
				else
					currentPos++;
				selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
				backBtn.setText("Back");

			}
			// A theory page turns both modes off before it is loaded.
			if (menuItems.get(currentPos).isTheory()) {
				clearMode = false;
				verifymode = false;

				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());

				TextBookTheory t = dh.getTheoryForId(selectedItemId);

				backBtn.setText("Back");

				try {
					if (t.path != null) {
						loadTheory(t.path);
						Log.i("kani loadtheory(t.path)",
								"kani loadtheory(t.path)");
					} else {
						loadTheory(t.data);
						Log.i("kani loadtheory(t.data)",
								"kani loadtheory(t.data)");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(currentPos).isExercise()) {
				// The web and info panels are hidden before the exercise is loaded; each loader
				// also calls hideAll.
				webviewLinear.setVisibility(LinearLayout.GONE);

				infoLinear.setVisibility(LinearLayout.GONE);

				backBtn.setText("Back");

				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());
				TextBookExercise e = dh.getExerciseForId(selectedItemId);

				currentExercise = e;

				// The type checks are evaluated once and then decide which loader runs; the first
				// match wins.
				Boolean multORtf = e.isMultipleChoice() || e.isTrueFalse();
				Boolean matrix = e.isMatrix();

				if (multORtf) {
					currentExercise = e;
					loadTFMultExercise(e);
				} else if (matrix) {
					tfmultLinear.setVisibility(LinearLayout.GONE);
					orderLinear.setVisibility(LinearLayout.GONE);
					currentExercise = e;
					loadMatrixExerc(e);
					matrixLinear.setVisibility(LinearLayout.VISIBLE);
				} else if (currentExercise.isOrder()) {
					currentExercise = e;
					loadOrderExerc(e);
				} else if (currentExercise.isMatch()) {
					loadMatchExerc(currentExercise);
				} else if (currentExercise.isFillBlanks()) {
					loadFillExercise(currentExercise);
				} else if (currentExercise.isDragNDrop()) {
					loadDDExerc(currentExercise);
				} else if (currentExercise.isMarkWords()) {
					loadMarkExerc(currentExercise);
				} else {

					// An exercise of a type none of the loaders handles leaves both modes off and
					// shows the info panel.
					clearMode = false;
					verifymode = false;

					hideAll();
					infoLinear.setVisibility(LinearLayout.VISIBLE);
				}

			} else {
				// Any other kind of item shows the info panel with both modes off.
				clearMode = false;
				verifymode = false;

				hideAll();
				infoLinear.setVisibility(LinearLayout.VISIBLE);
				backBtn.setText("Back");
				LinearLayout infoLinear = (LinearLayout) findViewById(R.id.infoLinear);
				infoLinear.setVisibility(LinearLayout.VISIBLE);
			}

		} else if (currentPos == menuItems.size() - 1) {
			// wrap around to the first item
			currentPos = 0;

			// The wrap reloads position 0 with the same dispatch as the normal step.
			selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
			// A folder at position 0 is skipped to position 1, which needs at least two menu
			// items.
			if (menuItems.get(currentPos).isFolder()) {
				clearMode = false;
				verifymode = false;
				Log.i("ine folder!!!!!!!!", "ine folder!!!!!!!!");

				currentPos++;
				selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
				backBtn.setText("Back");

				Log.i("kai tou kano to currentPos--",
						"kai tou kano to currentPos--" + currentPos);

			}
			// From here on the handling matches the normal step.
			if (menuItems.get(currentPos).isTheory()) {
				clearMode = false;
				verifymode = false;

				backBtn.setText("Back");

				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());

				TextBookTheory t = dh.getTheoryForId(selectedItemId);
				try {
					if (t.path != null) {
						loadTheory(t.path);
						Log.i("kani loadtheory(t.path)",
								"kani loadtheory(t.path)");
					} else {
						loadTheory(t.data);

						Log.i("kani loadtheory(t.data)",
								"kani loadtheory(t.data)");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(currentPos).isExercise()) {
				Log.i("ine exercise!!!!!!!!", "ine exercise!!!!!!!!");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				backBtn.setText("Back");

				webviewLinear.setVisibility(LinearLayout.GONE);

				infoLinear.setVisibility(LinearLayout.GONE);
				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());
				TextBookExercise e = dh.getExerciseForId(selectedItemId);

				Boolean multORtf = e.isMultipleChoice() || e.isTrueFalse();
				Boolean matrix = e.isMatrix();
				currentExercise = e;

				if (multORtf) {
					currentExercise = e;
					loadTFMultExercise(e);
				} else if (matrix) {
					tfmultLinear.setVisibility(LinearLayout.GONE);
					orderLinear.setVisibility(LinearLayout.GONE);
					currentExercise = e;
					loadMatrixExerc(e);
					matrixLinear.setVisibility(LinearLayout.VISIBLE);
				} else if (currentExercise.isOrder()) {
					currentExercise = e;
					loadOrderExerc(e);
				} else if (currentExercise.isMatch()) {
					loadMatchExerc(currentExercise);
				} else if (currentExercise.isFillBlanks()) {
					loadFillExercise(currentExercise);
				} else if (currentExercise.isDragNDrop()) {
					loadDDExerc(currentExercise);
				} else if (currentExercise.isMarkWords()) {
					loadMarkExerc(currentExercise);
				} else {

					clearMode = false;
					verifymode = false;
					hideAll();
					infoLinear.setVisibility(LinearLayout.VISIBLE);
				}

			} else {
				clearMode = false;
				verifymode = false;
				hideAll();
				infoLinear.setVisibility(LinearLayout.VISIBLE);
				backBtn.setText("Back");
				Log.i("den ine exercise,folder,theory!!!!!!!!",
						"den ine exercise,folder,theory");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				LinearLayout infoLinear = (LinearLayout) findViewById(R.id.infoLinear);
				infoLinear.setVisibility(LinearLayout.VISIBLE);

			}
		}

	}

	/**
	 * Mirrors nextBtn backwards: it moves one position back, skips a single folder, and wraps from
	 * the first position to the last.
	 */
	public void prevBtn() {

		listDialog.dismiss();

		// The normal step applies from position 1 through the last one; position 0 takes the wrap
		// branch below.
		if (currentPos > 0 && currentPos <= menuItems.size() - 1) {

			currentPos--;

			selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
			Log.i("selectedItemId position at arraylist",
					"selectedItemId position at arraylist" + currentPos);

			// A folder reached by stepping back is skipped by one more step back.
			if (menuItems.get(currentPos).isFolder()) {
				clearMode = false;
				verifymode = false;

				Log.i("ine folder!!!!!!!!", "ine folder!!!!!!!!");

				// If that folder is at index 0, the extra step wraps to the last item. Example:
				// with 5 items, stepping back from 1 onto a folder at 0 lands on 4.
				if (currentPos == 0)
					currentPos = menuItems.size() - 1;
				else
					currentPos--;

				Log.i("kai tou kano to currentPos--",
						"kai tou kano to currentPos--" + currentPos);
				selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
				backBtn.setText("Back");
			}
			// Loads the landed-on item exactly as nextBtn does.
			if (menuItems.get(currentPos).isTheory()) {
				clearMode = false;
				verifymode = false;
				Log.i("ine theory!!!!!!!!", "ine theory!!!!!!!!");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				backBtn.setText("Back");
				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());

				TextBookTheory t = dh.getTheoryForId(selectedItemId);
				try {
					if (t.path != null) {
						loadTheory(t.path);
						Log.i("kani loadtheory(t.path)",
								"kani loadtheory(t.path)");
					} else {
						loadTheory(t.data);
						Log.i("kani loadtheory(t.data)",
								"kani loadtheory(t.data)");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(currentPos).isExercise()) {
				Log.i("ine exercise!!!!!!!!", "ine exercise!!!!!!!!");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);

				backBtn.setText("Back");

				webviewLinear.setVisibility(LinearLayout.GONE);

				infoLinear.setVisibility(LinearLayout.GONE);
				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());
				TextBookExercise e = dh.getExerciseForId(selectedItemId);
				Boolean multORtf = e.isMultipleChoice() || e.isTrueFalse();
				Boolean matrix = e.isMatrix();
				currentExercise = e;

				if (multORtf) {
					currentExercise = e;
					loadTFMultExercise(e);
				} else if (matrix) {
					tfmultLinear.setVisibility(LinearLayout.GONE);
					orderLinear.setVisibility(LinearLayout.GONE);
					currentExercise = e;
					loadMatrixExerc(e);
					matrixLinear.setVisibility(LinearLayout.VISIBLE);
				} else if (currentExercise.isOrder()) {
					Log.i("tipou order", "tipou order");
					currentExercise = e;
					loadOrderExerc(e);
				} else if (currentExercise.isMatch()) {
					loadMatchExerc(currentExercise);
				} else if (currentExercise.isFillBlanks()) {
					loadFillExercise(currentExercise);
				} else if (currentExercise.isDragNDrop()) {
					loadDDExerc(currentExercise);
				} else if (currentExercise.isMarkWords()) {
					loadMarkExerc(currentExercise);
				} else {

					clearMode = false;
					verifymode = false;

					hideAll();
					infoLinear.setVisibility(LinearLayout.VISIBLE);
				}

			} else {
				clearMode = false;
				verifymode = false;

				hideAll();
				infoLinear.setVisibility(LinearLayout.VISIBLE);
				backBtn.setText("Back");
				Log.i("den ine exercise,folder,theory!!!!!!!!",
						"den ine exercise,folder,theory");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				LinearLayout infoLinear = (LinearLayout) findViewById(R.id.infoLinear);
				infoLinear.setVisibility(LinearLayout.VISIBLE);
			}
		} else if (currentPos == 0) {
			// wrap around to the last item
			currentPos = menuItems.size() - 1;

			selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
			Log.i("selectedItemId position at arraylist",
					"selectedItemId position at arraylist" + currentPos);
			// A folder in the last position is skipped to size minus 2.
			if (menuItems.get(currentPos).isFolder()) {
				clearMode = false;
				verifymode = false;

				Log.i("ine folder!!!!!!!!", "ine folder!!!!!!!!");

				// Needs at least two items, otherwise the index becomes -1 and the lookup below
				// throws.
				currentPos--;
				backBtn.setText("Back");
				Log.i("kai tou kano to currentPos--",
						"kai tou kano to currentPos--" + currentPos);
				selectedItemId = DataBaseHelper.menuItems.get(currentPos).itemId;
				Log.i("kai tou kano to currentPos--",
						"kai tou kano to currentPos--" + currentPos);

			}
			if (menuItems.get(currentPos).isTheory()) {
				clearMode = false;
				verifymode = false;

				Log.i("ine theory!!!!!!!!", "ine theory!!!!!!!!");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				backBtn.setText("Back");

				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());

				TextBookTheory t = dh.getTheoryForId(selectedItemId);

				try {
					if (t.path != null) {
						loadTheory(t.path);
						Log.i("kani loadtheory(t.path)",
								"kani loadtheory(t.path)");
					} else {
						loadTheory(t.data);
						Log.i("kani loadtheory(t.data)",
								"kani loadtheory(t.data)");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(currentPos).isExercise()) {
				Log.i("ine exercise!!!!!!!!", "ine exercise!!!!!!!!");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				backBtn.setText("Back");
				webviewLinear.setVisibility(LinearLayout.GONE);

				infoLinear.setVisibility(LinearLayout.GONE);
				DataBaseHelper dh = new DataBaseHelper(getApplicationContext());
				TextBookExercise e = dh.getExerciseForId(selectedItemId);
				Boolean multORtf = e.isMultipleChoice() || e.isTrueFalse();
				Boolean matrix = e.isMatrix();
				currentExercise = e;
				if (multORtf) {
					currentExercise = e;
					loadTFMultExercise(e);
				} else if (matrix) {
					tfmultLinear.setVisibility(LinearLayout.GONE);
					orderLinear.setVisibility(LinearLayout.GONE);
					currentExercise = e;
					loadMatrixExerc(e);
					matrixLinear.setVisibility(LinearLayout.VISIBLE);
				} else if (currentExercise.isOrder()) {
					currentExercise = e;
					loadOrderExerc(e);
				} else if (currentExercise.isMatch()) {
					loadMatchExerc(currentExercise);
				} else if (currentExercise.isFillBlanks()) {
					loadFillExercise(currentExercise);
				} else if (currentExercise.isDragNDrop()) {
					loadDDExerc(currentExercise);
				} else if (currentExercise.isMarkWords()) {
					loadMarkExerc(currentExercise);
				} else {

					clearMode = false;
					verifymode = false;
					hideAll();
					infoLinear.setVisibility(LinearLayout.VISIBLE);
				}

			} else {
				clearMode = false;
				verifymode = false;

				hideAll();
				infoLinear.setVisibility(LinearLayout.VISIBLE);
				backBtn.setText("Back");
				Log.i("den ine exercise,folder,theory!!!!!!!!",
						"den ine exercise,folder,theory");
				Log.i("kai exi currentPos--", "kai exi currentPos--"
						+ currentPos);
				LinearLayout infoLinear = (LinearLayout) findViewById(R.id.infoLinear);
				infoLinear.setVisibility(LinearLayout.VISIBLE);

			}
		}

	}

	/**
	 * Shows a true/false or multiple-choice exercise: the description is the title, the list gets
	 * an unverified adapter, and the button switches to Verify.
	 */
	public void loadTFMultExercise(TextBookExercise e) {
		Log.i("erxete sto loadTFMultExercise", "erxete sto loadTFMultExercise");
		hideAll();
		TextView titleTextView = (TextView) findViewById(R.id.tf_mult_title);
		titleTextView.setText(e.description.toString());
		// The mark-words panel is hidden again here even though hideAll has already hidden it.
		markLayout.setVisibility(RelativeLayout.GONE);
		backBtn.setText("Verify");
		TextBookTFMultListAdapter adapter = new TextBookTFMultListAdapter(this,
				e, false);
		ListView eList = (ListView) findViewById(R.id.tf_mult_list);
		eList.setAdapter(adapter);
		// Arms the back button for scoring.
		verifymode = true;
		tfmultLinear.setVisibility(LinearLayout.VISIBLE);

	}

	/**
	 * Shows a matrix exercise in a grid built by an unverified adapter.
	 */
	public void loadMatrixExerc(TextBookExercise e) {
		Log.i("erxete sto loadMatrixExerc", "erxete sto loadMatrixExerc");
		hideAll();

		backBtn.setText("Verify");
		matrixQuestTitle.setText(e.description.toString());

		TextBookMatrixAdapter adapter = new TextBookMatrixAdapter(this, e,
				false);
		GridView tmpGrid = (GridView) findViewById(R.id.matrixGridView);
		// One more column than the first question has answers: 3 answers gives 4 columns. The
		// exercise needs at least one question.
		tmpGrid.setNumColumns(e.questions.get(0).answers.size() + 1);
		Log.i("e.questions.get(0).answers.size()",
				"e.questions.get(0).answers.size()"
						+ e.questions.get(0).answers.size());
		Log.i("e.questions.get(0).answers.size()+1",
				"e.questions.get(0).answers.size()+1"
						+ (e.questions.get(0).answers.size() + 1));

		tmpGrid.setAdapter(adapter);
		matrixLinear.setVisibility(LinearLayout.VISIBLE);
		verifymode = true;

	}

	/**
	 * Shows an order exercise in a draggable list and arms verification.
	 */
	public void loadOrderExerc(TextBookExercise e) {
		Log.i("erxete sto loadOrderExerc", "erxete sto loadOrderExerc");
		// The web panel is hidden directly as well as through hideAll.
		findViewById(R.id.webviewLinear).setVisibility(LinearLayout.GONE);
		hideAll();

		// Clearing both flags routes drops and removals to dragList.
		fromMatchExerc = false;
		fromDDExerc = false;
		backBtn.setText("Verify");
		orderQuestTitle.setText(e.description.toString());
		dragList = (ListView) findViewById(R.id.arrangableList);
		// A new unverified adapter is built over the exercise each time it is loaded.
		dragList.setAdapter(new DragNDropAdapter(this,
				new int[] { R.layout.dragitem }, new int[] { R.id.TextView01 },
				e, false));

		// The listeners are attached only when the layout's list is the draggable list type.
		if (dragList instanceof DragNDropListView) {
			((DragNDropListView) dragList).setDropListener(mDropListener);
			((DragNDropListView) dragList).setRemoveListener(mRemoveListener);
			((DragNDropListView) dragList).setDragListener(mDragListener);
		}

		orderLinear.setVisibility(LinearLayout.VISIBLE);
		verifymode = true;
	}

	/**
	 * Shows a match exercise: questions in one list, draggable answers in the other.
	 */
	public void loadMatchExerc(TextBookExercise e) {
		hideAll();
		backBtn.setText("Verify");

		// Routes drops to the answer list. fromDDExerc is not cleared here, but the drop listener
		// checks this flag first.
		fromMatchExerc = true;

		TextBookMatchQuestAdapter adapter = new TextBookMatchQuestAdapter(
				this, e);
		matchQueslist.setAdapter(adapter);

		matchAnslist = (ListView) findViewById(R.id.arrangableMatchList);
		// The answer adapter takes currentExercise, not e; every caller passes currentExercise, so
		// both lists come from the same exercise.
		matchAnslist.setAdapter(new TextBookMatchAnswAdapter(this,
				new int[] { R.layout.dragitem }, new int[] { R.id.TextView01 },
				currentExercise, false));

		if (matchAnslist instanceof DragNDropListView) {
			((DragNDropListView) matchAnslist).setDropListener(mDropListener);
			((DragNDropListView) matchAnslist).setRemoveListener(mRemoveListener);
			((DragNDropListView) matchAnslist).setDragListener(mDragListener);
		}

		TextView questTitle = (TextView) findViewById(R.id.match_qu_title);
		questTitle.setText(e.description.toString());
		LinearLayout tmpLinearLayout = (LinearLayout) findViewById(R.id.innerMatchLinear);
		tmpLinearLayout.setVisibility(LinearLayout.VISIBLE);
		matchAnslist.setVisibility(ListView.VISIBLE);
		matchQueslist.setVisibility(ListView.VISIBLE);

		matchLinear.setVisibility(LinearLayout.VISIBLE);

		verifymode = true;
	}

	/**
	 * Shows a fill-in-the-blanks exercise with an unverified adapter and arms verification.
	 */
	public void loadFillExercise(TextBookExercise e) {
		Log.i("erxete sto loadTFMultExercise", "erxete sto loadTFMultExercise");
		hideAll();

		backBtn.setText("Verify");
		// The bordered background is set only here; hideAll removes it and empties the text, so
		// the title is blank whenever another panel is shown.
		Drawable draw = getResources().getDrawable(
				R.drawable.backwithborder_fillquest_title);
		fillQuestTitle.setBackgroundDrawable(draw);
		fillQuestTitle.setText(e.description.toString());
		TextBookFillAdapter adapter = new TextBookFillAdapter(this, e, false);

		ListView eList = (ListView) findViewById(R.id.fill_list);
		eList.setAdapter(adapter);

		verifymode = true;

		fillLinear.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Shows a drag-and-drop exercise. Drops are routed to dragDDList, and the verify branch later
	 * scores from that adapter's content.
	 */
	public void loadDDExerc(TextBookExercise e) {
		Log.i("loadDDExerc", "loadDDExerc");
		hideAll();
		ddTitle.setText(e.description.toString());

		backBtn.setText("Verify");
		// Sets the drag-and-drop flag and clears the match flag, so drops reach this list.
		fromDDExerc = true;
		fromMatchExerc = false;

		dragDDList = (ListView) findViewById(R.id.DDList);

		DragNDropAdapterDD tAdapter = new DragNDropAdapterDD(
				getApplicationContext(),
				new int[] { R.layout.dragitem },
				new int[] { R.id.TextView01 }, e,false);

		dragDDList.setAdapter(tAdapter);

		// Only drop and drag listeners are attached; no remove listener is set on this list.
		if (dragDDList instanceof DragNDropListView) {
			((DragNDropListView) dragDDList).setDropListener(mDropListener);
			((DragNDropListView) dragDDList).setDragListener(mDragListener);
		}
		DDLinear.setVisibility(LinearLayout.VISIBLE);
		
		verifymode = true;
	}

	/**
	 * Lays out the first question's text as one tappable TextView per word, split on single
	 * spaces. A previous selection is dropped and any old word views are removed.
	 */
	public void loadMarkExerc(TextBookExercise e) {


		// Verification is armed before the views are built.
		verifymode = true;
		backBtn.setText("Verify");
		// A new selection list replaces the old one, so earlier picks never carry into scoring.
		selectedMarkAnswers = new ArrayList<String>();

		// Old word views are removed from the layout before the new ones are made; tvList is null
		// only before the first load.
		if (tvList != null)
			for (TextView item : tvList) {
				markLayout.removeView(item);
			}

		hideAll();

		RelativeLayout commentsLayout = (RelativeLayout) findViewById(R.id.markLinear);
		// Splitting on single spaces gives an empty entry for each extra space, and each empty
		// entry still gets its own view. The exercise needs at least one question.
		String[] splitted = e.questions.get(0).text.split(" ");
		ArrayList<String> stringArrayList = new ArrayList<String>();
		for (String str : splitted) {
			Log.i("s=", "s=" + str);
			stringArrayList.add(str);
		}

		TextView tv;

		// First text line sits 120 px from the top, below the title; each wrap adds 55 px.
		int currTopMargin = 120;

		int counter = 0;
		tvList = new ArrayList<TextView>();

		String lastString = new String();
		// "@" marks the first word: it takes the else branch below and starts the line at left
		// margin 0.
		lastString = "@";

		// lay out one TextView per word, wrapping to a new line when the screen width is exceeded
		for (String t : stringArrayList) {
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
					0, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tv = new TextView(this);
			tv.setLines(1);
			// The tag holds the word's index in reading order.
			tv.setTag(counter);
			tv.setTextSize(15);
			tv.setLayoutParams(layoutParam);

			// Trial text is the line so far plus this word and two spaces; its unconstrained
			// measured width decides whether the word still fits on the line.
			tv.setText(lastString.toString() + t + "  ");
			Log.i("tv.getText()", "tv.getText()" + tv.getText());
			Log.i("tmpTv.getText().length()", "tmpTv.getText().length()"
					+ tv.getText().length());

			tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int rightborder = tv.getMeasuredWidth();
			// The limit is the display width, not the width of the layout.
			int layoutRightborder = getWindowManager().getDefaultDisplay()
					.getWidth();
			Log
					.i(
							"to rightborder ine:to commentsLayout.getMeasuredWidth() ine",
							"" + rightborder + ":" + layoutRightborder);
			if (rightborder > layoutRightborder) {
				Log.i("mpike sto condition", "mpike sto condition");
				currTopMargin += 55;
				layoutParam.leftMargin = 0;
				layoutParam.topMargin = currTopMargin;
				tv.setLayoutParams(layoutParam);
				lastString = "";
			}

			// A word that continues a line is placed after the text already on it.
			if (!lastString.equalsIgnoreCase("@")
					&& !lastString.equalsIgnoreCase("")) {

				Log.i("prin metrisi to lastString() ine:",
						"prin metrisi to lastString() ine:" + lastString);

				// width3 is the width of two spaces, width4 the width of the line text so far, and
				// width2 the width of this word alone.
				tv.setText("  ");
				tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				int width3 = tv.getMeasuredWidth();
				Log.i("width3", "width3" + width3);
				tv.setText(lastString);

				tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

				int width4 = tv.getMeasuredWidth();
				Log.i("width4", "width4" + width4);

				tv.setText(t);

				tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

				Log.i("prin metrisi to text gia x.getText()",
						"prin metrisi to text gia x" + tv.getText());
				int width2 = tv.getMeasuredWidth();
				Log.i("to width me to x ine", "to width me to x ine" + width2);

				layoutParam.width = width2;

				// Example: if two spaces measure 8 px and the line so far measures 30 px, this
				// word starts 38 px from the left edge.
				layoutParam.leftMargin = width3 + width4;
				Log.i("layoutParam.leftMargin", "layoutParam.leftMargin"
						+ layoutParam.leftMargin);

				layoutParam.topMargin = currTopMargin;
				tv.setTextColor(Color.parseColor("#000000"));
				tv.setLayoutParams(layoutParam);
				// The word and two spaces are added to the line text, so the next word is placed
				// after it.
				lastString += t + "  ";

			} else {
				Log.i("x===", "x===" + t);
				// A first word on a line is placed at left margin 0, sized to itself, and starts
				// the line text.
				tv.setText(t.toString());
				tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				int width2 = tv.getMeasuredWidth();
				layoutParam.width = width2;

				layoutParam.topMargin = currTopMargin;
				layoutParam.leftMargin = 0;
				tv.setTextColor(Color.parseColor("#000000"));
				tv.setLayoutParams(layoutParam);
				lastString = t;
			}

			Log.i("layoutParam.leftMargin", "layoutParam.leftMargin"
					+ layoutParam.leftMargin);

			tvList.add(tv);

			// Each view is recorded in tvList and added to the mark layout in word order.
			commentsLayout.addView(tv);
			counter++;
		}
		RelativeLayout.LayoutParams layoutParamTitle = new RelativeLayout.LayoutParams(
				0, RelativeLayout.LayoutParams.WRAP_CONTENT);
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();

		TextView titleTextview = (TextView) findViewById(R.id.markTextview);
		titleTextview.setText(e.description.toString());
		titleTextview.setBackgroundColor(Color.parseColor("#696969"));
		titleTextview
				.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		titleTextview.getMeasuredWidth();
		// The description title spans the full width at the top, above the 120 px offset of the
		// words.
		layoutParamTitle.width = ViewGroup.LayoutParams.FILL_PARENT;
		layoutParamTitle.topMargin = 0;
		titleTextview.setLayoutParams(layoutParamTitle);

		commentsLayout.setVisibility(LinearLayout.VISIBLE);
		Log.i("ftani", "ftani");
		// The tap listener is attached to each word view only after all views are built and added.
		for (TextView testView : tvList) {
			testView.setOnClickListener(onclicklistener);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides every content panel and clears the fill title text and background. Each loader calls
	 * it first and then makes its own panel visible.
	 */
	public void hideAll() {
		infoLinear.setVisibility(LinearLayout.GONE);
		tfmultLinear.setVisibility(LinearLayout.GONE);
		matrixLinear.setVisibility(LinearLayout.GONE);
		orderLinear.setVisibility(LinearLayout.GONE);
		fillLinear.setVisibility(LinearLayout.GONE);
		matchLinear.setVisibility(LinearLayout.GONE);
		DDLinear.setVisibility(LinearLayout.GONE);
		markLayout.setVisibility(RelativeLayout.GONE);
		webviewLinear.setVisibility(LinearLayout.GONE);

		// The fill title is reset here so it does not keep the fill style on other panels.
		fillQuestTitle.setText("");
		fillQuestTitle.setBackgroundDrawable(null);

	}

	/**
	 * Shows the current score in a new cancelable alert, each time it is called.
	 */
	public void createDialog() {
		AlertDialog alertDialog;

		alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});

		alertDialog.setTitle("Score");
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);

		// The double prints as its string form plus a percent sign: 66.7 gives "66.7%" and 75
		// gives "75.0%".
		alertDialog.setMessage(score + "%");

		alertDialog.show();
	}

	/**
	 * Deletes a directory depth first: files are removed one at a time, subdirectories
	 * recursively, and the directory itself last. A path that is not a directory is left alone.
	 */
	void DeleteRecursive(File dir) {
		Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + dir.getPath());
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				if (temp.isDirectory()) {
					Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
					DeleteRecursive(temp);
				} else {
					Log.d("DeleteRecursive", "Delete File" + temp.getPath());
					// A failed file delete is only logged; the walk continues, so the final
					// directory delete may find it not empty.
					boolean b = temp.delete();
					if (b == false) {
						Log.d("DeleteRecursive", "DELETE FAIL");
					}
				}
			}
			// Runs after every child has been visited, because File.delete removes only empty
			// directories.
			dir.delete();
		}

	}

}
