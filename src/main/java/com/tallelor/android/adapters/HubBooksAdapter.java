/*
 * Binds catalogue books to compact list rows with title, authors, publisher, format icons, a cover
 * image and an info button that opens publisher details. A book whose id is "MORE_FLAG" is a
 * sentinel row: it shows the load-more text and blanks the other widgets. Rows are recycled, so
 * each branch sets every widget it shows, and the bottom spacer is toggled so that only the last
 * row keeps it.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.activities.BookInfoActivity;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientBook;
import com.tallelor.rrsheth.R;

import java.util.List;

public class HubBooksAdapter extends ArrayAdapter<ClientBook> {
	private Activity context=null;
	/**
	 * Only recorded here and exposed through isSearch(); the two-argument constructor leaves it
	 * false.
	 */
	private boolean isSearch=false;
	/**
	 * Static, so one bitmap is shared by every instance and shown in the self view of each real
	 * book row.
	 */
	private static Bitmap self;

	public HubBooksAdapter(Activity context, List<ClientBook> objects, boolean isSearch) {
		super(context, 0, objects);
		this.context=context;
		this.isSearch=isSearch;
	}
	
	public HubBooksAdapter(Activity context, List<ClientBook> objects) {
		super(context, 0, objects);
		this.context=context;
	}
	
	public boolean isSearch() {
		return isSearch;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate( ThemeManager.SIMPLETHEME ? R.layout.catalog_book_row : R.layout.fst_catalog_book_row, null);
		}
		// The bottom spacer shows only under the last row; with 10 items, only position 9 shows
		// it.
		if (position == getCount()-1) {
			v.findViewById(R.id.bottomspace).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.bottomspace).setVisibility(View.GONE);
		}
		final ClientBook item = getItem(position);
		if (item != null) {
			TextView title =(TextView) v.findViewById(R.id.title);
			TextView author =(TextView) v.findViewById(R.id.author);
			TextView publisher =(TextView) v.findViewById(R.id.publisher);
			ImageView type =(ImageView) v.findViewById(R.id.typeicon);
			ImageView icon =(ImageView) v.findViewById(R.id.icon);
			ImageView slf =(ImageView) v.findViewById(R.id.self);
			ImageView info =(ImageView) v.findViewById(R.id.bookinfo);
			// getId() must be non-null here. The sentinel hides the info button with INVISIBLE,
			// which keeps its space in the row.
			if (item.getId().equals("MORE_FLAG")) {
				title.setText(context.getString(R.string.load_more));
				author.setText("");
				publisher.setText("");
				type.setImageDrawable(null);
				icon.setImageDrawable(null);
				slf.setImageDrawable(null);
				info.setVisibility(View.INVISIBLE);
			} else {
				slf.setImageBitmap(self);
				title.setText(item.getLabel());
				String authors="";
				if (item.getAuthors()!=null && item.getAuthors().length>0) { for (int i=0;i<item.getAuthors().length-1;i++) authors+=item.getAuthors()[i]+", "; authors+=item.getAuthors()[item.getAuthors().length-1];}
				author.setText(authors);
				publisher.setText(item.getCompany());

				// Icons come from the forms only when there is exactly one valid form. Otherwise
				// the legacy format field decides, and with neither, the icons keep their previous
				// drawables.
				if ( (item.getEbookForms()!=null) && (item.getEbookForms().length==1) && (item.getEbookForms()[0]!=null) && (item.getEbookForms()[0].getFormat()!=null) ) {
					Log.d(this, "getView: type from forms");
					
					type.setImageResource( (item.getEbookForms()[0].getFormat().toLowerCase().contains("pdf")) ? R.drawable.pdficon : R.drawable.epubicon );
					icon.setImageResource( (item.getEbookForms()[0].getFormat().toLowerCase().contains("pdf")) ? R.drawable.no_cover_image_pdf : R.drawable.no_cover_image_epub );
				} else if (item.getFormat()!=null) {
					Log.d(this, "getView: old type");
					type.setImageResource( (item.getFormat().toLowerCase().contains("pdf")) ? R.drawable.pdficon: R.drawable.epubicon );
					icon.setImageResource( (item.getFormat().toLowerCase().contains("pdf")) ? R.drawable.no_cover_image_pdf: R.drawable.no_cover_image_epub );
				}
				// The cover replaces the placeholder only when the first image has an href.
				if (item.getImages()!=null && item.getImages().length>0 && item.getImages()[0].getHref()!=null) {Log.d(this, "href="+item.getImages()[0].getHref());
				Hub.getImageLoader().DisplayImage(item.getImages()[0].getHref().toString(), context, icon, false);
				}

				info.setVisibility(View.VISIBLE);
				info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(this, "Info Click: "+item.getEAN());
						
						// A null url means there is no publisher info, and a dialog says so
						// instead of opening BookInfoActivity.
						String url = Cloud.getPublisherInfoForISBN(item.getEAN());
						
						if ( url!= null ) {
							Intent serverIntent = new Intent().setClass(context, BookInfoActivity.class);
							// The url is passed through Downloader.getGoogleDocsLink before it is
							// put in the BOOK_INFO_URL extra.
							serverIntent.putExtra("BOOK_INFO_URL", Downloader.getGoogleDocsLink(url) );
							context.startActivity(serverIntent);
						} else
							DialogFactory.showInfo(context, context.getString(R.string.app_name),context.getString(R.string.book_no_info));
					}
				});
			}
		}
		return v;
	}
}
