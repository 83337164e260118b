/*
 * Shows one row per exercise question, with the question text in one EditText and a second
 * EditText laid over the bracketed gap. Its position and width come from measuring the text before
 * the gap and the gap itself. In normal mode, pressing Enter in the answer field stores the
 * trimmed input in the row's answer slot answers.get(pos).text. In verify mode Enter clears that
 * slot instead, and binding colours the field green or red and fills it with the expected answer.
 * Rows are looked up by walking the exercise's question list, and row pos reads answer slot pos,
 * so each question needs more than pos answers.
 */
package com.tallelor.android.edu.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tallelor.android.edu.player.TextBookExercise;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.Iterator;

public class TextBookFillAdapter extends BaseAdapter {
    private int currTopMargin;
	private Activity parentActivity;
	private LayoutInflater inflater;
	private TextBookExercise e;
	private Boolean verifyMode;
	/**
	 * One field shared by every row's key listener, so it holds only the most recently entered
	 * text.
	 */
	private String tmpstrin;

	public TextBookFillAdapter(Activity activity, TextBookExercise e,
			Boolean verifyMode) {
		this.parentActivity = activity;
		this.e = e;
		this.inflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.verifyMode = verifyMode;
		this.currTopMargin = 50;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		View view;
		if (verifyMode) {
			if (convertView == null) {
				// Passing parent with false lets the row take layout params from the list without
				// attaching it there.
				view = inflater.inflate(R.layout.fill_list_row, parent, false);
			} else {
				view = convertView;
			}
			view.setBackgroundColor(Color.TRANSPARENT);

			EditText textViewQ = (EditText) view.findViewById(R.id.fillQuesText);
			EditText textViewA = (EditText) view.findViewById(R.id.fillAnswText);
			Object item = getItem(pos);
			// The listener is replaced on every bind, so a recycled row always writes to the
			// position it currently shows.
			textViewA.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Handle the "enter" key
					boolean keyPress = false;
					// Only the key code is checked, not the action, so both the press and the
					// release of Enter run this body.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						keyPress = true;
						Log.i("started with position", "started with position"
								+ pos);
						// v is the answer field itself, and findViewById on a view returns that
						// view when its id matches.
						EditText textViewA = (EditText) v
								.findViewById(R.id.fillAnswText);

						tmpstrin = textViewA.getText().toString()
								.trim();
						Log.i("to string ine", "to string ine" + tmpstrin);

						Object item = getItem(pos);
						((TextBookExerciseQuestion) item).answers.get(pos).text = "";

						TextBookFillAdapter mAdapter;
						mAdapter = new TextBookFillAdapter(parentActivity, e,
								Boolean.FALSE);
						mAdapter.notifyDataSetChanged();

					}
					// Returning true for Enter consumes it, so the field does not receive the key
					// as input.
					return keyPress;
				}
			});
			if (item != null) {
				if (item instanceof TextBookExerciseQuestion) {

					Log.i("clicked cell", "TextBookExerciseQuestion="
							+ ((TextBookExerciseQuestion) item).getText());

					// Measure the text before the bracketed gap and the gap itself to place the answer field
					String tmpString1 = new String();
					String tmpstrin2 = new String();
					String tmpstrin3 = new String();
					tmpString1 = ((TextBookExerciseQuestion) item).getText();
					// The text must contain '[' followed by ']', or substring throws. For "I [am]
					// here", the prefix "I " gives width k and "[am]" gives width s.
					tmpstrin2 = tmpString1.substring(0, tmpString1.indexOf('['));
					textViewQ.setText("" + tmpstrin2);
					// Zero is an UNSPECIFIED measure spec, so the measured width is the text's
					// natural width.
					textViewQ.measure(0, 0);
					int k = textViewQ.getMeasuredWidth();
					tmpstrin3 = tmpString1.substring(tmpString1.indexOf('['),
							((tmpString1.indexOf(']')) + 1));
					textViewA.setText("" + tmpstrin3);
					textViewA.measure(0, 0);
					int s = textViewA.getMeasuredWidth();
					// Restores the full question after measuring, so the answer field sits over
					// the gap in the complete sentence.
					textViewQ
							.setText("" + ((TextBookExerciseQuestion) item).getText());
					textViewA.setText(((TextBookExerciseQuestion) item).answers.get(pos).text);
					RelativeLayout.LayoutParams layoutParams;
					// The 20 by 10 size passed in is overwritten at once by a 55-pixel height and
					// the measured width.
					layoutParams = new RelativeLayout.LayoutParams(20, 10);
					layoutParams.height = 55;
					// Starts the field 3 pixels before the gap and makes it 1 pixel wider than the
					// gap, so it covers the brackets.
					layoutParams.leftMargin = k - 3;

					layoutParams.width = s + 1;
					textViewA.setLayoutParams(layoutParams);
					// Zero padding keeps the field's text inside the measured gap width.
					textViewA.setPadding(0, 0, 0, 0);

					textViewA.setVisibility(View.VISIBLE);

					textViewQ.setVisibility(View.VISIBLE);

					// Row pos is checked in its own slot, answers.get(pos), where typing stored the
					// text; the field then shows the expected answer, coloured green or red.
					if (((TextBookExerciseQuestion) item).answers.get(pos).text != null
							&& ((TextBookExerciseQuestion) item).answers.get(pos).text
									.equalsIgnoreCase(((TextBookExerciseQuestion) item).answers
											.get(pos).answer))

					{
						
						textViewA.setBackgroundColor(Color.GREEN);
						textViewA.setText(((TextBookExerciseQuestion) item).answers.get(pos).answer);

					} else {
						
						textViewA.setBackgroundColor(Color.RED);
						// The expected answer is shown whether the entry was right or wrong; only
						// the colour tells them apart.
						textViewA.setText(((TextBookExerciseQuestion) item).answers.get(pos).answer);
					}

				}
			}
		} else {
			if (convertView == null) {
				view = inflater.inflate(R.layout.fill_list_row, parent, false);
			} else {
				view = convertView;
			}
			view.setBackgroundColor(Color.TRANSPARENT);

			EditText textViewQ = (EditText) view.findViewById(R.id.fillQuesText);
			EditText textViewA = (EditText) view.findViewById(R.id.fillAnswText);
			Object item = getItem(pos);
			textViewA.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Handle the "enter" key
					boolean keyPress = false;
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Store the typed answer
						keyPress = true;
						Log.i("started with position", "started with position"
								+ pos);
						EditText textViewA = (EditText) v
								.findViewById(R.id.fillAnswText);

						tmpstrin = textViewA.getText().toString()
								.trim();
						Log.i("to string ine", "to string ine" + tmpstrin);

						Object item = getItem(pos);
						((TextBookExerciseQuestion) item).answers.get(pos).text = tmpstrin;

						TextBookFillAdapter mAdapter;
						mAdapter = new TextBookFillAdapter(parentActivity, e,
								Boolean.FALSE);
						mAdapter.notifyDataSetChanged();

					}
					return keyPress;
				}
			});
			if (item != null) {
				if (item instanceof TextBookExerciseQuestion) {
					Log.i("clicked cell", "TextBookExerciseQuestion="
							+ ((TextBookExerciseQuestion) item).getText());
					String tmpString1 = new String();
					String tmpstrin2 = new String();
					String tmpstrin3 = new String();
					tmpString1 = ((TextBookExerciseQuestion) item).getText();
					tmpstrin2 = tmpString1.substring(0, tmpString1.indexOf('['));
					textViewQ.setText("" + tmpstrin2);
					textViewQ.measure(0, 0);
					int k = textViewQ.getMeasuredWidth();
					tmpstrin3 = tmpString1.substring(tmpString1.indexOf('['),
							((tmpString1.indexOf(']')) + 1));
					textViewA.setText("" + tmpstrin3);
					textViewA.measure(0, 0);
					int s = textViewA.getMeasuredWidth();
					textViewQ
							.setText("" + ((TextBookExerciseQuestion) item).getText());
					// Shows any answer already stored for this row, so rebinding keeps earlier
					// input.
					textViewA.setText(((TextBookExerciseQuestion) item).answers.get(pos).text);
					RelativeLayout.LayoutParams layoutParams;
					layoutParams = new RelativeLayout.LayoutParams(20, 10);
					layoutParams.height = 55;
					layoutParams.leftMargin = k - 3;

					layoutParams.width = s + 1;
					textViewA.setLayoutParams(layoutParams);

					textViewA.setVisibility(View.VISIBLE);

					textViewQ.setVisibility(View.VISIBLE);

				}
			}
		}
		return view;
	}

	/**
	 * Counts by iterating, giving the same result as the number of questions.
	 */
	public int getCount() {
		int cur = 0;

		for (TextBookExerciseQuestion question : e.questions) {
			cur++;
		}
		return cur;
	}

	/**
	 * Walks from the start on every call and returns null past the end, which getView's null check
	 * skips.
	 */
	public Object getItem(int index) {
		Log.i("textBookItemAtIndex", "textBookItemAtIndex.index=" + index);
		int cur = 0;
		TextBookExerciseQuestion question = null;
		for (Iterator<TextBookExerciseQuestion> iterator = e.questions
				.iterator(); iterator.hasNext();) {
			question = iterator.next();
			if (cur == index) {
				return question;
			}
			cur++;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ids are positions, which stay fixed because the question list is never reordered here.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public int getItemViewType(int pos) {
		// With this type the list does not hand these rows back as convertView, so each bind
		// normally inflates a new row.
		return Adapter.IGNORE_ITEM_VIEW_TYPE;
	}

	public int getViewTypeCount() {
		return 1;
	}
}
