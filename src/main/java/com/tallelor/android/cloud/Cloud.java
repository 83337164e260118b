/*
 * Wraps a single static CloudClient and a cached array of Store records so the rest of the app can
 * turn publisher names and books into server URLs and ids, sync library entries, and move reading
 * notes to and from the server. Both static fields are shared state: getClient builds the client
 * lazily from Settings (login replaces it), getStores fills the store cache once, and init calls
 * reset, then getClient, then getStores. Store lookups need the cache loaded; some return null or
 * -1 without it, while others read it directly. Notes move as NoteBeans: getNotesForDocument
 * builds them from a ReadingInfo for uploadNotes, and downloadNotes gathers the server's copies
 * for saveNotesForDocument to load back.
 */
package com.tallelor.android.cloud;

import android.annotation.SuppressLint;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.Log;
import com.tallelor.cloud.client.CloudClient;
import com.tallelor.cloud.common.bean.Book;
import com.tallelor.cloud.common.bean.BookSearchResults;
import com.tallelor.cloud.common.bean.LibraryBean;
import com.tallelor.cloud.common.bean.NoteBean;
import com.tallelor.cloud.common.bean.Store;
import com.tallelor.cloud.common.bean.UserBean;
import com.tallelor.hub.client.ClientPurchase;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReadingInfo;
import gr.alverix.android.reader.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Cloud {

	public static enum SEARCH_FIELD { ISBN, AUTHOR, TITLE, TEXT };
	public static SEARCH_FIELD searchField = SEARCH_FIELD.TITLE;
	
	/**
	 * Shared by every server call; created on demand by getClient, replaced by a successful login,
	 * and set to null by reset and logout.
	 */
	private static CloudClient client;
	/**
	 * Null until getStores succeeds; getPublisherInfoUrlForBook, getPublisherApiUrlForBook,
	 * getStoreForApiUrl, getStoreWithId and getCountryForPublisher (with a non-null publisher)
	 * read it without a null check, so they need it loaded first.
	 */
	private static Store[] stores;

	/**
	 * Passed as the id selector to getLibrary, getNotes and deleteNotes so the call covers every
	 * entry rather than one id.
	 */
	private static final String ALL_IDS = "all";
	/**
	 * Written into a downloaded public note's end position by downloadNotes and tested by
	 * saveNotesForDocument, so it must not collide with a real position string.
	 */
	public static final String PUBLIC = "publicUserFlag";
	/**
	 * These four type names serve both as note types sent to the server and as the keys
	 * saveNotesForDocument dispatches on.
	 */
	private static final String BOOKMARKS = "bookmarks";
	private static final String NOTES = "notes";
	private static final String HIGHLIGHTS = "highlights";
	private static final String POSITION = "position";
	
	public static boolean isInitialized()
	{
		// Because it goes through getClient, this can build a client as a side effect; it returns
		// false only when building fails.
		return getClient() != null;
	}
	
	public static void reset()
	{
		client = null;
		stores = null;
	}
	
	public static void logout()
	{
		// Unlike reset, the store cache is kept; the next getClient call rebuilds the client from
		// the credentials in Settings.
		client = null;
	}
	
	public static void init()
	{
		// Clearing first forces getStores to refetch, and getClient must run before getStores
		// because getStores returns without fetching when no client exists.
		reset();
		getClient();
		getStores();
	}
	
	public static String getBookInfoUrlForBook(Book book)
	{
		// For a book with id 42 this gives cloudUrl + "/book/download/42"; no server call is made.
		String url = Settings.cloudUrl+"/book/download/"+book.getId();
		return url;
	}
	
	public static String getPublisherInfoUrlForBook(Book book)
	{
		String url = null;
		
		for(Store s : stores) {
			// The book holds its store as a string, so the numeric id is turned into text before
			// comparing: store "7" matches a Store with id 7.
			if(book.getStore().equals(s.getId() + ""))
			{
				url = Settings.cloudUrl+"/store/"+s.getId()+"/info";
				break;
			}
		}
		
		return url;
	}
	
	public static boolean isStoreAvailable(Book book) {
		boolean result = false;
		// Returns false when the store list has not been loaded instead of failing.
		if(stores!=null) for(Store s : stores) {
			if(book.getStore().equals(s.getId() + ""))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public static String getPublisherApiUrlForBook(Book book)
	{
		String url = null;
		
		for(Store s : stores) {
			if(book.getStore().equals(s.getId() + ""))
			{
				url = s.getHuburl();
				break;
			}
		}
		
		return url;
	}
		
	public static List<Book> search(String isbn, String author, String title, String ft)
	{
		List<Book> result = new ArrayList<Book>();
		
		BookSearchResults bsc;
		try {
			bsc = getClient().searchBooks(isbn, author, title, ft);
		} catch (Exception e) {
			Log.e(Cloud.class, "Cloud.search: Error");
			// Returns null on failure but an empty list when the search simply matched nothing, so
			// callers can tell the two apart.
			return null;
		}
		if(bsc!=null && bsc.getResults()!=null)
		{
			for(Book book : bsc.getResults())
			{
				result.add(book);
			}		
		}
		
		return result;
	}
	
	public static String[] getActiveCountries()
	{
		List<String> c = new ArrayList<String>();
		
		if(stores!=null)
		{
			for(Store s : stores)
			{
				// Keeps each country name once, in order of first appearance: stores in countries
				// A, A, B give [A, B]. An unloaded store list gives an empty array.
				if(!c.contains(s.getCountry().getName()))
				{
					c.add(s.getCountry().getName());
				}
			}
		}
		Log.d(Cloud.class, "getActiveCountries.size=" + c.size());
		return c.toArray(new String[c.size()]);
	}
	
	public static String[] getPublishersForCountry(String country)
	{
		List<String> pub = new ArrayList<String>();
		if(stores!=null) for(Store s : stores)
		{
			// Country matching is exact and case-sensitive, unlike the publisher lookups below;
			// two stores sharing a name both appear.
			if(s.getCountry().getName().equals(country))
			{
				pub.add(s.getName());
			}
		}
		Log.d(Cloud.class, "getPublishersForCountry(" + country + ").size=" + pub.size());
		return pub.toArray(new String[pub.size()]);
	}
	
	public static String getApiUrlForPublishers(String publisher)
	{
		String url = null;
		
		if(stores!=null)
		{
			for(Store s : stores)
			{
				// Publisher names match case-insensitively and the first match wins; the result
				// stays null when nothing matches or the store list is not loaded. The publisher
				// argument must not be null.
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					url = s.getHuburl();
					break;
				}
			}
		}
		
		return url;
	}
	
	public static String getInfoUrlForPublishers(String publisher)
	{
		String url = null;
		
		if(stores!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					url = Settings.cloudUrl+"/store/"+s.getId()+"/info";
					break;
				}
			}
		}
		
		return url;
	}
	
	public static String getManualUrlForPublishers(String publisher)
	{
		String url = null;
		
		if(stores!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					url = Settings.cloudUrl+"/store/"+s.getId()+"/manual/android";
					break;
				}
			}
		}
		
		return url;
	}
	
	public static boolean hasNewManual(String publisher)
	{
		String url = null;
		boolean result = false;
		if(stores!=null)
		{
			for(Store s : stores)
			{
				// There is no break here, so when several stores share the name the last one
				// decides the URL.
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					url = Settings.cloudUrl+"/store/"+s.getId()+"/manual/android/timestamp";
				}
			}
		}		
		if(url==null)
		{
			return result;
		}
		
		// Yields -1 on any request or parse failure, and that -1 is stored as the new timestamp
		// just like a real reply.
		long reply = getTimestampFromUrl(url);
		Log.d("Cloud", "hasNewManual.reply="+reply);
		
		long currentTimestamp = Settings.manualTimestamp;
		// The reply is saved before comparing, so the answer is true once per server change: with
		// 100 stored and a reply of 150 this returns true and stores 150, and the next call
		// compares 150 with 150 and returns false.
		Settings.manualTimestamp = reply;
		
		if(currentTimestamp<reply)
		{
			result = true;
		}
		
		return result;
		
	}
	
	public static boolean hasNewInfo(String publisher)
	{
		String url = null;
		boolean result = false;
		if(stores!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					url = Settings.cloudUrl+"/store/"+s.getId()+"/info/timestamp";
				}
			}
		}		
		if(url==null)
		{
			return result;
		}
		
		long reply = getTimestampFromUrl(url);
		Log.d("Cloud", "hasNewInfo.reply="+reply);
		
		long currentTimestamp = Settings.infoPdfTimestamp;
		// Same once-per-change scheme as hasNewManual, kept in a separate setting so the two
		// timestamps do not affect each other.
		Settings.infoPdfTimestamp = reply;
		
		if(currentTimestamp<reply)
		{
			result = true;
		}
		
		return result;
	}
	
	public static String getPublisherInfoForISBN(String isbn)
	{
		String url = Settings.cloudUrl+"/book/publisherinfo/"+isbn;
		Log.d(Cloud.class, "Cloud.getPublisherInfoForISBN.url="+url);
		// The URL is only handed back when Downloader.exists accepts it; otherwise the caller gets
		// null.
		if(!Downloader.exists(url))
		{
			url = null;
		}
		return url;
	}
	
	public static String getNewsRss(String store)
	{
		return getFieldForStore(store, "newsrss");
	}
	
	public static String getRssUrl(String store)
	{
		return getFieldForStore(store, "rssurl");
	}
	
	/**
	 * Builds cloudUrl/store/<id>/<field> for the named store and returns the response body as
	 * text. It returns null when no store matches, the list is not loaded, or the request throws;
	 * the last matching store wins because the loop does not break.
	 */
	private static String getFieldForStore(String store, String field) 
	{
		Log.d(Cloud.class, "getFieldForStore");
		String url = null;
		
		if(stores!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(store.toLowerCase()))
				{
					url = Settings.cloudUrl+"/store/"+s.getId()+"/"+field;
				}
			}
		}		
			Log.d(Cloud.class, "getFieldForStore.url="+url);

		if(url==null)
		{
			return null;
		}
		else
		{
			// A fresh HttpClient and context are made for each call; nothing is shared between
			// requests.
			HttpClient httpclient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpGet httpget = new HttpGet(url);
            try {
                    HttpResponse response = httpclient.execute(httpget,localContext);
                    InputStream input = response.getEntity().getContent();

                    BufferedInputStream bis = new BufferedInputStream(input);
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    
                    // read returns 0 to 255 until it hits -1 at end of stream, so the byte cast
                    // loses nothing; toString later decodes the bytes with the platform default
                    // charset.
                    for (int c=bis.read(); c != -1; c = bis.read())
                    {buf.write((byte)c);}

                    Log.d(Cloud.class, "getFieldForStore.reply="+buf.toString());
                    return buf.toString();
            }
            catch (Exception e) 
            {
            	Log.d(Cloud.class, "getFieldForStore.ERROR");
            	e.printStackTrace();
            	return null;
            }
		}		
	}

	/**
	 * The whole response body must be a decimal number: anything else, such as surrounding
	 * whitespace, makes parseLong throw, and that case, like a network error, yields -1.
	 */
	private static long getTimestampFromUrl(String url) {
		Log.d(Cloud.class, "getTimestampFromUrl.url="+url);
		HttpClient httpclient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        HttpGet httpget = new HttpGet(url);
        try {
                HttpResponse response = httpclient.execute(httpget,localContext);
                InputStream input = response.getEntity().getContent();

                BufferedInputStream bis = new BufferedInputStream(input);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                
                for (int c=bis.read(); c != -1; c = bis.read())
                {buf.write((byte)c);}
                
                long reply = Long.parseLong(buf.toString());
                Log.d(Cloud.class, "getTimestampFromUrl.reply="+reply);
                
                return reply;
        }
        catch (Exception e) 
        {
        	Log.d(Cloud.class, "getTimestampFromUrl.ERROR");
        	e.printStackTrace();
        }		
		return -1l;
	}
	
	public static long getIdForStore(String publisher)
	{
		// -1 means unknown publisher or unloaded list; syncLibrary checks for it and
		// getDocumentHashForBook puts it into the hash as is.
		long id = -1;
		if(stores!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					id = s.getId();
					break;
				}
			}			
		}
		return id;
	}
	
	public static String getUrlForStore(String publisher)
	{
		String url = null;
		// Two publisher names are checked first, case-insensitively, and get fixed addresses even
		// when the store list is not loaded; every other name uses the store's own URL.
		if(publisher.equalsIgnoreCase("cosmobooks"))
		{
			url = "http://www.storeone.example";
		}
		else if(publisher.equalsIgnoreCase("globul"))
		{
			url = "http://www.storetwo.example/index.php/bg/";
		}
		else if(stores!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					url = s.getUrl();
					break;
				}
			}			
		}
		return url;
	}
	
	public static String getStoreForApiUrl(String apiUrl)
	{
		for(Store s : stores)
		{
			// Hub URLs are compared exactly, with no case folding.
			if(s.getHuburl().equals(apiUrl))
			{
				return s.getName();
			}
		}
		return null;
	}
	
	public static String getStoreWithId(long id)
	{
		for(Store s : stores)
		{
			if(s.getId().longValue()==id)
			{
				return s.getName();
			}
		}
		// Returns an empty string rather than null when no store has this id.
		return "";
	}
	
	public static String getCountryForPublisher(String publisher)
	{
		String country = null;
		
		// A null publisher returns null without touching the store list.
		if(publisher!=null)
		{
			for(Store s : stores)
			{
				if(s.getName().toLowerCase().equals(publisher.toLowerCase()))
				{
					country = s.getCountry().getName();
					break;
				}
			}
		}
		return country;
	}
	
	/**
	 * Fetches only when a client exists and nothing is cached. On failure it returns an empty
	 * array but leaves the cache null, so a later call retries; with no client it returns null.
	 */
	private static Store[] getStores()
	{
		if((getClient() != null) && (stores == null))
		{
			try {
				stores = client.getStores();
			} catch (Exception e) {
				Log.e("Cloud", "getStores: Error");
				e.printStackTrace();
				return new Store[0];
			}
		}
		return stores;
	}
	
	public static boolean register(String username, String pass, 
			String email, String firstname, String lastname)
	{
		Log.d(Cloud.class,"Cloud.register: "+username);
		boolean result = false;
		int id = -1;
		try 
		{
			UserBean ub = new UserBean();
			ub.setUsername(username);
			ub.setPassword(pass);
			ub.setEmail(email);
			ub.setFirstName(firstname);
			ub.setLastName(lastname);
			
			id = getClient().createUser(ub);
			Log.d(Cloud.class,"Cloud.register.id="+id);
			// The server's new id must be positive to count as success; exceptions are logged and
			// also give false.
			if(id > 0)
			{
				result = true;
			}
		}
		catch (Exception e) {
			Log.e(Cloud.class,"Cloud.register: Error");

		}
		return result;
	}
	
	public static boolean login(String username, String pass)
	{
		Log.d(Cloud.class,"Cloud.login: "+username);
		boolean result = true;
		try 
		{			
			URI cloudserver;
			cloudserver = new URI(Settings.cloudUrl);
			// The new client is kept in a local and only stored in the field after the check below
			// succeeds, so a failed login leaves the previous client in place. Settings is not
			// updated, so a later reset or logout rebuilds the client from the stored credentials
			// instead.
			CloudClient c = new CloudClient(DigiBooksApplication.cloudClient, cloudserver, username, pass);
			// Fetching a library checks the credentials before the client is kept
			c.getLibrary("0");

			client = c;
			
		}
		catch (Exception e) {
			Log.e(Cloud.class,"Cloud.login: Error");
			result = false;
		}
		return result;
	}
	
	private static boolean createBook(Book b)
	{
		boolean result = false;
		try {
			int id = getClient().createBook(b);
			// Success means a positive id from the server, as in register.
			if(id>0)
			{
				result = true;
			}
		}
		catch(Exception e)
		{
			Log.e(Cloud.class,"Cloud.createBook: Error");
		}		
		return result;
	}
	
	public static List<LibraryBean> makeBeansFromPurchases(List<ClientPurchase> books, String publisher)
	{
		Log.d(Cloud.class,"Cloud.makeBeansFromPurchases");
		long store = getIdForStore(publisher);
		List<LibraryBean> result = new ArrayList<LibraryBean>();
		if(books!=null)
		{			
			Log.d(Cloud.class,"Cloud.makeBeansFromPurchases.purchases="+books.size());
			for(ClientPurchase cp : books)
			{
				// Entries with the id "MORE_FLAG" are skipped and produce no bean.
				if(!cp.getId().equals("MORE_FLAG")) 
				{
					LibraryBean lb = new LibraryBean();
					lb.setId(0L);					
					// The contract is the store id, -1 when the publisher is unknown; the bean id
					// stays 0.
					lb.setContract(store);
					String authors = "";
					// Joins authors with ", ": ["A", "B", "C"] gives "A, B, C". No authors gives
					// an empty string.
					if(cp.getAuthors() != null && cp.getAuthors().length > 0) {
					  for(int i=0;i<cp.getAuthors().length-1;i++)
					  {
					    authors += cp.getAuthors()[i] + ", ";
					  }
					  authors += cp.getAuthors()[cp.getAuthors().length-1];
					}
					
					lb.setAuthor(authors);
					lb.setIsbn(cp.getEAN());
					lb.setBookId(cp.getId());
					lb.setTitle(cp.getLabel());
					lb.setPublisher(cp.getCompany());					
					// Only the first image becomes the thumbnail; thumbnail and URL stay unset
					// when the purchase has none.
					if(cp.getImages() != null && cp.getImages().length > 0) {
					  lb.setThumb(cp.getImages()[0].getHref().toString());
					}
					if(cp.getDownload() != null) {
					  lb.setUrl(cp.getDownload().getHref().toString());
					}
					result.add(lb);
				}
			}
		}
		return result;
	}
	
	/**
	 * Replaces the server library for one store: delete everything, then create each bean. It
	 * returns true once the delete succeeded and the loop finished, since created ids are only
	 * logged. An exception mid-loop returns false after some beans were already created; an
	 * unknown publisher returns false without any server call.
	 */
	public static boolean syncLibrary(String publisher, List<LibraryBean> beans)
	{
		boolean result = false;
		long pudId = getIdForStore(publisher);
		try
		{
			if(pudId!=-1)
			{
				boolean del = getClient().deleteLibrary(""+pudId);
				Log.d(Cloud.class, "Cloud.syncLibrary.deleteLibrary="+del);
				if(del)
				{
					for(LibraryBean lb :beans)
					{
						int id = getClient().createLibrary(lb);
						Log.d(Cloud.class, "Cloud.syncLibrary.createLibrary: id="+id);
					}
					result = true;
				}
			}
		}
		catch(Exception e)
		{
			Log.e(Cloud.class,"Cloud.syncLibrary: Error");
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static List<LibraryBean> getCloudBooks() 
	{
		List<LibraryBean> result = null;
		try
		{
			result = new ArrayList<LibraryBean>();
			LibraryBean[] cl = getClient().getLibrary(Cloud.ALL_IDS);
			
			// A null library from the server is reported as null, the same as an error, not as an
			// empty list.
			if(cl == null) {
				return null;
			}
			else
			{
				for(LibraryBean lb : cl)
				{
					result.add(lb);
				}
			}		
		}
		catch(Exception e)
		{
			Log.e(Cloud.class,"Cloud.getCloudBooks: Error");
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public static boolean uploadNotes(String hashval, Book book, List<NoteBean> nts)
	{
		boolean result = false;
		try
		{
            // A null book means a public book: nothing is created on the server and the notes are
            // keyed by the hash alone.
            if(book != null) {
              boolean bookExists = bookExists(hashval);
              if(!bookExists)				
              {
                if(!createBook(book))
                {
                  Log.e(Cloud.class,"Cloud.uploadNotes: Error creating book");
                  return false;
                }              
              }
            }
            else {
              Log.d(Cloud.class,"Cloud.uploadNotes: Public book with hash="+hashval);
            }
 			
			// All notes for the hash are deleted before the new list is written, so the upload
			// replaces the server copy. If the delete returns false nothing is written and the
			// result is false.
			boolean del = getClient().deleteNotes(hashval, ALL_IDS, "");			
			if(del)
			{
				for(NoteBean nb : nts)
				{
					// The type stored on each bean picks which server collection it goes to; an
					// exception partway leaves only the notes created so far.
					getClient().createNote(hashval, nb.getNoteType(), nb);
				}
				result = true;
			}
			else
			{
				Log.e(Cloud.class,"Cloud.deleteFailed");
			}			
		}
		catch(Exception e)
		{
			Log.e(Cloud.class,"Cloud.uploadNotes: Error");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns an empty list when the book is not on the server and public notes are off, and null
	 * on any exception. A null enablePublic fails on unboxing inside the try and so also gives
	 * null.
	 */
	public static List<NoteBean> downloadNotes(String hashval, Boolean enablePublic)
	{
		List<NoteBean> result = null;
		try
		{			
			Log.e(Cloud.class, "Cloud.downloadNotes: hash=" + hashval +", public=" + enablePublic);
			boolean bookExists = Cloud.bookExists(hashval);
			result = new ArrayList<NoteBean>();
			if(bookExists || enablePublic)
			{	
				// Types are fetched in a fixed order, bookmarks, notes, highlights, then position,
				// and appended in that order; a null array for one type is skipped.
				NoteBean[] bookmarks = getClient().getNotes(hashval, Cloud.BOOKMARKS, Cloud.ALL_IDS);
				if(bookmarks!=null)
				{								
					for(NoteBean nb : bookmarks)
					{
						result.add(nb);
					}
				}								
							
				NoteBean[] notes = getClient().getNotes(hashval, Cloud.NOTES, Cloud.ALL_IDS);
				if(notes!=null)
				{
					for(NoteBean nb : notes)
					{
						result.add(nb);
					}
				}			

				NoteBean[] highlights = getClient().getNotes(hashval, Cloud.HIGHLIGHTS, Cloud.ALL_IDS);
				if(highlights!=null)
				{
					for(NoteBean nb : highlights)
					{
						result.add(nb);
					}
				}
				
				NoteBean[] position = getClient().getNotes(hashval, Cloud.POSITION, Cloud.ALL_IDS);
				if(position!=null)
				{
					for(NoteBean nb : position)
					{
						result.add(nb);
					}
				}	
				
				if(enablePublic)
				{
					// A failed public fetch returns null and is skipped, so the user's own notes
					// are still returned.
					List<NoteBean> publicNotes = Cloud.getPublicNotes(hashval);
					if(publicNotes!=null)
					{
						for(NoteBean nb : publicNotes)
						{
							// Public notes are marked through their end position
							nb.setEndPos(Cloud.PUBLIC);
							result.add(nb);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e(Cloud.class,"Cloud.downloadNotes: Error");
			result = null;
		}
		
		return result;
	}

	public static List<NoteBean> getPublicNotes(String pubhash) 
	{
		List<NoteBean> result = null;
		try
		{
			Log.e(Cloud.class, "Cloud.getPublicNotes: " + pubhash);
			result = new ArrayList<NoteBean>();
			// A null array from the server makes the loop throw, which is caught and returned as
			// null.
			NoteBean[] notes = getClient().getPublicNotes(pubhash);
			for(NoteBean nb : notes)
			{
				result.add(nb);
			}
			Log.d(Cloud.class, "Cloud.getPublicNotes.count= " + result.size());
		}
		catch(Exception e)
		{
			Log.e(Cloud.class,"Cloud.getPublicNotes: Error");
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Any failure counts as "does not exist": an exception, a null book, or a book with no id all
	 * give false, which leads uploadNotes to try createBook.
	 */
	public static boolean bookExists(String hashval)
	{
		boolean result = true;
		try
		{
			Book b = getClient().getBook(hashval);
			if(b.getId()==null)
			{
				result = false;
			}
		} 
		catch (Exception e) {
			Log.e(Cloud.class,"Cloud.bookExists: Error");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Builds the client once: with the stored user and password when a non-empty user name is set,
	 * otherwise without credentials. A bad URL or other failure returns null and leaves the field
	 * null, so the next call tries again.
	 */
	private static CloudClient getClient()
	{
		if(client == null)
		{
			Log.d(Cloud.class,"Cloud.getClient: initializing");
			try {
				URI cloudserver;
				cloudserver = new URI(Settings.cloudUrl);
				
				if((Settings.cloudUser!=null) && (Settings.cloudUser.length()>0))
				{
					Log.d(Cloud.class,"Cloud.getClient: with credentials");
					client = new CloudClient(DigiBooksApplication.cloudClient, cloudserver, Settings.cloudUser, Settings.cloudPassword);
				}
				else
				{
					client = new CloudClient(DigiBooksApplication.cloudClient, cloudserver);
				}
			}
			catch (Exception e)
			{
				Log.e(Cloud.class,"getClient: Error initializing");
				e.printStackTrace();
				return null;
			}
		}
		return client;
	}
	
	public static String getDocumentHashForBook(String book, String store, boolean fromWWW, ACSMInfo currentACSM)
	{
		// The hash is "<storeId>_<cleaned book>": store id 7 and book "a-b.c" give "7_abc"; an
		// unknown store gives "-1_abc".
		long store1 = getIdForStore(store);
		Log.d(Cloud.class, "getDocumentHashForBook("+book+","+store+").hash="+store1+"_" + cleanUID(book));
		return (store1+"_"+cleanUID(book));
	}
	
	/**
	 * Both branches end in the literal "NoFileSize"; the file length appears only in log lines.
	 * Web downloads use the file name after the last "/" and do not escape the user; otherwise the
	 * title comes from currentACSM, which must then be non-null, and both title and user also pass
	 * through escapeNonLatinAndComma.
	 */
	@SuppressLint("NewApi")
	public static String getDocumentHashForFile(String cacheLocation, String user, boolean fromWWW, ACSMInfo currentACSM)
	{
		
		File bookFile = new File(cacheLocation);
		long filesize = bookFile.length();
		
		String bookname = cacheLocation.substring(cacheLocation.lastIndexOf("/")+1);
		
		if (fromWWW) 
		{
			// Digit and space removal turns "My Book 2-1.epub" into "MyBook-.epub" before the
			// later steps; cleanUID then removes the "-" and "." left after the extension text is
			// dropped.
			String filenamePreprocessed = removeNumbersAndExtension(bookname);
			Log.d(Cloud.class, "getDocumentHashForFile("+cacheLocation+","+user+").hash="+user+"_"+ cleanUID(filenamePreprocessed) +"_"+ filesize);
			String filename = user+"_"+cleanUID(filenamePreprocessed)+"_" +"NoFileSize";
			return filename;
		} 
		else
		{	
			Log.d(Cloud.class, "1getDocumentHashForFile me:" + currentACSM.getTitle());
			String filenamePreprocessed = removeNumbersAndExtension(currentACSM.getTitle());
			Log.d(Cloud.class, "1.3getDocumentHashForFile me:" + filenamePreprocessed);
			Log.d(Cloud.class, "getDocumentHashForFile("+cacheLocation+","+user+").hash="+user+"_"+ cleanUID(filenamePreprocessed) +"_"+ filesize);
			Log.e(Cloud.class, "hash before : " + user+"_"+cleanUID(filenamePreprocessed)+"_" +"NoFileSize");
			filenamePreprocessed = escapeNonLatinAndComma(filenamePreprocessed,false);
			user = escapeNonLatinAndComma(user,false);
			Log.e(Cloud.class, "hash after : " + user+"_"+cleanUID(filenamePreprocessed)+"_" +"NoFileSize");
			String filename = user+"_"+cleanUID(filenamePreprocessed)+"_" +"NoFileSize";
			
			return filename;
		}	
	}
	
	private static String cleanUID(String noRTL) 
	{
		if(noRTL == null) {
			return null;
		}
	    // Removes every -, {, (, ), }, [, ], /, \ and . character: "mybook-." becomes "mybook".
	    // Null input gives null.
	    String NoRTL = noRTL.replaceAll("[\\-\\{\\(\\)\\}\\[\\]\\/\\\\\\.]", "");
	    return NoRTL;
	}

	/*
	 * Remove accented Latin letters and, optionally, commas
	 */
	private static String escapeNonLatinAndComma(String noRTL, boolean withComma) 
	{
		if(noRTL == null) {
			return null;
		}
		String ttt="À";
		Log.e(Cloud.class, "exo to "+ttt);
		Log.e(Cloud.class, "exo to À.lowercase"+ttt.toLowerCase());
		
		// Every pattern is a single character with no regex meaning, so each call removes all its
		// occurrences; matching characters are deleted outright, not replaced by base letters.
		String rtrn = noRTL.replaceAll("\u00C0", "").replaceAll("\u00C1", "").replaceAll("\u00C2", "").replaceAll("\u00C3", "").replaceAll("\u0102", "").replaceAll("\u1EA0", "").replaceAll("\u1EA2", "").replaceAll("\u1EA4", "").replaceAll("\u1EA6", "").replaceAll("\u1EA8", "").replaceAll("\u1EAA", "").replaceAll("\u1EAC", "").replaceAll("\u1EAE", "").replaceAll("\u1EB0", "").replaceAll("\u1EB2", "").replaceAll("\u1EB4", "").replaceAll("\u1EB6", "").replaceAll("\u00C8", "").replaceAll("\u00C9", "").replaceAll("\u00CA", "").replaceAll("\u1EB8", "").replaceAll("\u1EBA", "").replaceAll("\u1EBC", "").replaceAll("\u1EBE", "").replaceAll("\u1EC0", "").replaceAll("\u1EC2", "").replaceAll("\u1EC4", "").replaceAll("\u1EC6", "").replaceAll("\u00CC", "").replaceAll("\u00CD", "").replaceAll("\u0128", "").replaceAll("\u1EC8", "").replaceAll("\u1ECA", "").replaceAll("\u00D2", "").replaceAll("\u00D3", "").replaceAll("\u00D4", "").replaceAll("\u00D5", "").replaceAll("\u01A0", "").replaceAll("\u1ECC", "").replaceAll("\u1ECE", "").replaceAll("\u1ED0", "").replaceAll("\u1ED2", "").replaceAll("\u1ED4", "").replaceAll("\u1ED6", "").replaceAll("\u1ED8", "").replaceAll("\u1EDA", "").replaceAll("\u1EDC", "").replaceAll("\u1EDE", "").replaceAll("\u1EE0", "").replaceAll("\u1EE2", "").replaceAll("\u00D9", "").replaceAll("\u00DA", "").replaceAll("\u0168", "").replaceAll("\u01AF", "").replaceAll("\u1EE4", "").replaceAll("\u1EE6", "").replaceAll("\u1EE8", "").replaceAll("\u1EEA", "").replaceAll("\u1EEC", "").replaceAll("\u1EEE", "").replaceAll("\u1EF0", "").replaceAll("\u00DD", "").replaceAll("\u1EF2", "").replaceAll("\u1EF4", "").replaceAll("\u1EF6", "").replaceAll("\u1EF8", "").replaceAll("\u0110", "").replaceAll("\u00E0", "").replaceAll("\u00E1", "").replaceAll("\u00E2", "").replaceAll("\u00E3", "").replaceAll("\u0103", "").replaceAll("\u1EA1", "").replaceAll("\u1EA3", "").replaceAll("\u1EA5", "").replaceAll("\u1EA7", "").replaceAll("\u1EA9", "").replaceAll("\u1EAB", "").replaceAll("\u1EAD", "").replaceAll("\u1EAF", "").replaceAll("\u1EB1", "").replaceAll("\u1EB3", "").replaceAll("\u1EB5", "").replaceAll("\u1EB7", "").replaceAll("\u00E8", "").replaceAll("\u00E9", "").replaceAll("\u00EA", "").replaceAll("\u1EB9", "").replaceAll("\u1EBB", "").replaceAll("\u1EBD", "").replaceAll("\u1EBF", "").replaceAll("\u1EC1", "").replaceAll("\u1EC3", "").replaceAll("\u1EC5", "").replaceAll("\u1EC7", "").replaceAll("\u00EC", "").replaceAll("\u00ED", "").replaceAll("\u0129", "").replaceAll("\u1EC9", "").replaceAll("\u1ECB", "").replaceAll("\u00F2", "").replaceAll("\u00F3", "").replaceAll("\u00F4", "").replaceAll("\u00F5", "").replaceAll("\u01A1", "").replaceAll("\u1ECD", "").replaceAll("\u1ECF", "").replaceAll("\u1ED1", "").replaceAll("\u1ED3", "").replaceAll("\u1ED5", "").replaceAll("\u1ED7", "").replaceAll("\u1ED9", "").replaceAll("\u1EDB", "").replaceAll("\u1EDD", "").replaceAll("\u1EDF", "").replaceAll("\u1EE1", "").replaceAll("\u1EE3", "").replaceAll("\u00F9", "").replaceAll("\u00FA", "").replaceAll("\u0169", "").replaceAll("\u01B0", "").replaceAll("\u1EE5", "").replaceAll("\u1EE7", "").replaceAll("\u1EE9", "").replaceAll("\u1EEB", "").replaceAll("\u1EED", "").replaceAll("\u1EEF", "").replaceAll("\u1EF1", "").replaceAll("\u00FD", "").replaceAll("\u1EF3", "").replaceAll("\u1EF5", "").replaceAll("\u1EF7", "").replaceAll("\u1EF9", "").replaceAll("\u0111", "");
		// Commas are kept unless withComma is true; both calls shown pass false.
		if(withComma) {
			rtrn = rtrn.replaceAll(",", "");
		}
		return rtrn;
	}
	
	/*
	 * Strip all digits, % and spaces, convert greek to latin,
	 * lowercase and drop "epub" and "pdf"
	 */
	private static String removeNumbersAndExtension(
			String withNumbers) {
		if(withNumbers == null) {
			return null;
		}
	      
	    String withNoNumbers = withNumbers.replaceAll("\\d","");
	    String withNoNumberAndPercentage = withNoNumbers.replaceAll("\\%","");
	    String withNoNumberAndPercentageAndSpaces = withNoNumberAndPercentage.replaceAll(" ","");
	    String withNoMumberAndPercentageAndSpacesGreek = 
	    		Util.greekToLatinUpercase(withNoNumberAndPercentageAndSpaces);
	    // These replacements are literal and come after lowercasing, so "EPUB" and "Pdf" are also
	    // removed, and they are removed anywhere in the name, not only at the end.
	    String result = withNoMumberAndPercentageAndSpacesGreek.toLowerCase().replace("epub", "");
	    result = result.replace("pdf", "");
		return result;
	}
	

	/**
	 * Clears all four collections first so the reading state matches the downloaded list exactly.
	 * The public test comes first, so a public note of any type becomes a public note. The
	 * position note is not stored but returned, and the last one wins. Unknown types are ignored,
	 * and a non-public note must have a non-null type.
	 */
	public static String saveNotesForDocument(ReadingInfo currentReading,
			List<NoteBean> notes) 
	{
		String myPos = null;
		
		// Clear current notes
		currentReading.clearBookmarks();
		currentReading.clearHighlights();
		currentReading.clearNotes();
		currentReading.clearPublicNotes();
		
		// Load new
		for(NoteBean nb : notes)
		{
			if(nb.getEndPos()!=null && nb.getEndPos().equals(Cloud.PUBLIC))
			{
				String userinfo = "";
				if(nb.getUser()!=null && nb.getUser().trim().length()>0)
				{
					// The author, when known, goes on a new line in parentheses: text "Nice" by
					// user x gives "Nice\n(x)".
					userinfo = "(" + nb.getUser() + ")";
				}
				currentReading.addPublicNote(nb.getStartPos(), nb.getNoteText() + "\n" + userinfo);
			}
			else if(nb.getNoteType().equals(POSITION))
			{
				myPos = nb.getStartPos();
			}
			else if(nb.getNoteType().equals(BOOKMARKS))
			{
				currentReading.setBookmark(nb.getStartPos(), nb.getNoteText());
			}
			else if(nb.getNoteType().equals(NOTES))
			{
				currentReading.setNote(nb.getStartPos(), nb.getNoteText());
			}
			else if(nb.getNoteType().equals(HIGHLIGHTS))
			{
				currentReading.setHighlight(nb.getStartPos(), nb.getEndPos(), nb.getNoteText());
			}
		}
		return myPos;
	}


	/**
	 * Produces one bean per note, bookmark and highlight plus one position bean, all with id 0,
	 * version "1" and the current time. Hashtable key order is unspecified, so order within a type
	 * is arbitrary. Only notes take their public flag from the reading state; everything else is
	 * private.
	 */
	public static List<NoteBean> getNotesForDocument(
			ReadingInfo currentReading) {
		List<NoteBean> nts = new ArrayList<NoteBean>();
		String bookType = null;
		if(currentReading.isPDF())
		{
			bookType = "pdf"; 
		}
		else
		{
			bookType = "epub"; 
		}
		
		Hashtable<String, String> notes = currentReading.getNotes();
		
		for(String s : notes.keySet()) {
			Log.d(Cloud.class, "Cloud.getNotesForDocument.note="+s);
			NoteBean nb = new NoteBean();
			nb.setId(0L);
			nb.setUser(Settings.cloudUser);
			nb.setVersion("1");
			nb.setBookType(bookType);
			nb.setBook(currentReading.getLastPathComponent());
			nb.setPublicFlag(currentReading.hasPublicNote(s));
			nb.setStartPos(s);
			// Notes and bookmarks are tied to a single position, so start and end are the same
			// key.
			nb.setEndPos(s);
			nb.setTime(new Date());
			nb.setNoteType(NOTES);
			nb.setNoteText(notes.get(s));
			nts.add(nb);
		}
		
		Hashtable<String, String> bookmarks = currentReading.getBookmarks();
		
		for(String s : bookmarks.keySet()) {
			Log.d(Cloud.class, "Cloud.getNotesForDocument.bookmark="+s);
			NoteBean nb = new NoteBean();
			nb.setId(0L);
			nb.setUser(Settings.cloudUser);
			nb.setVersion("1");
			nb.setBookType(bookType);
			nb.setBook(currentReading.getLastPathComponent());
			nb.setPublicFlag(false);
			nb.setStartPos(s);
			nb.setEndPos(s);
			nb.setTime(new Date());
			nb.setNoteType(BOOKMARKS);
			nb.setNoteText(bookmarks.get(s));
			nts.add(nb);
		}
		
		Hashtable<String, String> highlights = currentReading.getHighlights();
		
		for(String s : highlights.keySet()) {
			Log.d(Cloud.class, "Cloud.getNotesForDocument.highlight="+s);
			// Highlight keys are "start|end"
			String startPos = s.substring(0, s.indexOf("|"));
			// Split at the first "|": "12|30" gives start "12" and end "30". Every key must
			// contain "|", since otherwise indexOf returns -1 and the substring above throws.
			String endPos = s.substring(s.indexOf("|")+1);

			NoteBean nb = new NoteBean();
			nb.setId(0L);
			nb.setUser(Settings.cloudUser);
			nb.setVersion("1");
			nb.setBookType(bookType);
			nb.setBook(currentReading.getLastPathComponent());
			nb.setPublicFlag(false);
			nb.setStartPos(startPos);
			nb.setEndPos(endPos);
			nb.setTime(new Date());
			nb.setNoteType(HIGHLIGHTS);
			nb.setNoteText(highlights.get(s));
			Log.d(Cloud.class, "Cloud.getNotesForDocument.highlight("+nb.getStartPos()+","+nb.getEndPos()+")");
			nts.add(nb);
		}
		
		// The current page position from the native layer becomes a POSITION bean with empty text;
		// saveNotesForDocument later returns its start position so the reader can jump back to it.
		String myPos = NativeCalls.getNativeCalls().getCurrentPageBookmark();
		Log.d(Cloud.class, "Cloud.getNotesForDocument.position="+myPos);
		NoteBean nb = new NoteBean();
		nb.setId(0L);
		nb.setUser(Settings.cloudUser);
		nb.setVersion("1");
		nb.setBookType(bookType);
		nb.setBook(currentReading.getLastPathComponent());
		nb.setPublicFlag(false);
		nb.setStartPos(myPos);
		nb.setEndPos(myPos);
		nb.setTime(new Date());
		nb.setNoteType(POSITION);
		nb.setNoteText("");
		nts.add(nb);				
		return nts;
	}
}
