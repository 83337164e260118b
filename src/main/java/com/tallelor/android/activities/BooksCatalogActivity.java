/*
 * Runs the store catalog tab as a drill-down through categories, book lists and single books, kept
 * as a static stack of list adapters whose top is what the list shows. Taps, the back button,
 * search and returns from the tags, departments and search-field screens start fetch tasks or push
 * and pop adapters. The doneWith methods take fetched results, then push a new level or append a
 * page to the book list on top, and load() shows the top level. The stack, current category,
 * paging offset and last search term are static, so they outlive the activity, and reset() forces
 * a reload from the root categories on the next resume.
 */
package com.tallelor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.adapters.HubBookAdapter;
import com.tallelor.android.adapters.HubBooksAdapter;
import com.tallelor.android.adapters.HubCategoryAdapter;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubCategoriesTask;
import com.tallelor.android.hub.HubProductsTask;
import com.tallelor.android.hub.HubSearchTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientBook;
import com.tallelor.hub.client.ClientCategory;
import com.tallelor.hub.client.ClientProduct;
import com.tallelor.hub.client.ClientSublist;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BooksCatalogActivity extends ListActivityWithTabs
{
	/**
	 * Set in onCreate, so getInstance() returns null until the first instance is created.
	 */
	private static BooksCatalogActivity instance;

	private ImageButton back;
	private ImageButton departments;
	private ImageButton tags;
	private Button basket;
	private Button searchField;
	private TextView empty;
	private EditText searchBox;
	private CheckBox allcatalogs;

	/**
	 * Row position of the category last opened, handed to the next category adapter; -1 marks the
	 * root list.
	 */
	private int parentIndex = -1;
	/**
	 * Offset for the next page, taken from the last fetched sublist and used as the start of the
	 * next 100-item request.
	 */
	private static int max;
	/**
	 * Bottom entry is the root category list, then deeper category levels, a book list, and at
	 * most a single-book view; load() always shows the top entry.
	 */
	private static Stack<ArrayAdapter<?>> adapters;
	private static ClientCategory category;
	private static String lastTerm;
	
	public static BooksCatalogActivity getInstance()
	{
		return instance;
	}
	
	/**
	 * Called from the cloud tab when the store changes; with a null stack, onResume builds a new
	 * one and fetches the root categories.
	 */
	public void reset()
	{
		adapters = null;
	}

	/**
	 * Shows the basket count here and copies it to the cloud tab when that activity exists.
	 */
	public void setItems(int items)
	{
		basket.setText(items + "");
		if (BooksCloudActivity.getInstance() != null)
			BooksCloudActivity.getInstance().setItems(items);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog);
		
		setContentView(ThemeManager.SIMPLETHEME ? R.layout.catalog : R.layout.fst_catalog);
		
		Log.d(this, "anigi i bookscatalog acrtivity");

		instance = this;

		departments = (ImageButton) findViewById(R.id.departmentbtn);
		back = (ImageButton) findViewById(R.id.back);
		empty = (TextView) findViewById(android.R.id.empty);
		tags = (ImageButton) findViewById(R.id.tagbtn);
		basket = (Button) findViewById(R.id.basketbtn);
		searchField = (Button)findViewById(R.id.field_btn);
		searchBox = (EditText)findViewById(R.id.search_field);
		allcatalogs = (CheckBox)findViewById(R.id.allcatalogs);
		
		if (Hub.getCurrentSearchField() != null)
		{
			searchField.setText(Hub.getCurrentSearchField().getLabel());
		}

		// Checking the box switches to the cloud tab, and the box is then unchecked again so it
		// reads unchecked whenever this tab is shown; the second call does not switch tabs because
		// its state is false.
		allcatalogs.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					TabControllerActivity.getInstance().selectCloudTab();
				allcatalogs.setChecked(false);
			}
		});	
		
		((ImageButton) findViewById(R.id.disclosebtn)).setVisibility(Settings.IS_TABLET ? View.GONE : View.VISIBLE);
		((ImageButton) findViewById(R.id.disclosebtn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TabControllerActivity.getInstance().menuButtonPressed();
			}
		});
		
		searchBox.setOnKeyListener( new OnKeyListener()
		{

		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        // Only Enter on key-down starts a search; other keys return false so the text box
		        // handles them normally.
		        if (event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		            switch (keyCode)
		            {
		                case KeyEvent.KEYCODE_ENTER:
		                	Log.d(this, "Search started");
		                	lastTerm = searchBox.getText().toString().trim();
		        			searchBox.setText("");
		        			// A new search keeps only the root level, so results are pushed
		        			// directly above the category list.
		        			if (!adapters.isEmpty()) 
		        				while (adapters.size() > 1)
		        					adapters.pop();
		        			getListView().setAdapter(null);
		        			if (lastTerm == null || lastTerm.length() == 0)
		        			{
		        				DialogFactory.showInfo(BooksCatalogActivity.this,
		        						getString(R.string.app_name),
		        						getString(R.string.empty_hub_search_hint));		        
		        			}
		        			else
		        			{
			        			DialogFactory.showProgressDialog(BooksCatalogActivity.this, getString(R.string.app_name), getString(R.string.fetching));
		        				// Searches the chosen field, or "title" when none is set, for
		        				// items 0 to 100.
		        				new HubSearchTask().execute((Hub.getCurrentSearchField() != null ? Hub.getCurrentSearchField().getName() : "title"),
		        						lastTerm, 0, 100);
		        			}
				            // The keyboard is hidden and the event consumed whether or not a
				            // search was started.
				            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		                    return true;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		});
		
		searchField.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent().setClass(BooksCatalogActivity.this, SearchFieldsActivity.class);
				startActivityForResult(intent, SearchFieldsActivity.REQUEST);
			}

		});
		
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back is only visible when the stack holds more than one level, so the root list
				// is not popped from here.
				adapters.pop();
				load();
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

		tags.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent().setClass(BooksCatalogActivity.this, TagsActivity.class);
				startActivityForResult(intent, TagsActivity.REQUEST);
			}
		});

		departments.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent().setClass(BooksCatalogActivity.this, DepartmentsActivity.class);
				startActivityForResult(intent, DepartmentsActivity.REQUEST);
			}
		});

		super.addScrollListener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();	
		// Sets the empty-list text: an error hint without network or departments, otherwise blank.
		if (!Settings.isNetworkAvailable() || Hub.getDepartments() == null)
			empty.setText(getString(R.string.empty_hub_error_hint));
		else
			empty.setText("");
		
		// A null or empty stack fetches the root categories, with a null category meaning the top
		// level; otherwise the saved top level is shown again.
		if (adapters == null || adapters.isEmpty())
		{
			adapters = new Stack<ArrayAdapter<?>>();
			DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
			new HubCategoriesTask().execute(new ClientCategory[]{null});
		}
		else
			load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(this, "onActivityResult");
		if (adapters == null)
			adapters = new Stack<ArrayAdapter<?>>();

		// Coming back from tags: drop the book levels above the category lists and reload the
		// current category's products, which doneWithProducts pushes as a fresh list. With no book
		// list shown the tags apply to the next category opened.
		if (requestCode == TagsActivity.REQUEST)
		{
			Log.d(this, "onActivityResult.TagsActivity");

			boolean books = false;
			// Pops until the top is a category list, but never below one entry. Example: [root,
			// subcategories, books, book] pops two entries, sets books to true and leaves the
			// subcategories on top.
			while (adapters.size() > 1 && !(adapters.peek() instanceof HubCategoryAdapter))
			{
				adapters.pop();
				books = true;
			}
			if (books && category != null)
			{
				getListView().setAdapter(null);
				DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
				new HubProductsTask().execute(category, 0, 100);
			}
			else
				load();
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		if (requestCode == DepartmentsActivity.REQUEST)
		{
			Log.d(this, "onActivityResult.DepartmentsActivity");

			if (Hub.getDepartments() != null)
			{
				getListView().setAdapter(null);
				// The old department's lists all go; the new root list is pushed on an empty stack.
				adapters.clear();
				if (Hub.getCurrentSearchField() != null) // the new department's first field
					searchField.setText(Hub.getCurrentSearchField().getLabel());
				DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
				// The adapter was set to null above, so this test always fails here and
				// the root categories are what get reloaded.
				if (getListView().getAdapter() != null && getListView().getAdapter() instanceof HubBooksAdapter && ((HubBooksAdapter)getListView().getAdapter()).isSearch())
				{
					new HubSearchTask().execute((Hub.getCurrentSearchField() != null ? Hub.getCurrentSearchField().getName() : "title"),
    						lastTerm, max, max + 100);
				}
				else
					new HubCategoriesTask().execute(new ClientCategory[]{null});
			}
		}
		else
		if (requestCode == SearchFieldsActivity.REQUEST)
		{
			Log.d(this, "onActivityResult.SearchFieldsActivity");
			
			// Only the button label changes; no new search runs until the user presses Enter.
			if (Hub.getCurrentSearchField() != null)
			{
				searchField.setText(Hub.getCurrentSearchField().getLabel());
			}
		}
	}

	/**
	 * Does nothing on an empty stack. With one level the departments button shows; with more, the
	 * back button replaces it.
	 */
	private void load()
	{
		if (!adapters.isEmpty())
		{
			getListView().setAdapter(adapters.peek());
			if (adapters.size() > 1)
			{
				departments.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
			}
			else
			{
				departments.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dismisses the progress dialog; an empty or null list leaves the stack and screen unchanged.
	 */
	public void doneWithCategories(List<ClientCategory> categories)
	{
		DialogFactory.dismissProgressDialog();
		if (categories != null && categories.size() > 0)
		
		{
			// The first list pushed onto an empty stack is the root, so any parent index left from
			// earlier browsing is cleared.
			if (adapters.size() == 0)
				parentIndex = -1;
			HubCategoryAdapter adapter = new HubCategoryAdapter(this, categories, parentIndex);
			getListView().setAdapter(adapter);
			adapters.push(adapter);
			load();
		}
	}

	public void doneWithProducts(ClientSublist<ClientProduct> products)
	{
		DialogFactory.dismissProgressDialog();
		// Null results return without touching the stack, after the dialog is already gone.
		List<ClientBook> books = Hub.getBooks(products);
		
		if (books == null || products == null)
			return;
		
		// Example: if the sublist reports 100, a later more-row tap asks for items 100 to 200.
		max = products.getMax();
		
		// When the top is a non-empty book list, this is a further page: its last row is dropped
		// and the new books appended, so no new level is pushed.
		if (!adapters.isEmpty()
				&& !adapters.peek().isEmpty()
				&& adapters.peek() instanceof HubBooksAdapter
				&& adapters.peek().getItem(0) instanceof ClientBook)
		{
			HubBooksAdapter adapter = (HubBooksAdapter) adapters.peek();
			ClientBook more = adapter.getItem(adapter.getCount() - 1);
			adapter.remove(more);
			for (ClientBook b : books)
			{
				adapter.add(b);
			}
			return;
		}

		HubBooksAdapter adapter = new HubBooksAdapter(this, books);
		adapters.push(adapter);
		load();
	}
	
	/**
	 * Handles a search page like doneWithProducts, but empty or null results only set the
	 * empty-list text and leave the stack as it is.
	 */
	public void doneWithProductsSearch(ClientSublist<ClientProduct> products)
	{
		DialogFactory.dismissProgressDialog();
		
		if (products != null)
		{
			List<ClientBook> books = Hub.getBooks(products);

			if (books != null && books.size() > 0)
			{
				max = products.getMax();
				// A non-empty top whose first item is a book gets the page appended after its last
				// row is removed.
				if (!adapters.isEmpty()
						&& !adapters.peek().isEmpty()
						&& adapters.peek().getItem(0) instanceof ClientBook)
				{
					HubBooksAdapter adapter = (HubBooksAdapter) adapters.peek();
					ClientBook more = adapter.getItem(adapter.getCount() - 1);
					adapter.remove(more);
					for (ClientBook b : books)
					{
						adapter.add(b);
					}
				}
				else
				{
					// A new search first drops an open single-book view and then a previous search
					// list, so repeated searches replace each other rather than stacking.
					if (!adapters.isEmpty() && adapters.peek() instanceof HubBookAdapter)
						adapters.pop();
					if (!adapters.isEmpty() && adapters.peek() instanceof HubBooksAdapter && ((HubBooksAdapter)adapters.peek()).isSearch())
						adapters.pop();
					HubBooksAdapter adapter = new HubBooksAdapter(this, books, true);
					adapters.push(adapter);
					load();
				}
			}
			else
			{
				// No books: the error hint without network or departments, otherwise the
				// no-results hint.
				if (!Settings.isNetworkAvailable() || Hub.getDepartments() == null)
					empty.setText(getString(R.string.empty_hub_error_hint));
				else
					empty.setText(getString(R.string.empty_hub_search_hint_no_results));
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		super.onListItemClick(l, v, pos, id);

		if (getListView().getAdapter() instanceof HubCategoryAdapter)
		{
			ClientCategory c = (ClientCategory) getListView().getItemAtPosition(pos);
			// Both are kept for later: the position for the next category adapter, and the
			// category for paging and for reloading after tags.
			parentIndex = pos;
			category = c;
			DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
			// A leaf with products loads books, otherwise its subcategories are loaded. If it has
			// neither, the progress dialog is closed and an info dialog is shown.
			if (c.isLeaf() && c.hasProducts())
				new HubProductsTask().execute(c, 0, 100);
			else
			if (c.hasCategories())
				new HubCategoriesTask().execute(new ClientCategory[]{c});
			else
			{
				DialogFactory.dismissProgressDialog();
				DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.no_products));
			}
		}
		else
		if (getListView().getAdapter() instanceof HubBooksAdapter)
		{
			ClientBook b = (ClientBook) getListView().getItemAtPosition(pos);
			// The more row starts the next page at max, by search or by category products
			// depending on how the list was built.
			if (b.getId().equals("MORE_FLAG"))
			{
				DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
				if (((HubBooksAdapter)getListView().getAdapter()).isSearch())
				{
					new HubSearchTask().execute((Hub.getCurrentSearchField() != null ? Hub.getCurrentSearchField().getName() : "title"),
    						lastTerm, max, max + 100);
				}
				else
					new HubProductsTask().execute(category, max, max + 100);
					
			}
			else
			{
				// Any other book opens as a one-item list pushed above the book list.
				List<ClientBook> book = new ArrayList<ClientBook>();
				book.add(b);
				adapters.push(new HubBookAdapter(this, book));
				load();
			}
		}
		else
		if (getListView().getAdapter() instanceof HubBookAdapter)
		{
			// A tap on the single-book view only redisplays the current top.
			load();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Log.d(this, "onBackPressed");

		// Pops one level while more than the root remains; at the root the home tab is selected.
		// With no stack nothing happens.
		if (adapters != null)
		{
			if (adapters.size() > 1)
			{
				adapters.pop();
				load();
			}
			else
				TabControllerActivity.getInstance().selectHomeTab();
		}
	}
}
