/*
 * Shows the products in a store basket as list rows and computes the basket total. getView fills
 * the label with an optional type, the company and the price. When the product is a book with
 * exactly one ebook form, it adds a PDF or EPUB suffix and a placeholder icon. It then passes the
 * first image link to the hub image loader. getTotal sums the same prices, taking price2 over
 * price when set, and formats the sum with the hub currency.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientBook;
import com.tallelor.hub.client.ClientProduct;
import com.tallelor.rrsheth.R;

import java.text.DecimalFormat;
import java.util.List;

public class HubBasketAdapter extends ArrayAdapter<ClientProduct> {

    private Activity context;
    /**
     * Static, so one bitmap is shared by all instances and set on each row's self view.
     */
    private static Bitmap self;
    /**
     * "##.##" keeps at most two decimals and drops trailing zeros: 12.75 gives "12.75", 12.5 gives
     * "12.5" and 3.456 gives "3.46".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##.##");
    
    public String getTotal() {
    	double total = 0;
    	// For example, one item with price 10 and price2 8.5 plus one with price 4.25 and no
    	// price2 adds 8.5 + 4.25 = 12.75.
    	for (int i = 0;i<getCount();i++) {
    		if (getItem(i).getPrice2()!= null) {
    			total += getItem(i).getPrice2();
    		} else {
    			total += getItem(i).getPrice();
    		}
    	}
    	return context.getString(R.string.basket_total) + " " + priceFormat.format(total) + " "  + Hub.getCurrency();
    }

    public HubBasketAdapter(Activity context, List<ClientProduct> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.storebasket_row, null);
        }
        ClientProduct item = getItem(position);
        if (item != null) {
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView publisher = (TextView) v.findViewById(R.id.publisher);
            TextView price = (TextView) v.findViewById(R.id.price);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            ImageView selfImage = (ImageView) v.findViewById(R.id.self);
            selfImage.setImageBitmap(self);
            title.setText(item.getLabel()
                    + (item.getType() != null
                        ? " (" + item.getType() + ")"
                        : ""));
            publisher.setText(item.getCompany());
            // With price2 set, the row shows price2 first and price in brackets, e.g. "8.5(10) "
            // followed by the currency.
            if (item.getPrice2()!= null) {
                price.setText(priceFormat.format(item.getPrice2()) + "("
                    +  priceFormat.format(item.getPrice()) + ") " +
                    Hub.getCurrency());
            } else {
                price.setText(priceFormat.format(item.getPrice()) + " "
                    +  Hub.getCurrency());
            }
            // A product that is not a ClientBook throws ClassCastException on the cast. The catch
            // logs it, and the row keeps the company alone and whatever icon the view already had.
            try {
            	if (((ClientBook)item).getEbookForms() != null &&
            		((ClientBook)item).getEbookForms().length > 0 ) {
                    Log.d(this, "getView: type from forms");
                    // Only a single form with a format decides the type; with several forms the
                    // suffix and placeholder are skipped.
                    if (((ClientBook)item).getEbookForms() != null &&
                    	((ClientBook)item).getEbookForms().length == 1 &&
                    	((ClientBook)item).getEbookForms()[0] != null &&
                    	((ClientBook)item).getEbookForms()[0].getFormat() != null) {
                        Log.d(this, "getView: type from forms");
                        String type = ((ClientBook)item).getEbookForms()[0].getFormat().toLowerCase().contains("pdf")
                            ? "PDF"
                            : "EPUB";
                        publisher.setText(item.getCompany() + " / "+type);
                        icon.setImageResource(type.toLowerCase().contains("pdf")
                            ? R.drawable.no_cover_image_pdf
                            : R.drawable.no_cover_image_epub );
                    }
                } 
            	
            } catch (Exception e) {
                Log.d(this, "Error fetch type");
            }

            // Runs after the placeholder is set, so the loaded image can replace it on the same
            // icon view.
            if (item.getImages() != null && item.getImages().length > 0 && item.getImages()[0].getHref() != null) {
                Log.d(this, "" + item.getImages()[0].getHref());
                Hub.getImageLoader().DisplayImage(item.getImages()[0].getHref().toString(), context, icon, false);
            }
        }

        return v;
    }
}
