package com.tallelor.android.edu.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

/**
 * Shows a list of menu names. The caller's item layout must contain R.id.menuDialogListItem.
 */
public class TextBookMenuItemsAdapter extends BaseAdapter {

	private ArrayList<String> menuItemsNames;
	private LayoutInflater inflater;
    private Activity parentActivity;
    private int itemLayoutId;
    
	public TextBookMenuItemsAdapter(Activity parentActivity, int itemLayoutId, ArrayList<String> menuItemsNames) {
		this.parentActivity = parentActivity;
		this.itemLayoutId = itemLayoutId;
        this.menuItemsNames = menuItemsNames;
        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	 public View getView(final int pos, View convertView, ViewGroup parent) {
	        View view = null;
	        if (convertView==null) {
	        	Log.i("erxete sto TextBookTFMultListAdapter","erxete sto TextBookTFMultListAdapter");
	            view = inflater.inflate(itemLayoutId, parent, false);
	        } else {
	            view = convertView;
	        }

	        TextView textView = (TextView) view.findViewById(R.id.menuDialogListItem);

	        String test, test2;
	        String teststr = menuItemsNames.get(pos);
	        // An empty name skips the loop, so the recycled view keeps its previous text.
	        int len = teststr.length();
	        test="";
	        test2 = "";
	        // Grows a prefix one character at a time. The whole name is shown unless a prefix
	        // overflows the measured row; the name is then broken before the first character that
	        // overflows. A row not measured yet shows the whole name.
	        for (int i = 0; i < len; i++) {
        		test2 = test;
        		test = test + teststr.charAt(i);
        		if(isTooLarge(textView, test)) {
        			Log.i("ine megalitero","ine megalitero");
        			test2=test2+"\n";
        			test2= test2 + teststr.substring(i,len);
        			Log.i("to text poy pai na vali sto item ine","to text poy pai na vali sto item ine"+test2);
        			
        			textView.setText(test2);
        			break;
        		}
        		else
        			textView.setText(teststr);
        			
        	}
	        
	        return view;
	 }
	
	@Override
	public int getCount() {
		// A null list gives zero rows and getItem returns null.
		return menuItemsNames != null ? menuItemsNames.size() : 0;
	}

	@Override
	public Object getItem(int idx) {
		return menuItemsNames != null ? menuItemsNames.get(idx) : null;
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

	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }
	    
	    /**
	     * True once the rendered width reaches the view's measured width. Before the view has been
	     * measured that width is 0, and every string counts as fitting.
	     */
	    private boolean isTooLarge(TextView text, String newText) {
	        float textWidth = text.getPaint().measureText(newText);
	        return text.getMeasuredWidth() > 0 && textWidth >= text.getMeasuredWidth();
	    }
	
}
