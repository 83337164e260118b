/*
 * Displays the details of one cloud book, all read from the extras of the launching intent under
 * the key constants declared here. Text fields are copied as given, the price is formatted and
 * followed by the hub currency, and the type string picks a pdf or epub icon. The done button only
 * finishes the screen.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.hub.Hub;
import com.tallelor.rrsheth.R;

import java.text.DecimalFormat;

public class CloudBookActivity extends Activity {


	public static final String ISBN = "isbn";

	public static final String TITLE = "title";

	public static final String AUTHOR = "author";

	public static final String TYPE = "type";

	public static final String YEAR = "year";

	public static final String PUBLISHER = "publisher";

	public static final String PRICE = "price";

	public static final String DESCRIPTION = "description";

	/**
	 * Keeps at most two decimals and drops trailing zeros, so 12.5 shows as "12.5" and 12.0 as
	 * "12".
	 */
	private static final DecimalFormat priceFormat = new DecimalFormat("##.##");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookscloud_detail);

		Bundle extras = getIntent().getExtras();

		Button done = (Button)findViewById(R.id.done);

		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView)findViewById(R.id.title);
		TextView author = (TextView)findViewById(R.id.author);
		TextView publisher = (TextView)findViewById(R.id.publisher);
		TextView year = (TextView)findViewById(R.id.year);
		TextView isbn = (TextView)findViewById(R.id.isbn);
		TextView price = (TextView)findViewById(R.id.price);
		ImageView type = (ImageView)findViewById(R.id.typeicon);
		TextView desc = (TextView)findViewById(R.id.description);

		title.setText(extras.getString(TITLE));
		isbn.setText(extras.getString(ISBN));
		year.setText(extras.getString((YEAR)));

		// show the price with the hub currency



		if (extras.getDouble(PRICE) != 0) {

			// A missing PRICE extra reads as 0 and, like an explicit 0, shows " - " followed by
			// the currency; any other value, e.g. 12.5, shows "12.5 " plus the currency.
			price.setText(priceFormat.format(extras.getDouble(PRICE)) + " " + Hub.getCurrency());
		} else {

			price.setText(" - " + Hub.getCurrency());
		}



		author.setText(extras.getString(AUTHOR));
		publisher.setText(extras.getString(PUBLISHER));


		// determine the icon to show for pdf or epub
		if (extras.getString(TYPE) != null) {
			// Any type containing "pdf" in any letter case gets the pdf icon, and every other
			// non-null type gets the epub icon; a null type leaves the image view as the layout
			// set it.
			if (extras.getString(TYPE).toLowerCase().contains("pdf")) {
				type.setImageResource(R.drawable.pdficon);
			} else {
				type.setImageResource(R.drawable.epubicon);
			}
		}


		desc.setText((extras.getString(DESCRIPTION)));



	}
}
