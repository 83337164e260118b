/*
 * Binds one catalogue book to a detail row: its metadata, format icons, a protection summary, a
 * cover image, a priced add-to-basket button, and email, Facebook and Twitter share buttons.
 * getView inflates a row only when no recycled view is passed in, so each bind must reset every
 * widget it touches. Basket state lives in Hub. The button's click adds the book there, and each
 * rebind reads Hub.getBasket().contains to decide whether the button stays enabled. Share texts
 * are built at click time from the book at the bound position.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.hub.client.ClientBook;
import com.tallelor.hub.media.EbookForm;
import com.tallelor.rrsheth.R;

import java.text.DecimalFormat;
import java.util.List;

public class HubBookAdapter extends ArrayAdapter<ClientBook> {

	/**
	 * The Activity is kept so it can be passed to the image loader, the dialog factory and the
	 * sharing helpers, and used for string lookups.
	 */
	private Activity context=null;
	/**
	 * Shared by all rows: at most two decimals and no forced zeros. So 12 prints as "12", 7.5 as
	 * "7.5" and 7.456 as "7.46".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##.##");

	public HubBookAdapter(Activity context, List<ClientBook> objects) {
		super(context, 0, objects);
		this.context=context;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout follows the global theme flag, so both layouts must contain every id
			// looked up below.
			v = vi.inflate( ThemeManager.SIMPLETHEME ? R.layout.hubbook_info : R.layout.fst_hubbook_info, null);
		}
		final ClientBook item = getItem(position);
		if (item != null) {
			TextView title =(TextView) v.findViewById(R.id.title);
			TextView author =(TextView) v.findViewById(R.id.author);
			TextView publisher =(TextView) v.findViewById(R.id.publisher);
			TextView year =(TextView) v.findViewById(R.id.year);
			TextView isbn =(TextView) v.findViewById(R.id.isbn);
			TextView protection =(TextView) v.findViewById(R.id.protection);
			final Button price =(Button) v.findViewById(R.id.price);
			TextView description =(TextView) v.findViewById(R.id.description);

			ImageView type =(ImageView) v.findViewById(R.id.typeicon);
			ImageView icon =(ImageView) v.findViewById(R.id.icon);

			ImageView twitter =(ImageView)v.findViewById(R.id.twitter);
			ImageView facebook =(ImageView)v.findViewById(R.id.facebook);
			ImageView email =(ImageView)v.findViewById(R.id.email);


			// Re-enabled first because a recycled row may carry a disabled button; the basket
			// check further down settles the final state.
			price.setEnabled(true);

			title.setText(item.getLabel());
			isbn.setText(item.getEAN());
			year.setText(item.getYear());
			// With a second price the button reads e.g. "Add / 7.99(9.99) EUR": the second price,
			// the one charged, followed by the first in parentheses.
			if (item.getPrice2()!=null)
				price.setText(context.getString(R.string.add_to_basket)+" / "+priceFormat.format(item.getPrice2())+"("+priceFormat.format(item.getPrice())+") "+Hub.getCurrency());
			else 
				price.setText(context.getString(R.string.add_to_basket)+" / "+priceFormat.format(item.getPrice())+" "+Hub.getCurrency());
			description.setText(item.getDescription());


			String authors="";
			// Joins the authors with ", ", so ["A","B","C"] gives "A, B, C". A null or empty array
			// leaves the field empty.
			if (item.getAuthors()!=null && item.getAuthors().length>0) { for (int i=0;i<item.getAuthors().length-1;i++) authors+=item.getAuthors()[i]+", "; authors+=item.getAuthors()[item.getAuthors().length-1];}
			author.setText(authors);
			publisher.setText(item.getCompany());

			// Forms take precedence over the legacy single format field. The icons come from the
			// forms only when there is exactly one; otherwise they keep whatever the layout or the
			// recycled row holds.
			if ( (item.getEbookForms()!=null) && (item.getEbookForms().length>0) )  {
				Log.d(this, "getView: type from forms");
				if ( (item.getEbookForms()!=null) && (item.getEbookForms().length==1) && (item.getEbookForms()[0]!=null) && (item.getEbookForms()[0].getFormat()!=null) ) {
					Log.d(this, "getView: type from forms");

					// A format containing "pdf" in any case picks the PDF icon and the PDF
					// placeholder cover; every other format gets the EPUB ones.
					type.setImageResource( (item.getEbookForms()[0].getFormat().toLowerCase().contains("pdf")) ? R.drawable.pdficon: R.drawable.epubicon );
					icon.setImageResource( (item.getEbookForms()[0].getFormat().toLowerCase().contains("pdf")) ? R.drawable.no_cover_image_pdf: R.drawable.no_cover_image_epub );
				}

				// list every available form with its protection, e.g. "PDF(drm), EPUB"
				String typeString="";
				for (EbookForm frm: item.getEbookForms()) {
					if (typeString.length()>0)
						typeString+=", ";
					
					// A null form or null format adds no name. When a protection is present, it
					// follows the name in parentheses.
					if ( (frm!=null) && (frm.getFormat()!=null) ) {
						if (frm.getFormat().toLowerCase().contains("pdf"))
							typeString+="PDF";
						else
							typeString+="EPUB";
	
						if (frm.getProtection()!=null)
							typeString+="("+frm.getProtection()+")";
					}
				}
				protection.setText(typeString);
				
			} else if (item.getFormat()!=null) {
				// Legacy single-format books get icons only; no protection summary is built on
				// this path.
				Log.d(this, "getView: old type");
				type.setImageResource( (item.getFormat().toLowerCase().contains("pdf")) ? R.drawable.pdficon: R.drawable.epubicon );
				icon.setImageResource( (item.getFormat().toLowerCase().contains("pdf")) ? R.drawable.no_cover_image_pdf: R.drawable.no_cover_image_epub );
			}
			// The placeholder cover set above stays unless the first image has an href; that href
			// is then handed to the shared image loader for this icon view.
			if (item.getImages()!=null && item.getImages().length>0 && item.getImages()[0].getHref()!=null) {Log.d(this, ""+item.getImages()[0].getHref());
			Hub.getImageLoader().DisplayImage(item.getImages()[0].getHref().toString(), context, icon, false);
			}

			// A click adds the bound book to the shared basket, confirms with a dialog and
			// disables the button, so this row cannot add the book again.
			price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Hub.getBasket().add(item);
					DialogFactory.showInfo(context, context.getString(R.string.app_name), context.getString(R.string.added_to_basket));
					price.setEnabled(false);
				}
			});

			// Recomputed on every bind, so rows for books already in the basket show a disabled
			// button, recycled views included.
			price.setEnabled(! Hub.getBasket().contains(item));

			email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The book is looked up from the captured position at click time. The body is
					// HTML that names the book and links to the store listing.
					ClientBook selectedBook=getItem(position);
					String body="<p>I like "+selectedBook.getLabel()+"</p> <a href=\"https://market.android.com/details?id=com.example.bookstore\">"+context.getString(R.string.download)+" "+context.getString(R.string.app_name);
					SocialSharing.email(selectedBook.getLabel(), body,context);
				}
			});

			facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientBook book=getItem(position);
					String attachment="";
					// With a non-empty cover href, the attachment JSON carries an image media
					// entry. Otherwise it holds only the name and the download properties.
					if (item.getImages()!=null && item.getImages().length>0 && item.getImages()[0].getHref()!=null && item.getImages()[0].getHref().toString().length()>0) {
						attachment=
								"{" +
								"\"name\":\""+book.getLabel()+"\"," +
								"\"href\":\"http://bookstore.example\"," +
								"\"media\":[{\"type\":\"image\",\"src\":\""+item.getImages()[0].getHref()+"\",\"href\":\"http://bookstore.example\"}]," +
								"\"properties\":{" +
								"\""+context.getString(R.string.download)+"\":{\"text\":\""+context.getString(R.string.app_name)+"\",\"href\":\"http://bookstore.example\"}," +
								"\" \":{\"text\":\"Android Market\",\"href\":\"https://market.android.com/details?id=com.example.bookstore\"}" +
								"}" +
								"}";
					} else {
						attachment=
								"{" +
								"\"name\":\""+book.getLabel()+"\"," +
								"\"properties\":{" +
								"\""+context.getString(R.string.download)+"\":{\"text\":\""+context.getString(R.string.app_name)+"\",\"href\":\"http://bookstore.example\"}," +
								"\" "+context.getString(R.string.app_name)+"\":{\"text\":\"Android Market\",\"href\":\"https://market.android.com/details?id=com.example.bookstore\"}" +
								"}" +
								"}";
					}
					SocialSharing.fbCheckIfYouCanPostAndPost(attachment, context);
				}
			});

			twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientBook book=getItem(position);
					// The tweet names the book and points to the store site.
					String tweet="I like "+book.getLabel()+" from http://bookstore.example";
					SocialSharing.twitter(tweet,context);
				}
			});

		}
		return v;
	}
}
