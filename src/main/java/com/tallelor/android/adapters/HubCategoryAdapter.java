/*
 * Binds catalogue categories to rows showing an icon, the label and the label's first letter as a
 * badge. The icon choice depends on whether the adapter lists top-level categories or the children
 * of one parent.
 */
package com.tallelor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.hub.client.ClientCategory;
import com.tallelor.rrsheth.R;

import java.util.List;

public class HubCategoryAdapter extends ArrayAdapter<ClientCategory> {
	
	/**
	 * Index of the parent category, or -1 for the top level. getIcon reads this field, not the
	 * ViewGroup parameter of getView that shadows it.
	 */
	private int parent=-1;
	public HubCategoryAdapter(Context context, List<ClientCategory> objects) {
		super(context, 0, objects);
	}

	private int getIcon(int row) {
		int icon=0;
		
		// At the top level, icons cycle through five by row: row 7 gives 7%5=2, so catalog_0_2.
		if (parent==-1) { 
			switch (row%5) {
				case 0: icon=R.drawable.catalog_0_0; break;
				case 1: icon=R.drawable.catalog_0_1; break;
				case 2: icon=R.drawable.catalog_0_2; break;
				case 3: icon=R.drawable.catalog_0_3; break;
				default: icon=R.drawable.catalog_0_4; break;
			}
		} else { 
			// A child list uses one icon for every row, picked by the parent: parent 6 gives
			// catalog_1_1. A negative parent other than -1 yields a negative remainder and falls
			// to the default.
			switch (parent%5) {
				case 0: icon=R.drawable.catalog_1_0; break;
				case 1: icon=R.drawable.catalog_1_1; break;
				case 2: icon=R.drawable.catalog_1_2; break;
				case 3: icon=R.drawable.catalog_1_3; break;
				default: icon=R.drawable.catalog_1_4; break;
			}
		}
		return icon;
	}

	public HubCategoryAdapter(Context context, List<ClientCategory> objects, int parent) {
		super(context, 0, objects);
		this.parent=parent;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate( ThemeManager.SIMPLETHEME ? R.layout.catalog_category_row : R.layout.fst_catalog_category_row, null);
		}

		ClientCategory item = getItem(position);
		if (item != null) {

			ImageView icon =(ImageView) v.findViewById(R.id.icon);
			icon.setImageResource(getIcon(position));

			TextView title=(TextView) v.findViewById(R.id.title);
			String label="";
			// The label falls back to the category name when it is absent.
			if (item.getLabel() != null)
				label=item.getLabel();
			else
				label=item.getName();
			
			// store-specific renaming of category labels
			if (Settings.store.equalsIgnoreCase("cosmobooks")) {
				if (label.contains("Alverix"))
					label=label.replace("Alverix", "CosmoBooks");
			}
			
			title.setText(label);

			TextView letter=(TextView) v.findViewById(R.id.letter);

			// The badge is the first character, so "History" gives "H". An empty or null label
			// gives an empty badge.
			letter.setText((label!=null && label.length()>0)?label.substring(0, 1) : "");
		}

		if (position == getCount()-1) {
			v.findViewById(R.id.bottomspace).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.bottomspace).setVisibility(View.GONE);
		}

		return v;
	}

}
