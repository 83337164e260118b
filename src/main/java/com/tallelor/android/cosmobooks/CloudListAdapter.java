/*
 * Fills a list with one row per purchased item from the array passed at construction. getView
 * reuses or inflates a row and writes the label into it. It also writes a comma-joined author line
 * followed by the company in parentheses, and sets a placeholder cover chosen by format. It then
 * asks the shared image loader for the first remote image. Taps on the cover, title or author all
 * call the owning activity with the row position, so positions must match the order of the array
 * the activity uses.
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

public class CloudListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private CloudGridActivity activity;
    private ClientPurchase[] data;
    
	/**
	 * Keeps the array as given. getCount reads its length, so a null array would fail on the first
	 * layout. The inflater comes from the activity's system service.
	 */
	public CloudListAdapter(CloudGridActivity activity, ClientPurchase[] purchasedItems) {
		super();
		this.activity = activity;
		this.data = purchasedItems;
        inflater  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the purchase. Callers who want the item must index the
		// array they supplied.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Inflates only when no recycled row is offered. A recycled row keeps its old listeners
        // until they are replaced below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.cosmo_home_list_view_row, null);

        TextView title = (TextView)vi.findViewById(R.id.book_title);
        TextView author = (TextView)vi.findViewById(R.id.book_author);
        ImageButton icon = (ImageButton)vi.findViewById(R.id.book_cover_list);
        

        ClientPurchase item = data[position];
        
        title.setText(item.getLabel());
        
        String authors = "";
        // Joins authors with ", " and appends the last one with no separator: for [A, B, C] the
        // loop adds "A, B, " and the tail gives "A, B, C". With no authors the string stays empty,
        // so the line shows only "(company)".
        if (item.getAuthors() != null && item.getAuthors().length > 0) {
            for (int i=0; i<item.getAuthors().length-1; i++) {
                authors += item.getAuthors()[i] + ", ";
            }
            authors += item.getAuthors()[item.getAuthors().length-1];
        }
        
        author.setText(authors+"("+item.getCompany()+")");
        
        // A format containing "pdf" in any letter case gets the PDF placeholder, and any other
        // non-null format gets the EPUB one. A null format leaves whatever image a recycled row
        // already had.
        if (item.getFormat() != null) 
        {
            icon.setImageResource((item.getFormat().toLowerCase().contains("pdf") ? R.drawable.no_cover_image_pdf : R.drawable.no_cover_image_epub));
        }
        
        // Loads the remote cover only when the first image has an href. The placeholder set above
        // stays visible until then.
        if (item.getImages() != null && item.getImages().length > 0 && item.getImages()[0].getHref() != null) { 
            Log.d(this, item.getImages()[0].getHref() + "");
            Hub.getImageLoader().DisplayImage(item.getImages()[0].getHref().toString(), activity, icon, false);
        }
        
        View.OnClickListener listener = new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
	            if ((Settings.vendorid.length() == 0 || Settings.vendorpass.length() == 0) && 
	                (Settings.adobeid.length() != 0 && Settings.adobepass.length() == 0)) {
	            }
	            // The final position parameter is captured, so each row's listener opens its own
	            // item.
	            activity.openItemAtPositon(position);
        	}
        };
        
        
        icon.setOnClickListener(listener);
        title.setOnClickListener(listener);
        author.setOnClickListener(listener);
        
        return vi;
	}

}
