/*
 * Grid adapter for LibraryActivity that shows each ClientPurchase in the data list as a tile with
 * its label, its authors followed by its company, and a cover button. The cover starts as a
 * placeholder chosen by format. The Hub image loader replaces it when the purchase has a first
 * image with an href. Tapping the cover calls adapterItemOnClick on the activity with the tile
 * position. data is the caller's list itself and is public; getCount and getView read it on every
 * call.
 */
package com.tallelor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.rrsheth.R;

import java.util.List;

public class CloudGridAdapterNotCosmo extends BaseAdapter {
	private LibraryActivity activity;
	public List<ClientPurchase> data;
	private LayoutInflater inflater;

	public CloudGridAdapterNotCosmo(LibraryActivity a,
			List<ClientPurchase> bookPurchases) {
		activity = a;
		data = bookPurchases;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position number, not the purchase; the purchase has to be read from data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Checks convertView itself, so a recycled tile is reused as it is.
		if (convertView == null)
			vi = inflater.inflate(R.layout.cloud_grid_tile_not_cosmo, null);

		TextView vTitle = (TextView) vi.findViewById(R.id.book_title);
		TextView vAuthor = (TextView) vi.findViewById(R.id.book_author);
		ImageButton vIcon = (ImageButton) vi.findViewById(R.id.book_cover);

		ClientPurchase purchase = data.get(position);

		vTitle.setText(purchase.getLabel());
		String authors = "";
		if (purchase.getAuthors() != null && purchase.getAuthors().length > 0) {
			for (int i = 0; i < purchase.getAuthors().length - 1; i++)
				authors += purchase.getAuthors()[i] + ", ";
			authors += purchase.getAuthors()[purchase.getAuthors().length - 1];
		}
		// The company has no space before it: authors {"A","B"} and company "X" give "A, B(X)"; a
		// null company shows as "(null)".
		vAuthor.setText(authors + "(" + purchase.getCompany() + ")");

		if (purchase.getFormat() != null) {
			vIcon.setImageResource((purchase.getFormat().toLowerCase()
					.contains("pdf")) ? R.drawable.no_cover_image_pdf
					: R.drawable.no_cover_image_epub);
		}
		// Only the first image is used, and only when the array is non-empty and its href is
		// non-null.
		if (purchase.getImages() != null && purchase.getImages().length > 0
				&& purchase.getImages()[0].getHref() != null) {
			Log.d(this, "" + purchase.getImages()[0].getHref());
			// Hands the href as a string, along with the activity and the target button, to the
			// shared image loader.
			Hub.getImageLoader().DisplayImage(
					purchase.getImages()[0].getHref().toString(), activity,
					vIcon, false);
		}

		vIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				activity.adapterItemOnClick(position);
			}
		});

		return vi;
	}
}
