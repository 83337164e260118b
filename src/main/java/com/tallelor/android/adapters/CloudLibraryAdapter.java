/*
 * Binds online-library entries to rows showing title, author, publisher and a cover. The cover
 * starts as a placeholder and is swapped for the thumbnail through the hub's image loader.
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
import com.tallelor.cloud.common.bean.LibraryBean;
import com.tallelor.rrsheth.R;

import java.util.List;

/**
 * Adapter for the books of the online library (all stores); keeps its list for getObjects(),
 * which the title filter reads.
 */
public class CloudLibraryAdapter extends ArrayAdapter<LibraryBean> {

	private Activity context;
	/**
	 * The same list goes to the superclass, so getObjects returns the list the adapter actually
	 * shows, including any later add or remove.
	 */
	private List<LibraryBean> objects;

	public CloudLibraryAdapter(Activity context, List<LibraryBean> objects) {
		// The resource id is 0 because getView inflates its own row and never calls the
		// superclass's getView.
		super(context, 0, objects);
		this.context = context;
		this.objects = objects;
	}

	public List<LibraryBean> getObjects() {
		return objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused and only get their contents rebound.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row layout depends on the theme flag and is inflated without a parent.
			v = vi.inflate(ThemeManager.SIMPLETHEME ? R.layout.yourbooks_row : R.layout.fst_yourbooks_row, null);
		}
		LibraryBean item = getItem(position);
		((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) v.findViewById(R.id.author)).setText(item.getAuthor());
		((TextView) v.findViewById(R.id.publisher)).setText(item.getPublisher());
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		// The placeholder is set before loading, so a recycled row never shows the previous book's
		// cover, and it stays when there is no thumbnail.
		icon.setImageResource(R.drawable.no_cover_image_epub);
		// With a null thumbnail the image loader is never called.
		if (item.getThumb() != null)
			Hub.getImageLoader().DisplayImage(item.getThumb(), context, icon, false);
		return v;
	}
}
