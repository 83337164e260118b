/*
 * Backs a list of sharing choices, one radio button per row, and writes the choice into the shared
 * SocialSharing.fbPostOptionSelected string. getView binds each row and puts touch listeners on
 * both its text and its radio button. A touch maps the row position to "always", "once" or "never"
 * and stores the position. It then calls notifyDataSetChanged, so every row is rebound and only
 * the touched row stays checked. The selected position is static, so every instance of the adapter
 * shares it.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallelor.android.util.Log;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

public class FacebookPostSettsAdapter extends BaseAdapter {

    private ArrayList<String> options;
    private LayoutInflater inflater;
    private Activity parentActivity;
    /**
     * Static, so the checked row outlives the adapter instance; -1 matches no row, so all radios
     * stay unchecked until a default or a touch sets it.
     */
    private  static int selectedPosition = -1;
  

    public FacebookPostSettsAdapter(Activity activity, ArrayList<String> fileNames) {
        parentActivity = activity;
        options = fileNames;
        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.facebook_post_row, parent, false);
        } else {
			view = convertView;
		}
        String item = getItem(pos);
        if(item != null) {
        	
        	// An unset or empty choice defaults to "never" and checks row 2, so row 2 is expected
        	// to be the "never" option.
        	if (SocialSharing.fbPostOptionSelected == null || SocialSharing.fbPostOptionSelected.length() == 0) { 
        		SocialSharing.fbPostOptionSelected = "never";
        		selectedPosition = 2;
        	}
        	
        	RadioButton r = (RadioButton) view.findViewById(R.id.fb_select_option);
        	// Set on every bind, so a recycled row's old checked state is always overwritten.
        	r.setChecked(selectedPosition == pos);
        	
        	final TextView col = (TextView) view.findViewById(R.id.fb_option_col);
        	col.setText(item);
        	col.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    Log.i("FacebookPostSettsAdapter position","position" + pos);
                    selectedPosition = pos;
                     
                      
                    if(selectedPosition == 0 ){
                       SocialSharing.fbPostOptionSelected = "always";
                    }else if(selectedPosition == 1){
                    	 SocialSharing.fbPostOptionSelected = "once";
                    }else if(selectedPosition == 2){
                    	 SocialSharing.fbPostOptionSelected = "never";
                    }
                    notifyDataSetChanged();
                    return false;
                }
       });
        	
            // Same mapping as the text listener, so touching either part of the row selects it.
            r.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    Log.i("pairnei to gamo onclick","pairnei to gamo onclick" + pos);
                    selectedPosition = pos;
                     
                      
                    if(selectedPosition == 0 ){
                       SocialSharing.fbPostOptionSelected = "always";
                    }else if(selectedPosition == 1){
                    	 SocialSharing.fbPostOptionSelected = "once";
                    }else if(selectedPosition == 2){
                    	 SocialSharing.fbPostOptionSelected = "never";
                    }
                    notifyDataSetChanged();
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
