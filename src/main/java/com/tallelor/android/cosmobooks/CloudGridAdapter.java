/*
 * Binds an array of purchases to grid tiles showing title, authors with company, and a cover;
 * tapping a cover forwards the position to CloudGridActivity.openItemAtPositon, which resolves it
 * against the array choice the activity used when building this adapter.
 */
package com.tallelor.android.cosmobooks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.rrsheth.R;

public class CloudGridAdapter extends BaseAdapter {
    
    private CloudGridActivity activity;
    private LayoutInflater inflater=null;
    private ClientPurchase[] data;
        
    
    
    /**
     * Keeps the array reference as given; loadData builds a new adapter rather than updating this
     * one when the list changes.
     */
    public CloudGridAdapter(CloudGridActivity cloudActivity, ClientPurchase[] items) {
        activity = cloudActivity;
        data = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.length;
    }

    /**
     * Returns the position itself, not the purchase; getView reads data[position] directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
   

    public View getView(final int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
        // Reuses a recycled tile when one is given and inflates the layout only otherwise.
        if ( convertView==null )
            vi = inflater.inflate(R.layout.cosmo_home_grid_tile, null);
        TextView title = (TextView)vi.findViewById(R.id.book_title);
        TextView author = (TextView)vi.findViewById(R.id.book_author);
        ImageButton icon = (ImageButton)vi.findViewById(R.id.book_cover);
        ClientPurchase item = data[position];
        title.setText(item.getLabel());
        String authors = "";
        // Authors are joined with ", " and the company follows in parentheses with no space, e.g.
        // {"A","B"} and company "X" give "A, B(X)"; no authors gives "(X)".
        if (item.getAuthors() != null && item.getAuthors().length > 0) {
	        for (int i=0; i< item.getAuthors().length-1; i++) {
	        	authors += item.getAuthors()[i] + ", ";
	        }	        
	       authors = authors + item.getAuthors()[item.getAuthors().length-1];
        }      

        author.setText(authors+"("+item.getCompany()+")");
		// The format picks a PDF or EPUB placeholder; a cover href, when present, is then loaded
		// over it by Hub's image loader.
		if (item.getFormat()!=null)
			icon.setImageResource(item.getFormat().toLowerCase().contains("pdf") ?
			R.drawable.no_cover_image_pdf : R.drawable.no_cover_image_epub); // placeholder cover by format
        		        
        if (item.getImages() != null && item.getImages().length > 0 && item.getImages()[0].getHref() != null) {
			Log.d(this, ""+item.getImages()[0].getHref());
			Hub.getImageLoader().DisplayImage(item.getImages()[0].getHref().toString(), activity, icon,false);			
		}
        
        icon.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	 if (Settings.vendorid.length() != 0 && Settings.vendorpass.length() != 0
			    		|| Settings.adobeid.length() == 0 || Settings.adobepass.length() != 0){
		    	 }
		    	Log.d(this, "openItemAtPositon.From.CloudGridAdapter");
		         // position is final, so each listener opens the purchase of the tile it was bound
		         // to in this getView call.
		         activity.openItemAtPositon(position);
		      }
		    });
    	return vi;
    }
}
