/*
 * Binds book records to grid tiles for HomeActivity. getView reuses or inflates a tile, fills
 * title, author and format, and picks a cover through a fallback chain. Any generated bitmap is
 * cached on the record with setThumbnail. Tapping the cover asks HomeActivity to open the book at
 * that position. Tapping the continue image starts FolderActionsActivity for a result, passing the
 * book's file, title, row and a summary text.
 */
package com.tallelor.android.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.activities.FolderActionsActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.CoverGenerator;

import java.util.List;

public class HomeGridAdapterNotCosmo extends BaseAdapter {

    private List<ACSMInfo> data;
    private LayoutInflater inflater;
    private HomeActivity activity;

    public HomeGridAdapterNotCosmo(HomeActivity context, List<ACSMInfo> items, Boolean editMode) {
        activity = context;

        data = items;
        inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the record; the record is read from the data
        // list by index wherever this adapter needs it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.home_grid_tile_not_cosmo, null);
        }
        final TextView title = (TextView) vi.findViewById(R.id.book_title);
        final TextView author = (TextView) vi.findViewById(R.id.book_author);
        final TextView type = (TextView) vi.findViewById(R.id.book_type);
        final ImageButton icon = (ImageButton) vi.findViewById(R.id.book_cover);
        final ImageView continueImage = (ImageView) vi.findViewById(R.id.continue_eye_img);
        ACSMInfo item = data.get(position);
        // an .etb title is its path: the name without the path and ".etb" is shown, as in the list
        String name = item.getTitle();
        title.setText(item.getFile().toLowerCase().endsWith(".etb") ? name.substring(name.lastIndexOf("/") + 1).replace(".etb", "") : name);
        author.setText(item.getCreator());
        type.setText(item.getFormat());

        // Files ending in .etb get no special cover here. Every book goes through the same chain:
        // cached thumbnail, thumb data, title lookup, file-based generation, then a placeholder by
        // extension.
        if (item.getThumbnail() != null) {
        	icon.setImageBitmap(item.getThumbnail());
        } else if (item.getThumb() != null) {
            Bitmap bmp = CoverGenerator.getCoverFromThumb(item.getThumb());
            // Caching the result means the next bind of this record takes the first branch.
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
        

        
        continueImage.setOnClickListener(new OnClickListener() {
        	
			public void onClick(View v) {
				
				
				    // The record is looked up at click time from the shared list by the captured
				    // position, so it reflects the list as it is when tapped.
				    ACSMInfo selectedBook = data.get(position); 
					Log.d(this,"folderClick: "+selectedBook.getFile());
					Intent intent = new Intent().setClass(activity, FolderActionsActivity.class);		    	
					intent.putExtra("DOCUMENT_FILE",selectedBook.getFile());				
					intent.putExtra("DOCUMENT_NAME",selectedBook.getTitle());					
					intent.putExtra("ROW",position);
					
						// INFO is the title followed by each non-null creator, publisher, format
						// and description on its own line. For example title "A", creator "B", no
						// publisher, format "epub" and no description gives "A\nB\nepub".
						String info = selectedBook.getTitle();			 
						if (selectedBook.getCreator()!= null) {
							info += "\n" + selectedBook.getCreator();
						}
						if (selectedBook.getPublisher()!= null) {
							info += "\n" + selectedBook.getPublisher();
						}
						if (selectedBook.getFormat()!=null) {
							info += "\n" + selectedBook.getFormat();
						}
						if (selectedBook.getDescription()!=null) {
							info += "\n" + selectedBook.getDescription();
						}
						
						intent.putExtra("INFO",info);


					
					// FolderActionsActivity.REQUEST is the code the result handler must check for.
					activity.startActivityForResult(intent,FolderActionsActivity.REQUEST); 
				
			}
		});
        
        icon.setOnClickListener(new OnClickListener() {
  		  public void onClick(View v) {
				Log.i(this,"patai pano se book me position: "+position);
				// Opening is left to HomeActivity by position, so that position must still index
				// the same book in its list.
				activity.openFileAtPositon(position);
	  		  }
        });
  
        

        return vi;
    }

}
