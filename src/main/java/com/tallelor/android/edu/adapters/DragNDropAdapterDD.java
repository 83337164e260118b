/*
 * Builds one mixed list for a drag-and-drop gap exercise: first every question, then the answer
 * objects of the first question, held in the static mContent. getView shows a question with its
 * bracketed gap replaced by a blank, or by "[text]" once that row's answer slot has text. Answer
 * rows show their answer string with the row's image visible. onDrop copies an answer row's string
 * into a question row's slot when an answer is dropped onto a question. Verify mode renders the
 * same way but also colours each question green or red. Question row p uses answers.get(p), so
 * each question must have more than p answers. A verify-mode instance needs an earlier non-verify
 * one to have filled the static list.
 */
package com.tallelor.android.edu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.edu.player.DropListener;
import com.tallelor.android.edu.player.RemoveListener;
import com.tallelor.android.edu.player.TextBookExercise;
import com.tallelor.android.edu.player.TextBookExerciseAnswer;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

public final class DragNDropAdapterDD extends BaseAdapter implements
		RemoveListener, DropListener {
	/**
	 * Static and shared by every instance; after a non-verify init it is the same list object as
	 * mList.
	 */
	public static ArrayList<Object> mContent;
	private LayoutInflater mInflater;
	private int[] mLayouts;
	private int[] mIds;
	private Boolean verifymode;
	public ArrayList<Object> mList;
	/**
	 * Holds the same answer objects as questions.get(0).answers, not copies, so those objects are
	 * both list rows and question 0's answer slots.
	 */
	public ArrayList<Object> mAnswList;
	/**
	 * Static although assigned through this, so the last adapter built sets it for all.
	 */
	public static TextBookExercise currentExercise;

	public DragNDropAdapterDD(Context context, TextBookExercise currentExercise) {
		// Not in verify mode, so the content is built from the exercise's questions.
		init(context, new int[] { android.R.layout.simple_list_item_1 },
				new int[] { android.R.id.text1 }, currentExercise, Boolean.FALSE);
	}

	public DragNDropAdapterDD(Context context, int[] itemLayouts, int[] itemIDs,
			TextBookExercise currentExercise, Boolean verifymode) {
		init(context, itemLayouts, itemIDs, currentExercise, verifymode);
	}

	private void init(Context context, int[] layouts, int[] ids,
			TextBookExercise currentExercise, Boolean verifymode) {

		this.mInflater = LayoutInflater.from(context);

		this.mIds = ids;
		this.mLayouts = layouts;
		// Assigns the static field, replacing the exercise for every instance.
		this.currentExercise = currentExercise;
		this.verifymode = verifymode;

		if (!verifymode) {

			mContent = new ArrayList<Object>();
			mList = new ArrayList<Object>();
			mAnswList = new ArrayList<Object>();
			for (TextBookExerciseQuestion v : currentExercise.questions) {

				mList.add(v);
			}
			// Throws IndexOutOfBoundsException when the exercise has no questions. Questions Q0
			// and Q1, with Q0 holding answers A0, A1 and A2, give [Q0,Q1,A0,A1,A2], count 5.
			for (TextBookExerciseAnswer t : currentExercise.questions.get(0).answers) {

				Log.i("v.getText()", "v.getText()" + t.answer);
				mAnswList.add(t);
			}
			// Appending after the questions keeps questions at positions 0..n-1 and answers from n
			// on, which the position-indexed answer slots depend on.
			for (Object x : mAnswList) {
				mList.add(x);
			}
			mContent = mList;
		}
	}

	public int getCount() {
		Log.i("mContent.size()", "mContent.size()" + mContent.size());
		return mContent.size();
	}

	public Object getItem(int position) {
		return mContent.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		Log.d("", "getView.position=" + position);
		if (verifymode) {
			Object item = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						mLayouts[item instanceof TextBookExerciseQuestion ? 0
								: 0], null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(mIds[item instanceof TextBookExerciseQuestion ? 0
								: 0]);
				// The grey background and black text are applied on both fresh and recycled views,
				// so a question row never keeps another row's colours from these lines.
				if (item instanceof TextBookExerciseQuestion) {
					holder.text.setBackgroundColor(Color.parseColor("#8b8989"));
					holder.text.setTextColor(Color.parseColor("#000000"));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (item instanceof TextBookExerciseQuestion) {
					holder.text.setBackgroundColor(Color.parseColor("#8b8989"));
					holder.text.setTextColor(Color.parseColor("#000000"));
				}
			}

			String tmpString1 = new String();
			String tmpstrin2 = new String();
			String tmpstrin3 = new String();

			if (item instanceof TextBookExerciseQuestion) {
				// Replace the bracketed gap with a blank, then show the given answer in it
				tmpstrin3 = "_______";
				tmpString1 = ((TextBookExerciseQuestion) item).getText();
				// The text must contain '[' and later ']', or substring throws. "The [cat] sat"
				// gives the gap "[cat]" and the display "The _______ sat".
				tmpstrin2 = tmpString1.substring(
						tmpString1.indexOf('['),
						((tmpString1.indexOf(']')) + 1));
				// String.replace swaps every occurrence of the gap, not just the first.
				tmpString1 = tmpString1.replace("" + (tmpstrin2), ""
						+ (tmpstrin3));

				Log.i("tmpString1", "tmpString1" + tmpString1);
				Log.i("tmpstrin2", "tmpstrin2" + tmpstrin2);
				Log.i("tmpstrin3", "tmpstrin3" + tmpstrin3);
				holder.text.setText(tmpString1);
				// Once the slot has text, the blank becomes that text in brackets, so a dropped
				// "dog" shows "The [dog] sat".
				if (((TextBookExerciseQuestion) item).answers.get(position).text != null) {
					tmpString1 = tmpString1.replace("" + (tmpstrin3), "["
							+ ((TextBookExerciseQuestion) item).answers
									.get(position).text + "]");
					holder.text.setText(tmpString1);

				} else {
					holder.text.setText(tmpString1);
				}

				// The inflated layout must contain R.id.ImageView01, or img is null and
				// setVisibility throws; the image is hidden for questions and shown for answers.
				ImageView img = (ImageView) convertView
						.findViewById(R.id.ImageView01);
				img.setVisibility(View.GONE);
				Log.i("dd", ""
						+ ((TextBookExerciseQuestion) item).text);

				Log.i("sto position", "sto position exo quest" + position);
				Log.i("to answer.text se position",
						"to answer.text se position"
								+ position
								+ ((TextBookExerciseQuestion) item).answers
										.get(position).text);

				// A still-empty slot is red, a slot matching the expected answer ignoring case is
				// green, and any other value is red.
				if (((TextBookExerciseQuestion) item).answers.get(position).text == null
						&& item instanceof TextBookExerciseQuestion)
					holder.text.setBackgroundColor(Color.RED);
				else if (((TextBookExerciseQuestion) item).answers.get(position).text != null
						&& ((TextBookExerciseQuestion) item).answers
								.get(position).text
								.toString()
								.equalsIgnoreCase(
										((TextBookExerciseQuestion) item).answers
												.get(position).answer
												.toString()))
					holder.text.setBackgroundColor(Color.GREEN);
				else
					holder.text.setBackgroundColor(Color.RED);
			} else if (item instanceof TextBookExerciseAnswer) {

				Log.i("sto position", "sto position exo answ" + position);
				holder.text.setText(((TextBookExerciseAnswer) item).answer);
				ImageView img1 = (ImageView) convertView
						.findViewById(R.id.ImageView01);
				img1.setVisibility(View.VISIBLE);

				Log.i("ds", "" + ((TextBookExerciseAnswer) item).answer);

			}
		} else {
			// The same rendering as verify mode without any green or red, so the learner sees only
			// the grey question rows and the draggable answers.
			Object item = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						mLayouts[item instanceof TextBookExerciseQuestion ? 0
								: 0], null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(mIds[item instanceof TextBookExerciseQuestion ? 0
								: 0]);
				if (item instanceof TextBookExerciseQuestion) {
					holder.text.setBackgroundColor(Color.parseColor("#8b8989"));
					holder.text.setTextColor(Color.parseColor("#000000"));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (item instanceof TextBookExerciseQuestion) {
					holder.text.setBackgroundColor(Color.parseColor("#8b8989"));
					holder.text.setTextColor(Color.parseColor("#000000"));
				}
			}

			String tmpString1 = new String();
			String tmpstrin2 = new String();
			String tmpstrin3 = new String();
			Log.i("position", "position" + position);

			if (item instanceof TextBookExerciseQuestion) {
				tmpstrin3 = "_______";
				tmpString1 = ((TextBookExerciseQuestion) item).getText();
				tmpstrin2 = tmpString1.substring(
						tmpString1.indexOf('['),
						((tmpString1.indexOf(']')) + 1));
				tmpString1 = tmpString1.replace("" + (tmpstrin2), ""
						+ (tmpstrin3));

				Log.i("tmpString1", "tmpString1" + tmpString1);
				Log.i("tmpstrin2", "tmpstrin2" + tmpstrin2);
				Log.i("tmpstrin3", "tmpstrin3" + tmpstrin3);
				holder.text.setText(tmpString1);
				// An answer row never reaches this branch, because the cast and slot lookup happen
				// only inside the question check.
				if (((TextBookExerciseQuestion) item).answers.get(position).text != null) {
					tmpString1 = tmpString1.replace("" + (tmpstrin3), "["
							+ ((TextBookExerciseQuestion) item).answers
									.get(position).text + "]");
					holder.text.setText(tmpString1);

				} else {
					holder.text.setText(tmpString1);
				}

				ImageView img = (ImageView) convertView
						.findViewById(R.id.ImageView01);
				img.setVisibility(View.GONE);
				Log.i("dd", ""
						+ ((TextBookExerciseQuestion) item).text);

				Log.i("to answer.text se position",
						"to answer.text se position"
								+ position
								+ ((TextBookExerciseQuestion) item).answers
										.get(position).answer);
			} else if (item instanceof TextBookExerciseAnswer) {

				holder.text.setText(((TextBookExerciseAnswer) item).answer);
				ImageView img1 = (ImageView) convertView
						.findViewById(R.id.ImageView01);
				img1.setVisibility(View.VISIBLE);

				Log.i("ds", "" + ((TextBookExerciseAnswer) item).answer);

			}
		}
		return convertView;
	}

	/**
	 * Does nothing, so rows can never be removed and the list's size stays fixed.
	 */
	public void onRemove(int which) {
	}

	/**
	 * Only an answer dropped onto a question has an effect, and the list order never changes.
	 * Dropping A1 at position 3 onto Q1 at position 1 sets Q1.answers.get(1).text to A1's answer
	 * string.
	 */
	public void onDrop(int from, int to) {
		if (((mContent.get(to) instanceof TextBookExerciseQuestion) && mContent
				.get(from) instanceof TextBookExerciseAnswer)) {
			Object item = getItem(to);
			((TextBookExerciseQuestion) item).answers.get(to).text = ((TextBookExerciseAnswer) mContent
					.get(from)).answer;
		}
	}

	/**
	 * Only the text view is cached; the image is looked up again on every bind.
	 */
	static class ViewHolder {
		TextView text;

	}
}
