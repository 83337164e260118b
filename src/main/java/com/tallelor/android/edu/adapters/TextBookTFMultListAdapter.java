/*
 * Shows an exercise as one flat list where each question row is followed by a row for each of its
 * answers. getCount and getItem walk exercise.questions in the same order to map a list position
 * to a question or answer. getView fills the shared row layout, showing the question text view or
 * the answer text view. verifyMode picks the coloring: correctness colors in verify mode, or only
 * selected answers in blue otherwise.
 */
package com.tallelor.android.edu.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelor.android.edu.player.TextBookExercise;
import com.tallelor.android.edu.player.TextBookExerciseAnswer;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class TextBookTFMultListAdapter extends BaseAdapter{

	private Activity 			parentActivity;
	private TextBookExercise    exercise;
	private LayoutInflater      inflater;

	/**
	 * Unboxed in getView, so a null value would throw there.
	 */
	private Boolean verifyMode;
	
	public TextBookTFMultListAdapter(Activity activity, TextBookExercise exercise, Boolean verifyMode) {
		super();
		this.parentActivity = activity;
		this.exercise = exercise;
		
		inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.verifyMode = verifyMode;
		
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		if(this.verifyMode)
		{
			if(view==null)
				view = inflater.inflate(R.layout.tf_mult_list_row, parent,false);
			
			// Reset first because a reused row keeps its earlier color, which would otherwise show
			// on a question or on a plain answer.
			view.setBackgroundColor(Color.TRANSPARENT);
			
			TextView tf_mult_list_row_que = (TextView)view.findViewById(R.id.tf_mult_list_row_que);	
			TextView tf_mult_list_row_ans = (TextView)view.findViewById(R.id.tf_mult_list_row_ans);
	
			
			Object item = this.getItem(pos);
			
			if(item!= null)
			{				
				if(item instanceof TextBookExerciseQuestion)
				{
					Log.i("clicked cell", "TextBookExerciseQuestion="+((TextBookExerciseQuestion)item).getText());
					tf_mult_list_row_que.setText(((TextBookExerciseQuestion)item).getText());
					tf_mult_list_row_ans.setVisibility(View.GONE);
					tf_mult_list_row_que.setVisibility(View.VISIBLE);
				}
				else if(item instanceof TextBookExerciseAnswer)
				{
					Log.i("clicked cell", "TextBookExerciseAnswer="+((TextBookExerciseAnswer)item).getText());
					tf_mult_list_row_ans.setText(((TextBookExerciseAnswer)item).getText());
					tf_mult_list_row_que.setVisibility(View.GONE);
					tf_mult_list_row_ans.setVisibility(View.VISIBLE);
					
					// In verify mode a selected correct answer is blue, a selected wrong one red,
					// and an unselected correct one green. An unselected wrong answer stays
					// transparent from the reset above.
					if(((TextBookExerciseAnswer)item).selected==true && ((TextBookExerciseAnswer)item).isCorrect()==true)
					{
						view.setBackgroundColor(Color.BLUE);
						
					}
					else if(((TextBookExerciseAnswer)item).selected==true && ((TextBookExerciseAnswer)item).isCorrect()==false)
					{
						view.setBackgroundColor(Color.RED);
						
					}
					else if(((TextBookExerciseAnswer)item).selected==false && ((TextBookExerciseAnswer)item).isCorrect()==true)
					{
						view.setBackgroundColor(Color.GREEN);
						
					}
					
				}
			}
		}
		else
		{
			if(view==null)
				view = inflater.inflate(R.layout.tf_mult_list_row, parent,false);
		
			view.setBackgroundColor(Color.TRANSPARENT);
		
			TextView tf_mult_list_row_que = (TextView)view.findViewById(R.id.tf_mult_list_row_que);	
			TextView tf_mult_list_row_ans = (TextView)view.findViewById(R.id.tf_mult_list_row_ans);
	
		
			Object item = this.getItem(pos);

			if(item!= null)
			{				
				if(item instanceof TextBookExerciseQuestion)
				{
					Log.i("clicked cell", "TextBookExerciseQuestion="+((TextBookExerciseQuestion)item).getText());
					tf_mult_list_row_que.setText(((TextBookExerciseQuestion)item).getText());
					tf_mult_list_row_ans.setVisibility(View.GONE);
					tf_mult_list_row_que.setVisibility(View.VISIBLE);
				}
				else if(item instanceof TextBookExerciseAnswer)
				{
					Log.i("clicked cell", "TextBookExerciseAnswer="+((TextBookExerciseAnswer)item).getText());
					tf_mult_list_row_ans.setText(((TextBookExerciseAnswer)item).getText());
					tf_mult_list_row_que.setVisibility(View.GONE);
					tf_mult_list_row_ans.setVisibility(View.VISIBLE);
					// Outside verify mode correctness is not shown, and only the selection is
					// marked.
					if(((TextBookExerciseAnswer)item).selected==true)
					{
						view.setBackgroundColor(Color.BLUE);
					}
				}	
			}
		}
		return view;
	}

	@Override
	public int getCount() {
		int cur = 0;
		
		// Counts one row per question plus one per answer: two questions with 3 and 2 answers give
		// 2 + 3 + 2 = 7.
		for (TextBookExerciseQuestion question : this.exercise.questions) {
			for (TextBookExerciseAnswer answer : question.answers) {
				cur++;
			}
			cur++;
		}
		
		return cur;
	}
	
	@Override
	public int getItemViewType(int pos)
	{
	    // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not hand these rows back for
	    // reuse.
	    return -1;
	}

	@Override
	public int getViewTypeCount()
	{
	    return 1;
	}

	@Override
	public boolean hasStableIds()
	{
	    // getItemId returns the position, so an id follows the row's place, not the item.
	    return true;
	}
	
	@Override
	public Object getItem(int index) {
		Object item = null;
		
		Log.i("textBookItemAtIndex", "textBookItemAtIndex.index="+index);
		
		// Items are laid out as each question followed by its answers.
		int cur =0;
		// With questions of 3 and 2 answers, index 0 is the first question, 1 to 3 its answers, 4
		// the second question, and 5 and 6 its answers. An index past the end returns null, and
		// getView then leaves the row unfilled.
		for (TextBookExerciseQuestion question : this.exercise.questions) 
		{
			if(cur == index)
			{
				item = question;
				break;
			}
			else
			{	
				boolean exit = false;
				for (TextBookExerciseAnswer answer : question.answers) {
					cur++;
					if(cur == index)
					{
						item = answer;
						exit = true;
						break;
					}
				}
				if(exit)
					break;

				// Steps past the last answer so cur matches the next question's position.
				cur++;
			}
		}
		
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
