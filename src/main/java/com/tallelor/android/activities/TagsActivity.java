/*
 * Lets the user pick Hub tags at two levels on one list. The list first shows tag categories, and
 * clicking a category swaps in that category's tags and shows the back button. Selections are
 * written straight into Hub.getTags(), so the back, clear and done buttons only switch adapters,
 * clear selections or close the screen.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.adapters.HubTagAdapter;
import com.tallelor.android.adapters.HubTagCategoryAdapter;
import com.tallelor.android.hub.Hub;
import com.tallelor.hub.media.NameLabelPair;
import com.tallelor.rrsheth.R;

public class TagsActivity extends ListActivity {
	public static final int REQUEST=746;
	
	private Button clear;
	private Button back;
	private Button done;
	
	private TextView header;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tags);  

        clear    = (Button) findViewById(R.id.clear);
        back     = (Button) findViewById(R.id.back);
        done     = (Button) findViewById(R.id.done);
        header   = (TextView) findViewById(R.id.header);
		
        // Back returns to the category list and hides itself, since it is only needed at tag
        // level.
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				header.setText(getString(R.string.tag_categories));		
				getListView().setAdapter(new HubTagCategoryAdapter(TagsActivity.this, Hub.getTags().getTagCategories()));
				back.setVisibility(View.GONE);
			}
        });
        
        done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear acts on the current level. On the category list it clears every selection;
				// inside a category it clears that category and rebuilds the adapter so the check
				// marks refresh.
				ListAdapter adapter = getListView().getAdapter();
				
				if(adapter instanceof HubTagCategoryAdapter)
				{
					Hub.getTags().clearAllSelected();
				}
				else if(adapter instanceof HubTagAdapter)
				{
					String category = ((HubTagAdapter)adapter).getCategory();
					Hub.getTags().clearSelectedCategory(category);

					getListView().setAdapter(new HubTagAdapter(TagsActivity.this, Hub.getTags().getTags(category), category));
				}
			}
        });
        
 		header.setText(getString(R.string.tag_categories));
		
		getListView().setAdapter(new HubTagCategoryAdapter(this,  Hub.getTags().getTagCategories()));
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		super.onListItemClick(l, v, pos, id);

		ListAdapter listAdapter = getListView().getAdapter();
		// Items at both levels are NameLabelPair: the name is the key for Hub lookups, and the
		// label is shown in the header.
		NameLabelPair nlp = (NameLabelPair)getListView().getItemAtPosition(pos);
		
		if(listAdapter instanceof HubTagCategoryAdapter)
		{
			getListView().setAdapter(new HubTagAdapter(this, Hub.getTags().getTags(nlp.getName()), nlp.getName()));
			header.setText(nlp.getLabel());
			back.setVisibility(View.VISIBLE);
		}
		else if(listAdapter instanceof HubTagAdapter)
		{
			// Clicking a tag flips its check mark and selects or unselects it.
			CheckedTextView cv = (CheckedTextView)v;
			
			// The new check state decides whether the tag is selected or unselected within the
			// adapter's category.
			cv.setChecked(!cv.isChecked());
			
			if(cv.isChecked())
				Hub.getTags().select(((HubTagAdapter)listAdapter).getCategory(), nlp.getName());
			else
				Hub.getTags().unselect(((HubTagAdapter)listAdapter).getCategory(), nlp.getName());
		}
	}	
}
