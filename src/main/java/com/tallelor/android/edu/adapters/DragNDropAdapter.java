/*
 * Shows an exercise's questions as a reorderable list, and in verify mode colours each row by
 * whether its first answer's text matches that answer's expected value. The question list lives in
 * the static mContent, which is shared by every instance. Only a non-verify instance builds
 * mContent from the exercise and numbers it. A verify-mode instance therefore needs a non-verify
 * one to have been created first, and then shows whatever order that list was left in. Drag
 * callbacks (onDrop, onRemove) edit the shared list in place, and onDrop renumbers each question's
 * first answer text to its new index.
 */
package com.tallelor.android.edu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelor.android.edu.player.DropListener;
import com.tallelor.android.edu.player.RemoveListener;
import com.tallelor.android.edu.player.TextBookExercise;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;

import java.util.ArrayList;

public final class DragNDropAdapter extends BaseAdapter implements
		RemoveListener, DropListener {
	/**
	 * Static and shared across instances and with renumber; a verify-mode adapter reads the list
	 * the last non-verify init left here.
	 */
	public static ArrayList<TextBookExerciseQuestion> mContent;
	private LayoutInflater mInflater;
	private int[] mLayouts;
	private int[] mIds;
	/**
	 * Unboxed in init and getView, so it must not be null or those calls throw
	 * NullPointerException.
	 */
	private Boolean verifymode;
	/**
	 * Static, so each new adapter overwrites the context seen by all of them.
	 */
	private static Context context;

	public DragNDropAdapter(Context context, TextBookExercise e) {
		// Not in verify mode, so the content is built from the exercise's questions.
		init(context, new int[] { android.R.layout.simple_list_item_1 },
				new int[] { android.R.id.text1 }, e, Boolean.FALSE);
	}

	/**
	 * Only element 0 of itemLayouts and itemIDs is ever read, because getView's index choice is 0
	 * on both branches.
	 */
	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs,
			TextBookExercise e, Boolean verifymode) {
		init(context, itemLayouts, itemIDs, e, verifymode);
	}

	private void init(Context context, int[] layouts, int[] ids,
			TextBookExercise e, Boolean verifymode) {

		this.mInflater = LayoutInflater.from(context);

		this.mIds = ids;
		this.mLayouts = layouts;
		this.verifymode = verifymode;
		if (!verifymode) {
			ArrayList<TextBookExerciseQuestion> mListContent = new ArrayList<TextBookExerciseQuestion>();
			// The list holds references to the exercise's own question objects, so renumber and
			// getView write into the exercise itself.
			for (TextBookExerciseQuestion v : e.questions) {

				Log.i("v.getText()", "v.getText()" + v.getText());
				mListContent.add(v);
			}
			ArrayList<TextBookExerciseQuestion> content = new ArrayList<TextBookExerciseQuestion>(
					mListContent.size());
			for (int i = 0; i < mListContent.size(); i++) {
				content.add(mListContent.get(i));
			}
			mContent = content;
			// With three questions, their first answers' text becomes "0", "1" and "2".
			renumber();
		}
		this.context = context;
	}

	/**
	 * Throws NullPointerException if no non-verify adapter has filled mContent yet.
	 */
	public int getCount() {
		return mContent.size();
	}

	public TextBookExerciseQuestion getItem(int position) {
		return mContent.get(position);
	}

	/**
	 * The id is just the position, so an item's id changes when it is dragged elsewhere.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (verifymode) {
			TextBookExerciseQuestion item = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						mLayouts[item instanceof TextBookExerciseQuestion ? 0
								: 0], null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(mIds[item instanceof TextBookExerciseQuestion ? 0
								: 0]);
				convertView.setTag(holder);
			} else {
				// A recycled row reuses the holder stored as its tag when it was first inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(item.getText());
			Log.i("position", "position" + position);
			Log.i("answer se position", ""
					+ item.answers.get(0).text);
			Log.i("answer se position", ""
					+ item.answers.get(0).answer);

			// A row whose stored text is "2" turns green against an expected answer of "2", and
			// red for anything else; each question needs at least one answer.
			if (item.answers.get(0).text
					.equalsIgnoreCase(item.answers.get(0).answer))
				holder.text.setBackgroundColor(Color.GREEN);
			else
				holder.text.setBackgroundColor(Color.RED);
			 
			
		} else { 

			TextBookExerciseQuestion item = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						mLayouts[item instanceof TextBookExerciseQuestion ? 0
								: 0], null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(mIds[item instanceof TextBookExerciseQuestion ? 0
								: 0]);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(item.getText());
			Log.i("position", "position" + position);
			// Writing the position into the first answer happens on every bind, and init and onDrop
			// renumber every row, so the stored answer tracks each row's place, shown or not.
			item.answers.get(0).text = Integer
					.toString(position);
			Log.i("answer se position", ""
					+ item.answers.get(0).text);
			Log.i("answer se position", ""
					+ item.answers.get(0).answer);		
		}
		return convertView;
	}

	/**
	 * Indexes outside 0..size-1 are ignored rather than throwing.
	 */
	public void onRemove(int which) {
		if (which < 0 || which >= mContent.size())
			return;
		mContent.remove(which);
	}

	/**
	 * Removing first and then inserting shifts the target: for [A,B,C], from 0 to 2 gives [B,C,A],
	 * and renumber then sets B=0, C=1, A=2. Indexes are not range-checked.
	 */
	public void onDrop(int from, int to) {
		TextBookExerciseQuestion temp = mContent.get(from);
		mContent.remove(from);
		mContent.add(to, temp);
		renumber();
	}

	/**
	 * Static because it works only on the static mContent.
	 */
	private static void renumber() {
		for (int i = 0; i < mContent.size(); i++)
			mContent.get(i).answers.get(0).text = Integer.toString(i);
	}

	/**
	 * Caches the row's TextView so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView text;

	}
}
