/*
 * Feeds the home screen's book grid, one tile per ACSMInfo in the array given to the constructor,
 * showing title, creator and a cover image. Found covers are stored back on the item, so later
 * redraws reuse them. Tapping the cover opens the book through the activity's openItemAtPositon.
 * The edit button, shown only in edit mode, starts EditPopUp with the tile's position and details.
 */
package com.tallelor.android.cosmobooks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.CoverGenerator;

public class HomeGridAdapter extends BaseAdapter {

	private HomeGridActivity activity;
	/**
	 * Books in display order; a tile's position is its index here and is the row passed to the
	 * activity and to the popup.
	 */
	private ACSMInfo[] data;
	private LayoutInflater inflater;
	private Boolean edit_mode;

	public HomeGridAdapter(HomeGridActivity a, ACSMInfo[] d, Boolean edit_mode) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.edit_mode =edit_mode;
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
 
		View vi = convertView;
		
		// A recycled tile keeps its old views and listeners, so every text, image, visibility and
		// listener below is set again on each call, not only after inflation.
		if(convertView == null)
			vi = inflater.inflate(R.layout.cosmo_home_grid_tile, null);
		
		TextView title = (TextView)vi.findViewById(R.id.book_title);
		TextView author = (TextView)vi.findViewById(R.id.book_author);
		ImageButton icon = (ImageButton)vi.findViewById(R.id.book_cover);
		ImageButton imagebtnedit = (ImageButton)vi.findViewById(R.id.book_cover_edit);

		final ACSMInfo item = data[position];
		
		title.setText(item.getTitle());
		author.setText(item.getCreator());
		Bitmap bmp;
		// Covers are tried in order: the cached bitmap, one built from the item's thumb, one found
		// by title, then one read from the file. Each one found is cached on the item; the
		// placeholder drawables are not, so a coverless book repeats the lookup on every redraw.
		if(item.getThumbnail()!=null){
			bmp=item.getThumbnail();
			icon.setImageBitmap(bmp);
		}else if(item.getThumb()!=null){
			bmp=CoverGenerator.getCoverFromThumb(item.getThumb());
			item.setThumbnail((Bitmap) bmp);
			icon.setImageBitmap(bmp);
		}else if(CoverGenerator.getCoverFromTitle(item.getTitle())!=null){
			Log.i(this,"gia to book me filename:"+item.getTitle()+"psaxni gia cover me tin getCoverFromTitle");
			bmp=CoverGenerator.getCoverFromTitle(item.getTitle());
			item.setThumbnail((Bitmap) bmp);
			icon.setImageBitmap(bmp);
		}else{
			Log.i(this,"gia to book me filename:"+item.getTitle()+"psaxni gia cover me tin getCover("+item.getFile()+")");
			bmp = CoverGenerator.getCover(item.getFile());
			if(bmp != null){
				icon.setImageBitmap(bmp);
				item.setThumbnail(bmp);
			}else if(item.getFile().toLowerCase().endsWith(".pdf")){
				icon.setImageResource(R.drawable.no_cover_image_pdf);
			}else if(item.getFile().toLowerCase().endsWith(".epub")){
				icon.setImageResource(R.drawable.no_cover_image_epub);
			}else{
				icon.setImageResource(R.drawable.noimage);
			}
		}
		
		imagebtnedit.setVisibility(edit_mode? View.VISIBLE:View.GONE);
		imagebtnedit.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){
	        	ACSMInfo operandum = item;
	        	Log.d(this, "folderClick: " + operandum.getFile());
	        	// These extra keys equal EditPopUp's constants; no FOLDER_MODE extra is sent, so
	        	// the popup's getBoolean reads false and it runs in book mode.
	        	Intent intent = new Intent().setClass(activity, EditPopUp.class);
	            intent.putExtra("DOCUMENT_FILE", operandum.getFile());
	            intent.putExtra("DOCUMENT_NAME", operandum.getTitle());
	            intent.putExtra("ROW", position);
	            // Info is the title followed by each non-null creator, publisher, format and
	            // description on its own line; title "Dune" and creator "Herbert" with the rest
	            // null give "Dune\nHerbert".
	            String info = operandum.getTitle();
	            if (operandum.getCreator() != null) info += "\n" + operandum.getCreator();
	            if (operandum.getPublisher() != null) info += "\n" + operandum.getPublisher();
	            if (operandum.getFormat() != null) info += "\n" + operandum.getFormat();
	            if (operandum.getDescription() != null) info += "\n" + operandum.getDescription();
	            intent.putExtra("INFO", info);
	    		activity.startActivity(intent);
	        	
	        }
	        });
		icon.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v){
	        	Log.i(this,"HomeGridAdapter icon on click");
	        	Log.i(this, "openItemAtPositon.From.HomeGridAdapter");
	    		activity.openItemAtPositon(position);
	        }
	        });

		
		return vi;

	}

}
