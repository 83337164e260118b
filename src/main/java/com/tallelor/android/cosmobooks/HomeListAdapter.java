/*
 * Feeds the home screen's book list, one row per ACSMInfo, with the same cover lookup as
 * HomeGridAdapter. The row's cover, title and author all share one click handler chosen by edit
 * mode. In edit mode they open EditPopUp just as the row's edit button does; otherwise they open
 * the book at that position through the activity.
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

public class HomeListAdapter extends BaseAdapter {

	private HomeGridActivity activity;
	/**
	 * Books in display order; the row position indexes this array and is the row handed on to
	 * EditPopUp or openItemAtPositon.
	 */
	private ACSMInfo[] data;
	private LayoutInflater inflater;
	private Boolean edit_mode;

	public HomeListAdapter(HomeGridActivity a, ACSMInfo[] d, Boolean edit_mode) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.edit_mode =edit_mode;
	}

	public int getCount() {
		return data.length;
	}

	/**
	 * Returns the position itself rather than the book at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
 
		View vi = convertView;
		
		// Recycled rows keep earlier listeners and images, so everything below is set again on
		// every call.
		if(convertView == null)
			vi = inflater.inflate(R.layout.cosmo_home_list_view_row, null);
		
		TextView title = (TextView)vi.findViewById(R.id.book_title);
		TextView author = (TextView)vi.findViewById(R.id.book_author);
		ImageButton icon = (ImageButton)vi.findViewById(R.id.book_cover_list);
		ImageButton imagebtneditlist = (ImageButton)vi.findViewById(R.id.book_cover_edit_list);
		

		final ACSMInfo item = data[position];
		
		title.setText(item.getTitle());
		author.setText(item.getCreator());
		Bitmap bmp;
		// Covers are tried as cached bitmap, thumb, title, then file. Each cover found is cached
		// with setThumbnail, so the lookup runs once per book while the item lives.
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

		
		
		imagebtneditlist.setVisibility(edit_mode? View.VISIBLE:View.GONE);
		// Shared by the edit button and, in edit mode, by cover, title and author; its keys equal
		// EditPopUp's constants, and without a FOLDER_MODE extra the popup's getBoolean reads
		// false and it runs in book mode.
		final View.OnClickListener buttonEdit = new View.OnClickListener(){
	        public void onClick(View v){
	        	ACSMInfo operandum = item;
	        	Log.d(this, "folderClick: " + operandum.getFile());
	        	Intent intent = new Intent().setClass(activity, EditPopUp.class);
	            intent.putExtra("DOCUMENT_FILE", operandum.getFile());
	            intent.putExtra("DOCUMENT_NAME", operandum.getTitle());
	            intent.putExtra("ROW", position);
	            // Non-null creator, publisher, format and description are appended on new lines; a
	            // title "Dune" with only creator "Herbert" gives "Dune\nHerbert".
	            String info = operandum.getTitle();
	            if (operandum.getCreator() != null) info += "\n" + operandum.getCreator();
	            if (operandum.getPublisher() != null) info += "\n" + operandum.getPublisher();
	            if (operandum.getFormat() != null) info += "\n" + operandum.getFormat();
	            if (operandum.getDescription() != null) info += "\n" + operandum.getDescription();
	            intent.putExtra("INFO", info);
	    		activity.startActivity(intent);
	        	
	        }
	        };
	        final View.OnClickListener buttonOpen = new View.OnClickListener(){
	        	public void onClick(View v){
	        	Log.i(this, "openItemAtPositon.From.HomeListAdapter");
	    		activity.openItemAtPositon(position);
	        }
	        };
	      
	    imagebtneditlist.setOnClickListener(buttonEdit);  

	    // The handler is picked once per getView from edit_mode, so switching modes needs a new
	    // adapter or a redraw to take effect.
	    icon.setOnClickListener(
	            edit_mode ? 
	            	buttonEdit : 
	            	buttonOpen
	        );
	    title.setOnClickListener(
	            edit_mode ? 
	            	buttonEdit : 
	            	buttonOpen
	        );
	    author.setOnClickListener(
	    		edit_mode ? 
	    				buttonEdit : 
	    				buttonOpen
		 );
		return vi;

	}

}
