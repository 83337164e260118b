/*
 * Backs a reorderable list of an exercise's answers that the user lines up against the exercise's
 * questions by position. The answer list lives in a static field shared by every instance. A
 * non-verify adapter copies the exercise answers into it, and the drag and remove callbacks
 * reorder it in place. A verify adapter copies only the questions and reads that shared list,
 * coloring each row green or red by comparing the answer at a position with the question at the
 * same position.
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
import com.tallelor.android.edu.player.TextBookExerciseAnswer;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;

import java.util.ArrayList;

public final class  TextBookMatchAnswAdapter extends BaseAdapter implements RemoveListener, DropListener{

    private LayoutInflater mInflater;
    private int[] mLayouts;
    private int[] mIds;
    /**
     * Static, so one list serves every instance; init reassigns it only outside verify mode, so a
     * verify adapter shows the order left by the last non-verify adapter.
     */
    public static ArrayList<TextBookExerciseAnswer> mContent;
    /**
     * Copy of the exercise questions; the question at index i is the one the answer at row i is
     * matched against.
     */
    public ArrayList<TextBookExerciseQuestion> matchQuest;
    private Boolean verifymode;

    /**
     * The default row uses the platform single-text layout and starts outside verify mode.
     */
    public TextBookMatchAnswAdapter(Context context, TextBookExercise currentExercise) {
        init(context, new int[]{ android.R.layout.simple_list_item_1 },
                new int[]{ android.R.id.text1 },currentExercise,false);
    }

    public TextBookMatchAnswAdapter(Context context, int[] itemLayouts, int[] itemIDs,TextBookExercise currentExercise,Boolean verifymode) {
        init(context, itemLayouts, itemIDs,currentExercise,verifymode);
    }

    private void init(Context context, int[] layouts, int[] ids,TextBookExercise currentExercise,Boolean verifymode2){
        mInflater = LayoutInflater.from(context);
        mIds = ids;
        mLayouts = layouts;
        verifymode=verifymode2;
        // Both branches copy the questions into a new list; only the non-verify branch also
        // replaces the shared answer list with a new list, so reordering rows does not reorder
        // currentExercise.answers itself.
        if (verifymode == true){
        matchQuest = new ArrayList<TextBookExerciseQuestion>();
        for (TextBookExerciseQuestion curQuest:currentExercise.questions){
            matchQuest.add(curQuest);
        }}

            else {


            matchQuest = new ArrayList<TextBookExerciseQuestion>();
            for (TextBookExerciseQuestion curQuest : currentExercise.questions) {
                matchQuest.add(curQuest);
            }

                ArrayList<TextBookExerciseAnswer> mContent1 = new ArrayList<TextBookExerciseAnswer>();
                for (TextBookExerciseAnswer curAns : currentExercise.answers) {
                    mContent1.add(curAns);
                }
                mContent = mContent1;

        }
    }


    /**
     * The row count follows the shared answer list, so it drops after each accepted onRemove.
     */
    public int getCount() {
        return mContent.size();
    }

    public TextBookExerciseAnswer getItem(int position) {
        return mContent.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        // Outside verify mode each bind recomputes the selected flag of every answer, not just
        // this row: answer i is selected when its answerId equals the answersId of question i.
        // This needs at least as many questions as answers, or matchQuest.get throws.
        if (verifymode == false){
            TextBookExerciseAnswer com = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(mLayouts[0], null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(mIds[0]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(com.answer);
        Log.i("position match","position match" +position);
            // Example: with questions expecting ids 7 and 9 and the list ordered 9, 7, both
            // answers end up unselected; after onDrop(1, 0) the order is 7, 9 and both are
            // selected on the next bind.
            int cur = 0;
            for (TextBookExerciseAnswer curQuest:mContent){
                Log.i("mContent object1","mContent object1" +curQuest.answerId);
                Log.i("mContent object2","mContent object2" +matchQuest.get(cur).answersId);
                if (matchQuest.get(cur).answersId == curQuest.answerId) {
                    Log.i("mpainei sto true", "mpainei sto true");
                    curQuest.selected = true;
                }
                else{
                    Log.i("mpainei sto false", "mpainei sto false");
                    curQuest.selected = false;
                }
                cur++;
            }

        return convertView;
    }
        else {
            // In verify mode the row is only colored: green when the answer at this position has
            // the id that the question at this position expects, red otherwise.
            TextBookExerciseAnswer com = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(mLayouts[0], null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(mIds[0]);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(com.answer);
            Log.i("position", "position" + position);
            Log.i("check giagkrizarisma", "check giagkrizarisma" + matchQuest.get(position).answersId + com.answerId);
            if (matchQuest.get(position).answersId == mContent.get(position).answerId)
                holder.text.setBackgroundColor(Color.GREEN);
            else
                holder.text.setBackgroundColor(Color.RED);

            return convertView;
        }
    }

    public void onRemove(int which) {
        // Indices outside the list are ignored.
        if (which < 0 || which >= mContent.size()) return;
        mContent.remove(which);
    }

    /**
     * Moves one answer by removing it and reinserting it at to, counted in the shortened list.
     * Example: [A, B, C] with onDrop(0, 2) gives [B, C] and then [B, C, A]. Both indices must be
     * valid positions.
     */
    public void onDrop(int from, int to) {
        TextBookExerciseAnswer temp = mContent.get(from);
        mContent.remove(from);
        mContent.add(to, temp);
    }

    /**
     * Caches the row's text view in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView text;
    }
}
