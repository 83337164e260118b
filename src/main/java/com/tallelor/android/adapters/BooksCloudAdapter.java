/*
 * Renders each Book as a list row with its title, authors, price, a placeholder cover chosen by
 * format, an optional info icon and a browse link for its store. The owning BooksCloudActivity is
 * kept so that the two clickable parts can pass the row position back through infoClick and
 * publisherClick. The activity is then responsible for finding the book. The resource id 0 goes to
 * the superclass because getView inflates its own layout.
 */
package com.tallelor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.activities.BooksCloudActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.cloud.common.bean.Book;
import com.tallelor.rrsheth.R;

import java.text.DecimalFormat;
import java.util.List;

public class BooksCloudAdapter extends ArrayAdapter<Book> {
	private BooksCloudActivity context;

	public BooksCloudAdapter(BooksCloudActivity context, List<Book> objects) {
		super(context, 0, objects);
		this.context = context;
	}

	/**
	 * Rounds to at most two decimals and drops trailing zeros: 12.5 becomes "12.5", 12.0 becomes
	 * "12", 3.456 becomes "3.46".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##.##");

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row root's layout params are not resolved against
			// the list.
			view = vi.inflate(R.layout.bookscloud_row, null);
		}

		final Book book = getItem(position);
		if (book != null) {

			TextView vTitle = (TextView) view.findViewById(R.id.title);
			TextView vAuthor = (TextView) view.findViewById(R.id.author);
			TextView vPrice = (TextView) view.findViewById(R.id.price);
			ImageView vIcon = (ImageView) view.findViewById(R.id.icon);
			ImageView vInfo = (ImageView) view.findViewById(R.id.bookinfo);
			TextView vSelectPublisher = (TextView) view
					.findViewById(R.id.selectpublisher);

			vTitle.setText(book.getTitle());
			// A null price still shows the currency, after a dash.
			if (book.getPrice() != null)
				vPrice.setText(priceFormat.format(book.getPrice()) + " "
						+ Hub.getCurrency());
			else
				vPrice.setText(" - " + Hub.getCurrency());
			String authors = "";
			// Joins the names with ", ": {"A","B","C"} gives "A, B, C", a single author gives no
			// comma, and a null or empty array gives an empty string.
			if (book.getAuthors() != null && book.getAuthors().length > 0) {
				for (int i = 0; i < book.getAuthors().length - 1; i++)
					authors += book.getAuthors()[i] + ", ";
				authors += book.getAuthors()[book.getAuthors().length - 1];
			}
			vAuthor.setText(authors);

			// Any format that contains "pdf" in any casing gets the PDF placeholder, and every
			// other format gets the EPUB one; a null format leaves whatever image a recycled row
			// already shows.
			if (book.getFormat() != null) {
				vIcon.setImageResource((book.getFormat().toLowerCase()
						.contains("pdf")) ? R.drawable.no_cover_image_pdf
						: R.drawable.no_cover_image_epub);
			}

			// GONE also removes the icon's space from the row layout.
			if (book.isHasInfo())
				vInfo.setVisibility(View.VISIBLE);
			else
				vInfo.setVisibility(View.GONE);

			// Listeners are attached again on each bind, so a recycled row reports its current
			// position.
			vInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.infoClick(position);
				}
			});

			vSelectPublisher.setText(context.getString(R.string.browse) + " "
					+ book.getStoreLabel());
			vSelectPublisher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.publisherClick(position);
				}
			});
		}

		return view;
	}
}
