/*
 * Shows an exercise's questions one per row, in the order of exercise.questions, using the
 * match_list_quest_row layout. getCount and getItem both walk the question list on every call, so
 * row index i maps straight to the question at index i.
 */
package com.tallelor.android.edu.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelor.android.edu.player.TextBookExercise;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class TextBookMatchQuestAdapter extends BaseAdapter{


    private TextBookExercise exercise;
    
    private LayoutInflater inflater;
    private Activity parentActivity;
   
    public TextBookMatchQuestAdapter(Activity parentActivity, TextBookExercise currentExercise) {
        this.parentActivity = parentActivity;
        exercise = currentExercise;

        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses convertView when one is given; the background is reset to transparent on every bind,
     * so a recycled row does not keep an earlier color.
     */
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView==null) {
            view = inflater.inflate(R.layout.match_list_quest_row, parent, false);
        } else {
            view = convertView;
        }

        view.setBackgroundColor(Color.TRANSPARENT);

        TextView textViewQ = (TextView) view.findViewById(R.id.match_list_que_row);
               

        Object eItem = getItem(pos);

        // Only a question item sets the text; a null item, for an index past the end, leaves
        // whatever text the recycled row already had.
        if (eItem != null && eItem instanceof TextBookExerciseQuestion) {
            Log.i("clicked cell","TextBookExerciseQuestion="+((TextBookExerciseQuestion)eItem).getText());

            textViewQ.setText(((TextBookExerciseQuestion)eItem).getText());

                       
        }

        return view;
    }

    @Override
    public int getCount() {
        // Counts by iterating, which gives the size of the question list; an empty list gives 0
        // rows.
        int totalCounter = 0;

        // iterate over questions
        for (TextBookExerciseQuestion question : exercise.questions) {
            totalCounter++;
        }
        return totalCounter;
    }

    @Override
    public Object getItem(int index) {
        Log.i("textBookItemAtIndex","textBookItemAtIndex.index="+index);
        // Linear scan that returns the question at index, or null when index is negative or not
        // less than the number of questions.
        int currentCounter = 0;

        // iterate over questions
        for (TextBookExerciseQuestion question: exercise.questions) {
            if (currentCounter==index) { // return the question
            	TextBookExerciseQuestion curQuest = question;
                return curQuest;
            }
            currentCounter++;
           
        }
       return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int pos) {
        return Adapter.IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * All rows share one layout, so a single view type is reported.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
