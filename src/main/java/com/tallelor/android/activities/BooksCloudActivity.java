/*
 * Runs the cloud search tab: Enter in the text box sends the trimmed term to a cloud search in the
 * slot matching the selected field, and doneWithSearch shows the returned books. The results are
 * held both in a static list, which onResume uses to rebuild the adapter, and in the current
 * adapter. A row tap opens the book's details; the info and publisher actions either open an info
 * page or switch the app to the book's store. Switching store rewrites Settings, resets the
 * catalog tab's stack and initializes the hub again before moving to the store tab.
 */
package com.tallelor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.adapters.BooksCloudAdapter;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.cloud.Cloud.SEARCH_FIELD;
import com.tallelor.android.cloud.CloudSearchTask;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubInitTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.Log;
import com.tallelor.cloud.common.bean.Book;
import com.tallelor.rrsheth.R;

import java.util.List;

/**
 * Tab that searches the cloud catalog across publishers. The last results are static, so they
 * survive recreating the activity.
 */
public class BooksCloudActivity extends ListActivityWithTabs
{
	private static BooksCloudActivity instance;
	private static List<Book> lastBooks;
	private EditText field;
	private Button searchField;
	private TextView empty;
	private Button basket;
	private CheckBox allcatalogs;
	private ImageButton back;
	private BooksCloudAdapter adapter; 

	public static BooksCloudActivity getInstance()
	{
		return instance;
	}

	public void setItems(int items)
	{
		basket.setText(items + "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookscloud);

		instance = this;
		field = (EditText)findViewById(R.id.searchfield);
		empty = (TextView)findViewById(android.R.id.empty);
		searchField = (Button)findViewById(R.id.searchfieldbtn);
		allcatalogs = (CheckBox)findViewById(R.id.allcatalogs);
		back = (ImageButton)findViewById(R.id.back);
		basket = (Button)findViewById(R.id.basketbtn);
		
		if (Hub.getCurrentSearchField() != null)
		{
			searchField.setText(Hub.getCurrentSearchField().getLabel());
		}

		// Unchecking switches back to the store tab, and the box is checked again so it stays
		// checked while this tab shows.
		allcatalogs.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
					TabControllerActivity.getInstance().selectStoreTab();
				allcatalogs.setChecked(true);
			}
		});	
		
		basket.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TabControllerActivity.getInstance().selectBasketTab();
			}
		});

		back.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				TabControllerActivity.getInstance().selectStoreTab();
			}
		});
		
		searchField.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent().setClass(BooksCloudActivity.this, CloudSearchFieldsActivity.class);
				startActivityForResult(intent, CloudSearchFieldsActivity.REQUEST);
			}

		});
		
		
		field.setOnKeyListener(new OnKeyListener() 
		{

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
                {
                	Log.d(this, "Search started");
                	String term = field.getText().toString().trim();
        			field.setText("");

        			DialogFactory.showProgressDialog(BooksCloudActivity.this, getString(R.string.app_name), getString(R.string.fetching));
        			// The four task arguments are ISBN, author, title and text, in that order;
        			// only the slot for the selected field gets the term and the others are empty
        			// strings.
        			if (Cloud.searchField == SEARCH_FIELD.ISBN)
            			new CloudSearchTask().execute(term, "", "", "");
        			else
        			if (Cloud.searchField == SEARCH_FIELD.AUTHOR)
        				new CloudSearchTask().execute("", term, "", "");
        			else
        			if (Cloud.searchField == SEARCH_FIELD.TITLE)
        				new CloudSearchTask().execute("", "", term, "");
        			else
        			if (Cloud.searchField == SEARCH_FIELD.TEXT)
        				new CloudSearchTask().execute("", "", "", term);
        			
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
    });

		
		super.addScrollListener();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(this, "onActivityResult");

		if (requestCode == CloudSearchFieldsActivity.REQUEST)
		{
			Log.d(this, "onActivityResult.CloudSearchFieldsActivity");

			// Updates the button label to match the field now chosen.
			if (Cloud.searchField == SEARCH_FIELD.ISBN) searchField.setText(getString(R.string.search_isbn)); else
			if (Cloud.searchField == SEARCH_FIELD.AUTHOR) searchField.setText(getString(R.string.search_author)); else
			if (Cloud.searchField == SEARCH_FIELD.TITLE) searchField.setText(getString(R.string.search_title)); else
			if (Cloud.searchField == SEARCH_FIELD.TEXT) searchField.setText(getString(R.string.search_text));
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Sets the empty-list text: an error hint without network or an initialized cloud,
		// otherwise the no-results text.
		if (!Settings.isNetworkAvailable() || !Cloud.isInitialized())
			empty.setText(getString(R.string.empty_hub_error_hint));
		else
			empty.setText(getString(R.string.search_empty));
		// With no saved results the adapter field keeps its current value, which is null on a new
		// instance.
		if (lastBooks != null)
			adapter = new BooksCloudAdapter(this, lastBooks);
		getListView().setAdapter(adapter);
	}

	public void doneWithSearch(List<Book> books)
	{
		DialogFactory.dismissProgressDialog();
		// Non-empty results are saved statically so onResume can restore them after the activity
		// is recreated.
		if (books != null && books.size() > 0)
		{
			lastBooks = books;
			adapter = new BooksCloudAdapter(this, books);
			getListView().setAdapter(adapter);
		}
		else
		{
			// Clearing the saved list stops onResume from bringing back the previous results.
			lastBooks = null;
			adapter = null;
			getListView().setAdapter(adapter);
			if (books == null || !Settings.isNetworkAvailable() || !Cloud.isInitialized()) // null: the search failed
				empty.setText(getString(R.string.empty_hub_error_hint));
			else
				empty.setText(getString(R.string.search_empty));
		}
	}
	
	public void infoClick(int position)
	{
		Book book = (Book)getListView().getItemAtPosition(position);
		String url = Cloud.getBookInfoUrlForBook(book);
		Intent intent = new Intent().setClass(this, BookInfoActivity.class);
		// The link from Downloader.getGoogleDocsLink for the book's info URL is passed on, not the
		// raw URL.
		intent.putExtra("BOOK_INFO_URL", Downloader.getGoogleDocsLink(url));
		startActivity(intent);
	}
	
	public void publisherClick(int position)
	{
		Book book = (Book)getListView().getItemAtPosition(position);
		// A book with an available store switches the app to that store; any other book opens its
		// own URL in a browser.
		if (Cloud.isStoreAvailable(book))
		{
			String newapiUrl = Cloud.getPublisherApiUrlForBook(book);
			Log.d(this, "newapiUrl:" + newapiUrl);
			String newinfoUrl = Cloud.getPublisherInfoUrlForBook(book);
			Log.d(this, "newinfoUrl:" + newinfoUrl);
			
			// The store is only switched when the book's API base differs, ignoring case, from the
			// current one; otherwise the store tab is shown unchanged.
			if (!Settings.base.equalsIgnoreCase(newapiUrl))
			{
				Log.d(this, "Settings have changed");
				Settings.hubNeedsReload = true;
				// Logging in again is required because credentials and session id are cleared for
				// the new base.
				Settings.user = null;
				Settings.password = null;
				Settings.ssoid = null;
				Settings.base = newapiUrl;
				Settings.infoUrl = newinfoUrl;
				// The book's store value must be a decimal number, or parseLong throws.
				Settings.store = Cloud.getStoreWithId(Long.parseLong(book.getStore()));
				Settings.manualUrl = Cloud.getManualUrlForPublishers(Settings.store);
				
				// Reset before the hub init, so the catalog fetches the new store's root
				// categories on its next resume.
				if (BooksCatalogActivity.getInstance() != null)
					BooksCatalogActivity.getInstance().reset();
				
				new HubInitTask().execute();
				Settings.saveSettings(this);
			}
			TabControllerActivity.getInstance().selectStoreTab();
		}
		else
		{
			String url = book.getUrl();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		super.onListItemClick(l, v, pos, id);

		Book b = (Book)getListView().getItemAtPosition(pos);

		Log.d(this, "onListItemClick.book=" + b.getTitle());

		Intent intent = new Intent().setClass(this, CloudBookActivity.class);
		String authors = "";
		// Joins the authors with ", ": ["A", "B", "C"] gives "A, B, C". A null or empty array
		// leaves an empty string.
		if (b.getAuthors() != null && b.getAuthors().length > 0)
		{
			for (int i=0;i<b.getAuthors().length -1;i++)
			{
				authors = authors + b.getAuthors()[i] + ", ";
			}
			authors = authors + b.getAuthors()[b.getAuthors().length - 1];
		}
		intent.putExtra("title", b.getTitle());
		intent.putExtra("author", authors);
		intent.putExtra("publisher", b.getPublisher());
		intent.putExtra("year", b.getYear());
		intent.putExtra("isbn", b.getIsbn());
		intent.putExtra("price", b.getPrice());
		intent.putExtra("type", b.getFormat());
		intent.putExtra("description", b.getDescription());

		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		Log.d(this, "onBackPressed");
		// Back always returns to the store tab rather than closing the activity.
		TabControllerActivity.getInstance().selectStoreTab();
	}

}
