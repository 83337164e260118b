/*
 * Backs a list of highlight colour choices, one radio button and sample swatch per row, and writes
 * the choice into Settings.selectedhighlightColor. getView checks the row whose position is held
 * in a static field, paints the sample for the first four rows, and puts matching touch listeners
 * on the sample text and the radio button. A touch stores the position and maps it to a
 * ReadingInfo highlight constant. It then rebinds every row through notifyDataSetChanged so only
 * that row stays checked, and saves the choice with Settings.saveSettings.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReadingInfo;

import java.util.ArrayList;

public class HighlightColorsAdapter extends BaseAdapter {

    private ArrayList<String> options;
    private LayoutInflater inflater;
    private Activity parentActivity;
    /**
     * Shared by all instances; -1 matches no row until a default or a touch sets it.
     */
    private  static int selectedPosition = -1;
  

    public HighlightColorsAdapter(Activity activity, ArrayList<String> fileNames) {
        parentActivity = activity;
        options = fileNames;
        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.highlightcolors_adapter_row, parent, false);
        } else {
			view = convertView;
		}
        String item = getItem(pos);
        if(item != null) {
        	
        	// A stored "def", in any case, selects row 0, the same row a touch maps to
        	// HLT_COLOR_4. For any other stored value the static position keeps its last value.
        	if(Settings.selectedhighlightColor.equalsIgnoreCase("def")  ){
        		selectedPosition = 0;
        	}
        	
        	
        	RadioButton r = (RadioButton) view.findViewById(R.id.colorRadioBtn);
        	r.setChecked(selectedPosition == pos);
        	
        	final TextView col = (TextView) view.findViewById(R.id.colorTextview);
        	
        	// background colour of each row's sample
        	if(pos==0){
        		// Only positions 0 to 3 get a sample colour; any later row keeps whatever
        		// background its recycled view had.
        		col.setBackgroundColor(Color.parseColor("#00FF00"));
        	}else if(pos==1){
        		col.setBackgroundColor(Color.parseColor("#EE9572"));
        	}else if(pos==2){
        		col.setBackgroundColor(Color.parseColor("#EECBAD"));
        	}else if(pos==3){
        		col.setBackgroundColor(Color.parseColor("#FFBBFF"));
        	}
        	
        	col.setText(item);
        	col.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    Log.i("highlightcolor position","position" + pos);
                    selectedPosition = pos;
                     
                    if(selectedPosition == 0 ){
                       Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_4 ;
                    }else if(selectedPosition == 1){
                    	Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_1  ;
                    }else if(selectedPosition == 2){
                    	Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_2  ;
                    }else if(selectedPosition == 3){
                    	Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_3  ;
                    }
                    notifyDataSetChanged();
                    Settings.saveSettings(parentActivity);
                    return false;
                }
       });
        	
            // Repeats the text listener's mapping and save, so touching either part of the row
            // selects it.
            r.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    Log.i("pairnei to gamo onclick","pairnei to gamo onclick" + pos);
                    selectedPosition = pos;
                    Log.i("highlightcolor position","position" + pos);
                    selectedPosition = pos;
                     
                      
                    if(selectedPosition == 0 ){
                       Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_4 ;;
                    }else if(selectedPosition == 1){
                    	 Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_1 ;
                    }else if(selectedPosition == 2){
                    	 Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_2  ;
                    }else if(selectedPosition == 3){
                    	 Settings.selectedhighlightColor = ReadingInfo.HLT_COLOR_3 ;
                    }
                    notifyDataSetChanged();
                    Settings.saveSettings(parentActivity);
                 
                    return false;
                }
       });
        }
        return view;
    }

    @Override
    public int getCount() {
        Log.i("getCount","getCount" + options.size());
    	return options.size();
    }

    @Override
    public String getItem(int pos) {
        return options.get(pos);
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
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    public void onRadioButtonClick(View v){
    	Log.i("00000000000","0000000000");
    }
}
