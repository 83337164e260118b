package com.tallelor.android.cosmobooks;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;

/**
 * PopUp for the highlights.
 *
 */
public class ReaderHighlightsPopUp extends ListActivity
{
	/** The entries of the rows shown. */
	private String[] keys;

	/**
	 * Builds the highlights list from the reader's current reading info; ReaderActivity must
	 * already have an instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_list_popup);
		((TextView)findViewById(R.id.title)).setText(R.string.highlights);
		findViewById(R.id.edit_close_btn).setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
					finish();
				}
			});
		getListView().setDividerHeight(1);


		// The rows are the highlights without a note (one with a note is listed with the notes), so
		// the entries the page column and the click use are picked by the same rule, in the same
		// order.
		final String[] nttxt=ReaderActivity.getInstance().getReadingInfo().getHighlightsText().toArray(new String[0]);
		keys = ReaderActivity.getInstance().getReadingInfo().getHighlightsWithoutNoteArray();
        

		getListView().setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.cosmo_reader_list_popup_highlights_row, nttxt) {
			
		    final String[] xt=keys;//the highlight entries, page number in the second comma-separated field

			class ViewHolder {
		        TextView title;
		        TextView pageNum;
		        
		    }
			// The holder is a field rather than a local, so it holds whichever row was bound last.
			ViewHolder holder ;
		    

			public View getView(int position, View convertView, ViewGroup parent) {
			
		    	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
	        	
		    	if(convertView==null){
		    		convertView = inflater.inflate(R.layout.cosmo_reader_list_popup_highlights_row, null);
			    	holder = new ViewHolder();
			    	holder.title = (TextView) convertView.findViewById(R.id.highlightTitle);
			        holder.pageNum = (TextView) convertView.findViewById(R.id.highlightPage);
			        convertView.setTag(holder);
			    }
			    else
		    	holder = (ViewHolder) convertView.getTag();

			        // Texts of 50 characters or more are cut to their first 49 characters plus
			        // "...", so a 60-character highlight shows as 52 characters.
			        String txt=nttxt[position].length()<50? nttxt[position]:nttxt[position].substring(0,49) + "...";
			      
			        holder.title.setText(txt);//the title displayed on the popup
					
			        // File type 1 has no page number in its entries, so the page label is hidden
			        // instead of parsed.
			        if(ReaderActivity.getInstance().getReadingInfo().getFiletype() != 1){
				        String pagePrefix="Page:";
				        String s=null;String s2=null;
				        s2=xt[position];
				        Log.d(this,"highlightsButton.setOnClickListener.s2="+s2);
				        // The page number is the text between the first and second commas; for
				        // "a,12,b" this yields "12". Both commas must exist or substring throws.
				        int p=s2.indexOf(",");
				        // The last character of the entry is dropped before searching for the
				        // second comma.
				        s=s2.substring(p+1, s2.length()-1) ;
				        p=s.indexOf(",");
				        s=s.substring(0,p);
				        pagePrefix+=s;
				        holder.pageNum.setText(pagePrefix);
			        }
			        else
			        holder.pageNum.setVisibility(View.GONE);
		       
			    
			    return convertView;
			}
		});

    

		
}

	/**
	 * Jumps to the selected highlight.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	   {
	
	      super.onListItemClick(l, v, pos, id);
	      Log.d(this,"onListItemClick.pos="+pos);
	    String[] nt=keys;
	    // The bookmark passed to the reader is everything before the first '|'; an entry without
	    // '|' makes indexOf return -1 and substring throw.
	    String b=nt[pos].substring(0, nt[pos].indexOf('|'));
		ReaderActivity.getInstance().getPageProvider().gotoBookmark(b);
		ReaderActivity.getInstance().getPageView().refresh();
	      finish();
	   }
}
