/*
 * Hosts an information screen with five tabs: three embedded web views (info, alerts, manual) and
 * two RSS feeds that share one list. onCreate binds the views and tab buttons; each select method
 * highlights one button and shows one content pane, and the two feed tabs also start a fresh
 * download through loadRSS. onResume loads the web pages when the network is up. The downloaded
 * articles come back through setArticles, which builds an ItemAdapter. Tapping a row hands the
 * article link to an ACTION_VIEW chooser.
 */
package com.tallelor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.rss.RssArticle;
import com.tallelor.android.rss.RssAsyncTask;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

/**
 * The Class InfoActivity.
 */
public class InfoActivity extends ActivityWithTabs {
	
	/** The instance. */
	private static InfoActivity instance;
	
	/**
	 * Gets the single instance of InfoActivity.
	 * 
	 * @return single instance of InfoActivity
	 */
	public static InfoActivity getInstance() {
		// Holds the activity last created, so this returns null until onCreate has run once.
		return instance;
	}
	
	/** The info tab. */
	private Button infoTab, alertsTab, manualTab, newsTab, latestTab;
	
	/** The info view. */
	private View infoView, alertsView, manualView, rssView;
	
	/** The info webview. */
	private WebView infoWebview, alertsWebview, manualWebview;
	
	/** The m list. */
	private ListView mList;
	
	/** The empty list hint. */
	private TextView empty;
	
	/** The articles adapter. */
	private ItemAdapter articlesAdapter;
	
	/** The header. */
	private TextView header;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ThemeManager.SIMPLETHEME ? R.layout.infonew : R.layout.fst_infonew);
		// The static handle is set only after the layout is inflated, so callers that reach it
		// find the views in place.
		instance = this;
		// Phones show the disclose header with its menu button; tablets show the tab bar instead,
		// so only one of the two is ever visible.
		findViewById(R.id.discloseheader).setVisibility(Settings.IS_TABLET ? View.GONE
				: View.VISIBLE);
		findViewById(R.id.tabbar).setVisibility(Settings.IS_TABLET ? View.VISIBLE
				: View.GONE);
		ImageButton disclose = (ImageButton) findViewById(R.id.disclosebtn);
		disclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disclose button does not switch tabs itself; it passes the press to the tab
				// controller's menu.
				TabControllerActivity.getInstance().menuButtonPressed();
			}
		});
		header = (TextView) findViewById(R.id.disclosetitle);
		infoView = findViewById(R.id.infotab);
		alertsView = findViewById(R.id.alerttab);
		manualView = findViewById(R.id.manualtab);
		rssView = findViewById(R.id.rsstab);
		infoTab = (Button) findViewById(R.id.infobtn);
		alertsTab = (Button) findViewById(R.id.alertbtn);
		manualTab = (Button) findViewById(R.id.manualbtn);
		newsTab = (Button) findViewById(R.id.newsbtn);
		latestTab = (Button) findViewById(R.id.latestbtn);
		infoWebview = (WebView) findViewById(R.id.webview);
		// Each of the three web views gets the same setup: JavaScript on, and a client that logs
		// each link it is asked to open and loads it in that same view.
		infoWebview.getSettings().setJavaScriptEnabled(true);
		infoWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(this, "url=" + url);
				view.loadUrl(url);
				return false;
			}
		});
		super.addViewListener(infoWebview);
		alertsWebview = (WebView) findViewById(R.id.webview2);
		alertsWebview.getSettings().setJavaScriptEnabled(true);
		alertsWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(this, "url=" + url);
				view.loadUrl(url);
				return false;
			}
		});
		super.addViewListener(alertsWebview);
		manualWebview = (WebView) findViewById(R.id.webview3);
		manualWebview.getSettings().setJavaScriptEnabled(true);
		manualWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(this, "url=" + url);
				view.loadUrl(url);
				return false;
			}
		});
		super.addViewListener(manualWebview);
		// The standard list and empty ids are used; the empty text view carries the hint chosen in
		// loadRSS.
		mList = (ListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(android.R.id.empty);
		super.addScrollListener(mList);
		super.addViewListener(empty);
		// A feed tab whose setting is null or empty is hidden, so its select method cannot be
		// reached from the tab bar without a URL to load.
		if(Settings.newsRss == null || Settings.newsRss.equals(""))
			newsTab.setVisibility(View.GONE);
		if(Settings.rssUrl == null || Settings.rssUrl.equals(""))
			latestTab.setVisibility(View.GONE);
		if("http://www.bookshop.example/manuals/alerts_android.pdf" == null
				|| "http://www.bookshop.example/manuals/alerts_android.pdf".equals(""))
			alertsTab.setVisibility(View.GONE);
		// Each tab button only calls its select method; all view switching lives in those methods.
		infoTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectInfoTab();
			}
		});
		alertsTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectAlertsTab();
			}
		});
		manualTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectManualTab();
			}
		});
		newsTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectNewsTab();
			}
		});
		latestTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectLatestTab();
			}
		});
	}

	/**
	 * Select info tab.
	 */
	public void selectInfoTab() {
		// All five select methods follow one pattern: the chosen button gets the selected
		// background, the others the plain one, and exactly one content pane is made visible.
		infoTab.setBackgroundResource(R.drawable.brown_tabbtn_sel);
		alertsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		manualTab.setBackgroundResource(R.drawable.brown_tabbtn);
		newsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		latestTab.setBackgroundResource(R.drawable.brown_tabbtn);
		infoView.setVisibility(View.VISIBLE);
		alertsView.setVisibility(View.GONE);
		manualView.setVisibility(View.GONE);
		rssView.setVisibility(View.GONE);
		header.setText(getString(R.string.tab_info));
	}

	/**
	 * Select alerts tab.
	 */
	public void selectAlertsTab() {
		infoTab.setBackgroundResource(R.drawable.brown_tabbtn);
		alertsTab.setBackgroundResource(R.drawable.brown_tabbtn_sel);
		manualTab.setBackgroundResource(R.drawable.brown_tabbtn);
		newsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		latestTab.setBackgroundResource(R.drawable.brown_tabbtn);
		infoView.setVisibility(View.GONE);
		alertsView.setVisibility(View.VISIBLE);
		manualView.setVisibility(View.GONE);
		// Unlike the other select methods, this one leaves the header text as it was before the
		// tab was chosen.
		rssView.setVisibility(View.GONE);
	}

	/**
	 * Select manual tab.
	 */
	public void selectManualTab() {
		infoTab.setBackgroundResource(R.drawable.brown_tabbtn);
		alertsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		manualTab.setBackgroundResource(R.drawable.brown_tabbtn_sel);
		newsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		latestTab.setBackgroundResource(R.drawable.brown_tabbtn);
		infoView.setVisibility(View.GONE);
		alertsView.setVisibility(View.GONE);
		manualView.setVisibility(View.VISIBLE);
		rssView.setVisibility(View.GONE);
		header.setText(getString(R.string.tab_manual));
	}

	/**
	 * Select news tab.
	 */
	public void selectNewsTab() {
		infoTab.setBackgroundResource(R.drawable.brown_tabbtn);
		alertsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		manualTab.setBackgroundResource(R.drawable.brown_tabbtn);
		newsTab.setBackgroundResource(R.drawable.brown_tabbtn_sel);
		latestTab.setBackgroundResource(R.drawable.brown_tabbtn);
		infoView.setVisibility(View.GONE);
		alertsView.setVisibility(View.GONE);
		manualView.setVisibility(View.GONE);
		rssView.setVisibility(View.VISIBLE);
		// The news and latest tabs share rssView and mList, so the list is reloaded on every
		// selection rather than cached per feed.
		loadRSS(Settings.newsRss);
		header.setText(getString(R.string.info_news));
	}

	/**
	 * Select latest tab.
	 */
	public void selectLatestTab() {
		infoTab.setBackgroundResource(R.drawable.brown_tabbtn);
		alertsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		manualTab.setBackgroundResource(R.drawable.brown_tabbtn);
		newsTab.setBackgroundResource(R.drawable.brown_tabbtn);
		latestTab.setBackgroundResource(R.drawable.brown_tabbtn_sel);
		infoView.setVisibility(View.GONE);
		alertsView.setVisibility(View.GONE);
		manualView.setVisibility(View.GONE);
		rssView.setVisibility(View.VISIBLE);
		loadRSS(Settings.rssUrl);
		header.setText(getString(R.string.info_latest));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Lade URL
		if (infoWebview != null && Settings.isNetworkAvailable()) {
			// Each address goes through Downloader.getGoogleDocsLink before loading, the same
			// wrapping used for the alerts and manual pages.
			infoWebview.loadUrl(Downloader.getGoogleDocsLink(Settings.infoUrl));
			Log.d(this, "Settings.infoUrl=" + Settings.infoUrl);
			alertsWebview.loadUrl(Downloader.getGoogleDocsLink("http://www.bookshop.example/manuals/alerts_android.pdf"));
			Log.d(this, "Settings.alertsUrl=http://www.bookshop.example/manuals/alerts_android.pdf");
			// English is the fallback manual. For example, with locale "de", the URL manualUrl +
			// "/de" is used only if Downloader.exists reports it; otherwise manualUrl + "/en" is
			// used.
			String url = Settings.manualUrl + "/en";
			if (Downloader.exists(Settings.manualUrl + "/" + Settings.locale))
				url = Settings.manualUrl + "/" + Settings.locale;
			Log.d(this, "Settings.manualUrl=" + Downloader.getGoogleDocsLink(url));
			manualWebview.loadUrl(Downloader.getGoogleDocsLink(url));
		}
	}

	/**
	 * Load rss.
	 * 
	 * @param rssUrl
	 *            the rss url
	 */
	private void loadRSS(String rssUrl) {
		// The hint depends on connectivity at the moment the tab is chosen, so an offline user
		// sees the error wording while the list stays empty.
		if(Settings.isNetworkAvailable())
			empty.setText(getString(R.string.empty_hub_hint));
		else
			empty.setText(getString(R.string.empty_hub_error_hint));
		// Clearing the adapter first removes the previous feed's articles, so a slow download
		// never shows the other tab's items under the new header.
		mList.setAdapter(null);
		empty.setVisibility(View.VISIBLE);
		// The task is given this activity and the URL; setArticles is this class's entry point for
		// the parsed list that comes back.
		new RssAsyncTask().execute(new RssAsyncTask.Payload(this, rssUrl));
	}

	/**
	 * Sets the articles.
	 * 
	 * @param articles
	 *            the new articles
	 */
	public void setArticles(ArrayList<RssArticle> articles) {
		// A null list is treated as a parse failure: it is logged and the hint stays visible. An
		// empty but non-null list hides the hint and shows an empty list.
		if (articles != null) {
			articlesAdapter = new ItemAdapter(this, R.layout.rss_item, articles);
			mList.setAdapter(articlesAdapter);
			empty.setVisibility(View.GONE);
		} else {
			Log.e(this, "rss.parse.exception");
			empty.setVisibility(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		Log.d(this, "onBackPressed");
		// Back does not finish this activity; it returns to the home tab through the tab
		// controller.
		TabControllerActivity.getInstance().selectHomeTab();
	}
	
	/**
	 * The Class ItemAdapter.
	 */
	private class ItemAdapter extends ArrayAdapter<RssArticle> implements
			View.OnClickListener {

		/** The text view layout id. */
		private int textViewLayoutId;
		
		/** The articles. */
		private ArrayList<RssArticle> articles;

		/**
		 * Instantiates a new item adapter.
		 * 
		 * @param context
		 *            the context
		 * @param textViewResourceId
		 *            the text view resource id
		 * @param objects
		 *            the objects
		 */
		public ItemAdapter(Context context, int textViewResourceId,
				ArrayList<RssArticle> objects) {
			// The given resource id is kept as the row layout, and the same list object backs both
			// the superclass and the overrides below.
			super(context, textViewResourceId, objects);
			articles = objects;
			textViewLayoutId = textViewResourceId;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and given a ViewHolder only when
			// convertView is null; otherwise the holder is read back from the tag.
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(textViewLayoutId, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.ArticleTitle);
				holder.description = (TextView) view.findViewById(R.id.ArticleDescription);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			// The adapter itself is the click listener for every row, and it is set again on each
			// bind so recycled views keep it.
			view.setOnClickListener(this);
			holder.title.setText(articles.get(position).getTitle());
			// The description is shown through getNoHtmlDescription rather than the raw
			// description.
			holder.description.setText(articles.get(position).getNoHtmlDescription());
			// The position is rewritten on every bind, so a recycled row reports the article it
			// currently shows, not the one it was first inflated for.
			holder.position = position;
			return view;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// Count and items come from the list passed to the constructor, not from the
			// superclass's copy.
			return articles.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getItem(int)
		 */
		@Override
		public RssArticle getItem(int position) {
			return articles.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The row index is used as the id, so ids are stable only while the list is unchanged.
			return position;
		}
		
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// The position comes from the holder stored on the tapped row by getView.
			ViewHolder holder = (ViewHolder) v.getTag();
			Integer position = holder.position;
			// The article is looked up through articlesAdapter, the adapter most recently set by
			// setArticles, and nothing is opened when the link is null.
			if (position != null && articlesAdapter.getItem(position) != null 
					&& articlesAdapter.getItem(position).getLink() != null) {
				Uri uri = Uri.parse(articlesAdapter.getItem(position).getLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// A chooser titled "Open in" lets the user pick which app views the link rather
				// than opening a default one.
				InfoActivity.this.startActivity(Intent.createChooser(intent, "Open in"));
			}
		}
	}
	
	/**
	 * The Class ViewHolder.
	 */
	static class ViewHolder {

		/** The title. */
		TextView title;
		
		/** The description. */
		TextView description;
		
		/** The position. */
		int position;

	}
}
