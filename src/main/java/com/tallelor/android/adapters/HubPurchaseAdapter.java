/*
 * Binds purchases to rows showing title, authors, publisher, format icons, a format word and a
 * cover image. A purchase whose id is "MORE_FLAG" is the load-more sentinel row, and it clears the
 * other widgets. The adapter keeps its own reference to the list it was given; getObjects exposes
 * it, and it is used to find the last row for the bottom spacer.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.rrsheth.R;

import java.util.List;

public class HubPurchaseAdapter extends ArrayAdapter<ClientPurchase> {

	private Activity context=null;
	/**
	 * The same list that is passed to ArrayAdapter; getObjects returns this reference.
	 */
	private List<ClientPurchase> objects=null;

	public HubPurchaseAdapter(Activity context, List<ClientPurchase> objects) {
		super(context, 0, objects);
		this.context=context;
		this.objects=objects;
	}

	public List<ClientPurchase> getObjects() {
		return objects;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate( ThemeManager.SIMPLETHEME ? R.layout.yourbooks_row : R.layout.fst_yourbooks_row, null);
		}

		// The spacer shows only under the last row, judged by the held list's size; with 4
		// purchases, only position 3 shows it.
		if (position == getObjects().size()-1) {
			v.findViewById(R.id.bottomspace).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.bottomspace).setVisibility(View.GONE);
		}


		final ClientPurchase item = getItem(position);
		if (item != null) {
			TextView title =(TextView) v.findViewById(R.id.title);
			TextView author =(TextView) v.findViewById(R.id.author);
			TextView publisher =(TextView) v.findViewById(R.id.publisher);
			TextView booktype =(TextView) v.findViewById(R.id.booktype);
			ImageView type =(ImageView) v.findViewById(R.id.typeicon);
			ImageView icon =(ImageView) v.findViewById(R.id.icon);
			ImageView slf =(ImageView) v.findViewById(R.id.self);

			// getId() must be non-null. The sentinel branch blanks every widget, since a reused
			// view may still show an earlier book.
			if (item.getId().equals("MORE_FLAG")) {
				title.setText(context.getString(R.string.load_more));
				author.setText("");
				publisher.setText("");
				type.setImageDrawable(null);
				icon.setImageDrawable(null);
				slf.setImageDrawable(null);
			} else {
				title.setText(item.getLabel());
				String authors="";
				if (item.getAuthors()!=null && item.getAuthors().length>0) { for (int i=0;i<item.getAuthors().length-1;i++) authors+=item.getAuthors()[i]+", "; authors+=item.getAuthors()[item.getAuthors().length-1];}
				author.setText(authors);
				publisher.setText(item.getCompany());
				// Only the legacy format field is read. "pdf" in any case chooses the PDF icons
				// and the word "PDF"; anything else chooses ePub. A null format leaves the icons
				// and the text untouched.
				if (item.getFormat()!=null) {
					type.setImageResource( (item.getFormat().toLowerCase().contains("pdf")) ? R.drawable.pdficon: R.drawable.epubicon );
					icon.setImageResource( (item.getFormat().toLowerCase().contains("pdf")) ? R.drawable.no_cover_image_pdf: R.drawable.no_cover_image_epub );
					// findViewById returns null when the inflated layout has no booktype view, so
					// the word is set only where the layout has one.
					if (booktype!=null)
						booktype.setText( (item.getFormat().toLowerCase().contains("pdf")) ? "PDF" : "ePub" );
				}
				// The cover replaces the placeholder only when the first image has an href.
				if (item.getImages()!=null && item.getImages().length>0 && item.getImages()[0].getHref()!=null) {Log.d(this, ""+item.getImages()[0].getHref());
				Hub.getImageLoader().DisplayImage(item.getImages()[0].getHref().toString(), context, icon, false);
				}
			}
		}
		return v;
	}
}
