/*
 * Static access point to the book shop server, built as a lazy chain: a client from the base URI,
 * the shop fetched through it, the department list, the selected department with its tags and
 * search fields, and a login session made from stored credentials. Each getter builds its piece on
 * first use from the piece before it, so a failure at any level leaves later levels null, and most
 * public methods then return null or an empty list instead of throwing. All state sits in static
 * fields shared by every caller, including the background tasks of this package. reset drops that
 * state and init rebuilds it eagerly.
 */
package com.tallelor.android.hub;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.util.GreekNormalizer;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.CheckoutException;
import com.tallelor.hub.client.ClientBook;
import com.tallelor.hub.client.ClientCategory;
import com.tallelor.hub.client.ClientDepartment;
import com.tallelor.hub.client.ClientProduct;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSearchBuilder;
import com.tallelor.hub.client.ClientSession;
import com.tallelor.hub.client.ClientShop;
import com.tallelor.hub.client.ClientSublist;
import com.tallelor.hub.client.HubClient;
import com.tallelor.hub.media.Credentials;
import com.tallelor.hub.media.NameLabelPair;
import com.tallelor.hub.media.Nature;
import com.tallelor.hub.media.OrderInfo;
import com.tallelor.hub.media.SearchField;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Hub {

	private static final boolean DEBUG_DROPED_CONNECTION = false;

	/**
	 * Built by getClient; stays null after a failed construction, so the next getClient call tries
	 * again.
	 */
	private static HubClient client = null;
	/**
	 * Fetched from the client at Settings.base; while it is null, getCurrency returns an empty
	 * string and the department getters return null.
	 */
	private static ClientShop shop = null;
	/**
	 * Replaced by getSession whenever it is null or Settings.hubNeedsReload is set and credentials
	 * exist; login sets it to null to force a new login.
	 */
	private static ClientSession session = null;
	/**
	 * Department object for the index in currentDepartment; setCurrentDepartment(int) clears it so
	 * getDepartment fetches the new one.
	 */
	private static ClientDepartment department = null;
	private static HubBasket basket = null;
	private static HubTags tags = null;
	/**
	 * Null means the first search field of the current department is used.
	 */
	private static SearchField currentSearchField = null;
    /**
     * Filled either by login or by canHaveSession copying them from Settings.
     */
    private static String username = null;
    private static String password = null;
    /**
     * Filled by the first successful getPurchases(int, int) and returned unchanged on later calls,
     * whatever start and count they pass, until cleanCachedClientPurchases clears it; reset leaves
     * it as it is.
     */
    private static ClientSublist<ClientPurchase> cachedClientPurchases = null;
    
    public static final int PAGE_SIZE=100;

    
    /**
     * Fetched once from the shop; currentDepartment is an index into this array and must lie
     * within it, since getCurrentDepartment reads it without a bounds check.
     */
    private static NameLabelPair[] departments = null;
	private static int currentDepartment = 0;

	/**
	 * The items of the basket that requires checkout
	 * @return the HubBasket
	 */
	public static HubBasket getBasket() {
    	// Created on first use; after reset the next call starts with a new empty basket.
    	if (Hub.basket == null) {
    		Hub.basket = new HubBasket();
    	}
		return Hub.basket;
	}

    private static HubImageLoader imageLoader;
    public static HubImageLoader getImageLoader() {
        // Built with the application context; reset does not clear it.
        if(Hub.imageLoader == null) {
        	Hub.imageLoader = new HubImageLoader(DigiBooksApplication.getInstance().getApplicationContext());
        }
        return Hub.imageLoader;
    }

    /**
     * Resets the DigiBooks back to the initial state
     */
	public static void reset() {
		// Only references are cleared and nothing is contacted; the image loader, current search
		// field and purchase cache keep their values.
		client = null;
		shop = null;
		session = null;
	    username = null;
	    password = null;
	    departments = null;
		department = null;
		basket = null;
		tags = null;
		currentDepartment = 0;
	}

    /**
     * Optionally call this method to initialize the DigiBooks infrastructure.
     * Will be called lazily if this action is omitted
     */
	public static void init() {
		// Init stuff to speed up usage later on
		Hub.reset();
		// Each getter would build its predecessors anyway; calling them here moves the network
		// round trips to init, and setCurrentDepartment(0) then loads department, tags and search
		// fields for the first department.
		Hub.getClient();
		Hub.getShop();
		Hub.getDepartments();
		Hub.setCurrentDepartment(0);
	}

	/**
	 * 
	 * @return true if credentials are available for a session
	 */
	public static boolean canHaveSession() {
	    // The user name must be non-empty but the password may be empty; credentials already held
	    // win, otherwise those in Settings are copied in so getSession can log in with them.
	    if (Hub.username != null && Hub.username.length() > 0 && Hub.password != null) {
			return true;
		} else if (Settings.user != null && Settings.user.length() > 0 && Settings.password != null) {
		    Hub.username = Settings.user;
		    Hub.password = Settings.password;
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasSession() {
		// May perform a network login, because getSession logs in when no session is held.
		return Hub.getSession() != null;
	}

	public static void checkOutComplete(OrderInfo order, String status) {
		try {
			// A missing session throws a NullPointerException here, which is caught like any
			// server error; the caller gets no signal either way.
			Hub.getSession().setStatus(order, status);
		} catch (Exception e) {
			Log.e(Hub.class, "checkOutComplete: Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static OrderInfo checkOut() {
		OrderInfo orderInfo = null;
		try {
			// Reads the basket field directly, so if getBasket was never called nothing is sent
			// and null is returned, as on every failure.
			if (Hub.getSession() != null && Hub.basket != null) {
				orderInfo = Hub.getSession().checkout(Hub.basket.getBasket());
			}
		} catch (CheckoutException e) {
			Log.e(Hub.class, "checkOut: CheckoutException: " + e.getMessage());
			e.printStackTrace();
		} catch (UniformInterfaceException e) {
			Log.e(Hub.class, "checkOut: UniformInterfaceException: " + e.getMessage());
			Log.e(Hub.class, "checkOut: UniformInterfaceException.getResponse: " + e.getResponse().toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(Hub.class, "checkOut: Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return orderInfo;
	}

	public static ClientSublist<ClientPurchase> getPurchases(int start, int count) {
		ClientSublist<ClientPurchase> purchases = null;
		if (Hub.getSession() != null) {
			try {
			    // start and count matter only for this first fetch.
			    if(Hub.cachedClientPurchases == null) {
			        Hub.cachedClientPurchases = Hub.getSession().getPurchases(start, count);
			    }
			    purchases = Hub.cachedClientPurchases;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return purchases;
	}
	
	public static void cleanCachedClientPurchases() {
	    Hub.cachedClientPurchases = null;
	}


	public static String getPurchaseDownloadUrl(ClientPurchase purchase) {
        // Dereferences getDownload without a check, so a purchase must have a download.
        Log.d(Hub.class,"ClientPurchase(" + purchase.getLabel() + ").getDownloadUrl: " + purchase.getDownload().getType() + ":" + purchase.getDownload().getHref());
		String result = null;
        // A text/plain download (case ignored) is fetched and its body returned in place of a URL;
        // any other type, or a null type, returns the href as is.
        if(purchase.getDownload().getType() != null && purchase.getDownload().getType().equalsIgnoreCase("text/plain")) {
            // Starts empty so a failed fetch returns an empty string, not null.
            result = "";
    		// A fresh Apache client with its own context, so none of the hub client's settings or
    		// cookies apply to this request.
    		HttpClient httpClient = new DefaultHttpClient();
    		HttpContext localContext = new BasicHttpContext();
    		HttpGet httpGet = new HttpGet(purchase.getDownload().getHref().toString());
            try {
            	 HttpResponse response = httpClient.execute(httpGet, localContext);
            	 InputStream is = response.getEntity().getContent();
            	 // Reads 64K-char chunks until read returns -1, decoding as UTF-8 whatever charset
            	 // the response declares.
            	 char[] buffer = new char[65536];
            	 StringBuilder out = new StringBuilder();
            	 Reader in = new InputStreamReader(is, "UTF-8");
            	 for (;;) {
            	     int rsz = in.read(buffer, 0, buffer.length);
            	     if (rsz < 0)
            	         break;
            	     out.append(buffer, 0, rsz);
            	 }
       			 result = out.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e)	{
				e.printStackTrace();
			}
        } else {
            result = purchase.getDownload().getHref().toString();
        }
        return result;
	}
	
    public static List<ClientPurchase> getPurchases(ClientSublist<ClientPurchase> purchases) {
        List<ClientPurchase> books = new ArrayList<ClientPurchase>();
        // Returns an empty list, never null, for a null or empty sublist.
        if (purchases != null && purchases.getCount() != 0) {
            Log.d(Hub.class,"getPurchases.Count=" + purchases.getCount());
            for (ClientPurchase product : purchases) {
                if (product instanceof ClientPurchase) {
                    books.add((ClientPurchase) product);
                }
            }
            Log.d(Hub.class,"getPurchases.Fetched=" + books.size());
            
            // Paging of purchases is deactivated
    		boolean NO_MORE = true;
    		Log.d(Hub.class,"getPurchases: max=" + purchases.getMax() + ", total=" + purchases.getTotal() + ", start=" + purchases.getStart() + ", count=" + purchases.getCount());
    		// With NO_MORE true this condition is always false, so no MORE_FLAG entry is added for
    		// purchases.
    		if (purchases.getStart() + purchases.getCount() < purchases.getTotal() && !NO_MORE) {
                ClientPurchase more = new ClientPurchase();
                more.setId(MORE_FLAG);
                more.setLabel(MORE_FLAG);
                books.add(more);
    		}
    		return books;
        } else {
            return books;
        }
    }

    public static boolean login(String user, String password) {
        // The credentials are kept even when the login fails.
        Hub.username = user;
        Hub.password = password;
		Hub.session = null;
		// True only if the new login succeeded, since getSession leaves the session null when it
		// throws.
		return Hub.getSession() != null;
	}

	public static String getCurrency() {
		return Hub.getShop() == null ? "" : Hub.getShop().getCurrency();
	}

	public static NameLabelPair[] getDepartments() {
		// A null result is not cached, so each call retries while the shop is unavailable.
		if (Hub.departments == null && Hub.getShop() != null) {
			Hub.departments = Hub.getShop().getDepartments();
		}
		return Hub.departments;
    }

	public static List<NameLabelPair> getDepartmentsList() {
		// Always returns a list; it is empty when the departments can't be loaded, as in
		// getSearchFieldsList.
		List<NameLabelPair> d = new ArrayList<NameLabelPair>();
		NameLabelPair[] td = Hub.getDepartments();
		if (td != null) {
			for (NameLabelPair dep : td) {
				d.add(dep);
			}
			return d;
		} else {
			return d;
		}
    }
	
	public static List<SearchField> getSearchFieldsList() {
		List<SearchField> sf = new ArrayList<SearchField>();
		SearchField[] ts = Hub.getSearchFields();
		if (ts != null) {
			for (SearchField f : ts) {
				sf.add(f);
			}
			return sf;
		} else {
			return sf;
		}
    }
	
	public static void setCurrentSearchField(SearchField field) {
		currentSearchField = field;
	}

	public static SearchField getCurrentSearchField() {
		// Defaults to the first field of the department; stays null when the department is missing
		// or has no fields.
		if (currentSearchField == null && Hub.getSearchFields() != null && Hub.getSearchFields().length > 0) {
			currentSearchField = Hub.getSearchFields()[0];
		}
		return currentSearchField;
	}

	public static boolean isSearchField(SearchField field) {
		// Matches on both name and label; a null current search field makes it throw.
		return Hub.getCurrentSearchField().getName().equals(field.getName()) &&
		       Hub.getCurrentSearchField().getLabel().equals(field.getLabel());
	}

	public static SearchField[] getSearchFields() {
		// Null when the current department can't be loaded.
		return Hub.getDepartment() != null ? Hub.getDepartment().getSearchFields() : null;
	}

	public static HubTags getTags() {
		// initializeTags assigns a new HubTags before it talks to the server, so the result is
		// non-null even when loading fails.
		if (tags == null) {
			// Initialize list of tags
			Hub.initializeTags();
		}
		return tags;
	}
	
	public static boolean isCurrentDepartment(NameLabelPair dep) {
		// Matches on both name and label, as setCurrentDepartment(NameLabelPair) does.
		return Hub.getCurrentDepartment().getName().equals(dep.getName()) &&
		       Hub.getCurrentDepartment().getLabel().equals(dep.getLabel());
	}

	public static NameLabelPair getCurrentDepartment() {
		// Throws if the departments could not be loaded or the index is out of range.
		return Hub.getDepartments()[Hub.currentDepartment];
	}

	public static void setCurrentDepartment(NameLabelPair dep) {
		if (Hub.getDepartments() != null) {
			// The loop does not stop at a match, so a later entry with the same name and label is
			// selected and loaded again; no match leaves the selection unchanged.
			for (int i = 0; i < Hub.getDepartments().length; i++) {
				if (dep.getName().equals(Hub.getDepartments()[i].getName()) && 
					dep.getLabel().equals(Hub.getDepartments()[i].getLabel())) {
						Hub.currentDepartment = i;
						Hub.setCurrentDepartment(i);
				}
			}
		}
	}

	public static void setCurrentDepartment(int dep) {
		Hub.currentDepartment = dep;
		// The department, tags and search field depend on the index and are cleared before
		// reloading; initializeTags reads getDepartment, so the department has to be reset first
		// or tags would come from the old department.
		Hub.department = null;
		Hub.tags = null;
		Hub.currentSearchField = null;

		Hub.getDepartment();
		Hub.getTags();
		Hub.getSearchFields();
		Hub.getCurrentSearchField();
	}

	/**
	 * Two-level lookup by name: a top-level category matching categoryId, then its subcategory
	 * matching subcategoryId; the first pair found wins and null means no match.
	 */
	public static ClientSublist<ClientProduct> getProductsForSpecialCategory(String categoryId, String subcategoryId, int max) {
	    ClientSublist<ClientProduct> products = null;
	    List<ClientCategory> catList = Hub.getCategories(null);
	    outer:
	    for (ClientCategory category : catList) {
            if(category.getName().equals(categoryId)) {
                List<ClientCategory> subcategoryList = Hub.getCategories(category);
                for (ClientCategory subcategory : subcategoryList) {
                    if(subcategory.getName().equals(subcategoryId)) {
                        products = Hub.getProducts(subcategory, 0, max);
                        break outer;
                    }
                }
            }
        }
        return products;
	}	
	
	public static List<ClientCategory> getCategories(ClientCategory category) {
		List<ClientCategory> categories = new ArrayList<ClientCategory>();
		Iterator<ClientCategory> it = null;
    	try {
    		// A null category lists the department's top-level categories, otherwise the given
    		// category's children; on error the list holds what was read so far, and it is never
    		// null.
    		if (category == null && Hub.getDepartment() != null) {
    			it = Hub.getDepartment().getCategories().iterator();
    		} else if (category != null) {
    			it = category.getCategories().iterator();
    		}
    	
    		if (it != null) {
	    		while (it.hasNext()) {
	    			categories.add(it.next());
	    		}
    		}
    	} catch (Exception e) {
    		Log.d(Hub.class, "ERROR: " + e.toString());
    		e.printStackTrace();
    	}
		return categories;
	}

	
	public static ClientSublist<ClientProduct> getProducts(ClientCategory category, int start, int max) {
		ClientSublist<ClientProduct> products = null;
		// Always false here, so tag filtering depends only on the selection.
		boolean ignoreTags = false;
    	try {
    		if (category != null) {
	    		// With no tags selected, or tags never loaded, the plain category listing is used;
	    		// otherwise a search carrying each selected tag. Both return null for a null
	    		// category or on error.
	    		if (ignoreTags || tags == null || tags.getSelected().size() <= 0) {
	    			products = category.getProducts(start, max);
	    		} else {
	                ClientSearchBuilder search = category.search();
	                for (NameLabelPair tag : tags.getSelected()) {
	                	search.tag(tag.getName(), tag.getLabel());
	                }
	                products = search.create().get(start, max);
	    		}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return products;
	}

	public static ClientSublist<ClientProduct> getProducts(String field, String terms, int start, int max) {
		ClientSublist<ClientProduct> products = null;
    	// Null terms give a null result without contacting the server.
    	if (Hub.getDepartment() != null && terms != null) {
            ClientSearchBuilder search = Hub.getDepartment().search();
            // Terms pass through GreekNormalizer before they are sent.
            search.property(field, GreekNormalizer.getInstance().normalize(terms));
            // Reads the tags field, not getTags, so tags that were never loaded add no filter.
            if (tags != null) {
            	for (NameLabelPair tag : tags.getSelected()) {
            		search.tag(tag.getName(), tag.getLabel());
            	}
            }
    		try {
    			products = search.create().get(start, max);
    		} catch (Exception e) {
				Log.e(Hub.class, "getProducts: Error Searching: " + e.getMessage());
    			e.printStackTrace();
    		}
    	}
    	return products;
    }

    /**
     * Id and label of the marker entry that getBooks appends when more items are on the server.
     */
    public static final String MORE_FLAG = "MORE_FLAG";
	public static List<ClientBook> getBooks(ClientSublist<ClientProduct> products) {
    	List<ClientBook> books = new ArrayList<ClientBook>();
        if (products != null && products.getCount() != 0) {
        	Log.d(Hub.class,"getBooks" + products.getCount());
    		for (ClientProduct product : products) {
                if (product instanceof ClientBook) {
                	books.add((ClientBook)product);
                }
            }
            
    		// Counts the sublist, not the books kept. Example: start 0, count 100, total 250 gives
    		// 100 < 250, so the marker is added; start 200, count 50 gives 250, not below 250, so
    		// it is not.
    		if (products.getStart() + products.getCount() < products.getTotal()) {
    			
                ClientBook more = new ClientBook(
                		MORE_FLAG	,Nature.digital			,
                		MORE_FLAG		,MORE_FLAG		,
                		MORE_FLAG		,MORE_FLAG 		,
                		null 			,MORE_FLAG		,
                		MORE_FLAG		,MORE_FLAG		,
                		null 			,null 			,
                		null 			,null			,
                		null			,null);
                
                books.add(more);
    		}
    		return books;
        } else {
            return books;
        }
    }
    
    private static HubClient getClient() {
		if (Hub.client == null) {
			try {
				// The same base URI serves as the server root here and as the shop URI in getShop.
				URI hubserver = new URI(Settings.base);
    			Hub.client = new HubClient(DigiBooksApplication.client, hubserver, Settings.hubProtocolVersion);
			} catch (Exception e) {
				Log.e("Hub", "getClient: Error initializing");
				e.printStackTrace();
				return null;
			}
		}
		
		// Runs on every call, so a changed Settings.locale takes effect on the next request.
		Hub.setClientLocale();
		
		return Hub.client;
	}
    
    private static void setClientLocale() {
    	Log.d("Hub.setClientLocale", "setClientLocale=" + Settings.locale);
		if (Hub.client != null) {
			Hub.client.setLocale(new Locale(Settings.locale));
		}
	}

	private static ClientShop getShop() {
		if (Hub.shop == null) {
			try {
				URI shopURI = new URI(Settings.base);
				// A null client from getClient throws inside the try, so getShop then returns
				// null.
				Hub.shop = Hub.getClient().getShop(shopURI);
			} catch (Exception e) {
				Log.e("Hub", "getShop: Error initializing");
				e.printStackTrace();
				return null;
			}
		}
		return Hub.shop;
	}
	
	private static ClientSession getSession() {
        try {
            // The reload flag is cleared before the login is tried, so a failed login is retried
            // later only if no session exists yet; in that case the previous session, if any, is
            // returned.
            if ((Hub.session == null || Settings.hubNeedsReload) && Hub.username != null && Hub.password != null) {
                Log.d("getSession", "Login: " + username + "(" + Hub.session + "," + Settings.hubNeedsReload + ")");
				Settings.hubNeedsReload = false;
                Hub.session = Hub.getShop().login(new Credentials(Hub.username, Hub.password));
    
                // Clear the WebView cookies after a new login
                CookieSyncManager.createInstance(DigiBooksApplication.getInstance());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            Log.d("getSession", "ERROR: " + e.toString());
            e.printStackTrace();		
        }
        return Hub.session;
	}

	private static ClientDepartment getDepartment() {
		if (Hub.department == null && Hub.getShop() != null && Hub.getDepartments() != null) {
			// Looked up by the name of the selected entry in the department list.
			Hub.department = Hub.getShop().getDepartment(Hub.getCurrentDepartment().getName());
		}
		return Hub.department;
	}

	private static void initializeTags() {
		Log.d(Hub.class, "initializeTags started");
		// Assigned first so getTags finds a non-null value even when the steps below fail partway.
		Hub.tags = new HubTags();
    	try {
    		if (Hub.getDepartment() != null) {
    			ClientSublist<ClientCategory> categories = Hub.getDepartment().getTags();
    			Hub.tags.initTagCategories(categories);
    			for (ClientCategory category : categories) {
					// Each tag category of the department is registered under its name, with its
					// child categories as the tags.
					Hub.tags.addTagCategory(category.getName(), category.getCategories());
		    	}
    		}
    		Log.d("initializeTags", "initializeTags finished");
			// Logs only; it lists every tag category and its tags.
			for (NameLabelPair cat : tags.getTagCategories()) {
				Log.d("initializeTags", "TagCategory " + cat.getName() + ":" + cat.getLabel());
				for (NameLabelPair c : tags.getTags(cat.getName())) {
					Log.d("initializeTags", "Tag\t " + c.getName() + ":" + c.getLabel());
				}
			}
    	} catch (Exception e) {
    		Log.d(Hub.class, "ERROR: " + e.toString());
    		e.printStackTrace();
    	}
	}
}
