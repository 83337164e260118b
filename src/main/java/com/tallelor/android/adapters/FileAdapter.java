/*
 * Binds each book record to a list row for HomeActivity. getView reuses a row or inflates the
 * layout chosen by ThemeManager.SIMPLETHEME and shows the trailing spacer only on the last row. It
 * fills title, author, publisher and format, then picks a cover through a chain of fallbacks. Any
 * generated bitmap is cached on the record with setThumbnail, so later binds of that record take
 * the cheap branch. The email, facebook, folder, actions and twitter buttons each pass the row
 * position to the matching HomeActivity handler.
 */
package com.tallelor.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.CoverGenerator;

import java.util.List;

public class FileAdapter extends ArrayAdapter<ACSMInfo> {

    private HomeActivity listActivity; 

    public FileAdapter(final HomeActivity context, List<ACSMInfo> objects) {
        super(context, 0, objects);
        this.listActivity = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(ThemeManager.SIMPLETHEME?R.layout.home_row: R.layout.fst_home_row, null);
        }
        // A recycled row must have the spacer reset both ways, or a former last row would keep
        // showing it.
        if (position == getCount()-1) {
            v.findViewById(R.id.bottomspace).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.bottomspace).setVisibility(View.GONE);
        }
        final ACSMInfo item = getItem(position);
        if (item != null) {
            Log.d(this, "FileAdapter[" + position + "]: " + item.toString());
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView author = (TextView) v.findViewById(R.id.author);
            TextView publisher = (TextView) v.findViewById(R.id.publisher);
            TextView booktype = (TextView) v.findViewById(R.id.booktype);
            ImageView type = (ImageView) v.findViewById(R.id.typeicon);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            ImageView folder = (ImageView) v.findViewById(R.id.folder);
            ImageView twitter = (ImageView) v.findViewById(R.id.twitter);
            ImageView facebook = (ImageView) v.findViewById(R.id.facebook);
            ImageView email = (ImageView) v.findViewById(R.id.email);
            ImageView actions = (ImageView) v.findViewById(R.id.actions);
            
            if(item.getFormat() != null && item.getFormat().contains("etb"))
            {
            	// show the file name without path and extension
            	String tmpItem = item.getTitle();
            	// For example "/sdcard/books/Novel.etb" becomes "Novel". With no slash,
            	// lastIndexOf gives -1, so the substring starts at 0 and only the extension is
            	// removed.
            	tmpItem = tmpItem.substring(tmpItem.lastIndexOf("/") + 1, tmpItem.length());
            	tmpItem = tmpItem.replace(".etb", "");
            	title.setText(tmpItem);
            }
            else 
            {
	            title.setText(item.getTitle());
			}
            author.setText(item.getCreator());
            publisher.setText(item.getPublisher());
            if (item.getFormat() != null) {
                // Any format containing "pdf" in any case gets the PDF icon and label; every other
                // non-null format is shown as ePub. A null format leaves whatever the recycled row
                // already showed.
                type.setImageResource(item.getFormat().toLowerCase().contains("pdf")
                        ? R.drawable.pdficon
                        : R.drawable.epubicon);
                // booktype may be absent from the inflated layout, so it is filled only when
                // found.
                if (booktype != null) {
                    booktype.setText(item.getFormat().toLowerCase().contains("pdf")
                            ? "PDF"
                            : "ePub");
                }
            }

            // Cover order: a file ending in .etb gets the fixed etb image, then comes a cached
            // thumbnail, then a cover built from the record's thumb data, then one found by title,
            // then one generated from the file, and last a placeholder by extension.
            if (item.getFile().toLowerCase().endsWith(".etb")) {
                icon.setImageResource(R.drawable.etb);
            }
            else if (item.getThumbnail() != null) {
                icon.setImageBitmap(item.getThumbnail());
            } else if (item.getThumb() != null) {
                Bitmap bmp = CoverGenerator.getCoverFromThumb(item.getThumb());
                item.setThumbnail(bmp);
                icon.setImageBitmap(bmp);
            } else if ( CoverGenerator.getCoverFromTitle(item.getTitle()) != null) {
            	Log.i(this,"gia to book me filename:" + item.getTitle() + "psaxni gia cover me tin getCoverFromTitle");
            	Bitmap bmp = CoverGenerator.getCoverFromTitle(item.getTitle());
            	item.setThumbnail(bmp);
            	icon.setImageBitmap(bmp);
            	
            } else  {
            	Log.i(this,"gia to book me filename:" + item.getTitle() + "psaxni gia cover me tin getCover(" + item.getFile() + ")");
                Bitmap gen = CoverGenerator.getCover(item.getFile());
                if (gen != null) {
                    icon.setImageBitmap(gen);
                    item.setThumbnail(gen);
                } else {
                	if (item.getFile().toLowerCase().endsWith(".pdf"))
                	{
                		icon.setImageResource(R.drawable.no_cover_image_pdf);
                	} else if (item.getFile().toLowerCase().endsWith(".epub")) {
                		icon.setImageResource(R.drawable.no_cover_image_epub);
					}
                	else
                    icon.setImageResource(R.drawable.noimage);
                }
            }
            
            
            // Listeners are reassigned on every bind, so a recycled row passes its current
            // position, not the one it was first built for.
            email.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					listActivity.emailClick(position);
				}
			});
            
            facebook.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					listActivity.facebookClick(position);
				}
			});

            folder.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					listActivity.folderClick(position);
				}
			});
            
            // The actions view may be missing from the inflated layout, so it is wired only when
            // found.
            if(actions != null)
            {
	            actions.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						listActivity.actionsClick(position);
					}
				});
            }
            
            twitter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					listActivity.twitterClick(position);
				}
			});
        }

        return v;
    }
}
