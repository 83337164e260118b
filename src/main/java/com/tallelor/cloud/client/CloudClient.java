/*
 * Wraps a Jersey Client around the cloud services root URI and maps each method to one REST path
 * under that root. Read methods GET JSON and turn the returned list into an array. Create methods
 * PUT a JSON bean and parse an integer from the first line of the reply, or return the negated
 * HTTP status on anything but 200. Delete methods return false instead of throwing. A group of
 * methods only builds a URI from the root string and sends no request. Every call starts from
 * cloudResource, which carries the basic-auth filter only when the four-argument constructor built
 * it.
 */
package com.tallelor.cloud.client;

import com.tallelor.cloud.common.bean.AccompanyingDoc;
import com.tallelor.cloud.common.bean.Book;
import com.tallelor.cloud.common.bean.BookSearchResults;
import com.tallelor.cloud.common.bean.Country;
import com.tallelor.cloud.common.bean.LibraryBean;
import com.tallelor.cloud.common.bean.NoteBean;
import com.tallelor.cloud.common.bean.Store;
import com.tallelor.cloud.common.bean.UserBean;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * Client API to communicate with the Cloud services
 * 
 */
public class CloudClient {

    /**
     * Stays null for the unauthenticated client; when set, it is the filter added to cloudResource.
     */
    HTTPBasicAuthFilter filter = null;

    /**
     * These are set only by the four-argument constructor, which uses them to build the filter.
     * They stay null on the unauthenticated client.
     */
    private String userName = null;
    private String password = null;

    private final Client client;
    /**
     * Every method starts from this root resource. WebResource.path returns a new resource each
     * time, so calls leave the root unchanged.
     */
    private final WebResource cloudResource;

    /**
     * Unauthenticated client.
     * 
     * @param client
     * @param cloudServicesURI
     */
    public CloudClient(Client client, URI cloudServicesURI) {
        this.client = client;
        cloudResource = this.client.resource(cloudServicesURI);
    }

    /**
     * Authenticated User, needed to manage books, create notes, etc
     * 
     * Adds a basic authentication filter with username + password to the resource built from the client.
     * 
     * @param client
     * @param cloudServicesURI
     * @param userName
     * @param password
     */
    public CloudClient(Client client, URI cloudServicesURI, String userName, String password) {
        this.client = client;
        this.userName = userName;
        this.password = password;
        // The filter goes on this client's resource, not on the shared Client, so a later client
        // without credentials does not send them.
        filter = new HTTPBasicAuthFilter(this.userName, this.password);
        cloudResource = client.resource(cloudServicesURI);
        cloudResource.addFilter(filter);
    }

    public Country[] getCountries() {
        List<Country> ret = cloudResource.path("countries").accept(MediaType.APPLICATION_JSON_TYPE)
                .get(new GenericType<List<Country>>() {
                });

        // Passing a zero-length array lets toArray allocate a Country[] of the right size. An
        // empty JSON list gives an empty array.
        return ret.toArray(new Country[0]);
    }

    public Store[] getStores() {
        List<Store> ret = cloudResource.path("stores").accept(MediaType.APPLICATION_JSON_TYPE)
                .get(new GenericType<List<Store>>() {
                });
        return ret.toArray(new Store[0]);
    }

    public Store[] getStoresPerCountry(String countryCode) {
        // countryCode becomes one path segment after stores, for example stores/FR.
        List<Store> ret = cloudResource.path("stores").path(countryCode).accept(MediaType.APPLICATION_JSON_TYPE)
                .get(new GenericType<List<Store>>() {
                });

        return ret.toArray(new Store[0]);
    }

    public Store getStore(String storeId) {

        return cloudResource.path("store").path(storeId).accept(MediaType.APPLICATION_JSON_TYPE).get(Store.class);
    }

    /**
     * The URI is built by joining strings, so no request is sent and storeId is not
     * percent-encoded. A root R and storeId 7 give R/store/7/info, while a storeId containing a
     * space makes new URI throw URISyntaxException.
     */
    public URI getStoreInfoFile(String storeId) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/store/" + storeId + "/info";
        return new URI(url);

    }

    public URI downloadBook(String docId) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/book/download/" + docId;
        return new URI(url);

    }

    public URI publisherInfo(String isbn) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/book/publisherinfo/" + isbn;
        return new URI(url);

    }

    /**
     * This path uses the manual segment, for example R/store/5/manual/pdf. The timestamp and
     * language variants below use the download segment instead.
     */
    public URI getStoreManual(String storeid, String type) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/store/" + storeid + "/manual/" + type;
        return new URI(url);
    }

    public URI getStoreManualTimestamp(String storeid, String type) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/store/" + storeid + "/download/" + type + "/timestamp";
        return new URI(url);

    }

    public URI getStoreManualLanguage(String storeid, String type, String lang) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/store/" + storeid + "/download/" + type + "/" + lang;
        return new URI(url);

    }

    /**
     * This joins the language and timestamp suffixes, for example
     * R/store/5/download/pdf/en/timestamp.
     */
    public URI getStoreManualTimestampLang(String storeid, String type, String lang) throws URISyntaxException {
        String url = cloudResource.getURI().toString();
        url += "/store/" + storeid + "/download/" + type + "/" + lang + "/timestamp";
        return new URI(url);

    }

    /**
     * Get Public Book
     * 
     * @param docId
     */
    public Book getPublicBook(String docId) {

        return cloudResource.path("book").path("get").path(docId).accept(MediaType.APPLICATION_JSON_TYPE).get(Book.class);

    }

    /**
     * Get Public Notes
     * 
     * @param docId
     */
    public NoteBean[] getPublicNotes(String docId) {
        List<NoteBean> ret = cloudResource.path("books").path(docId).path("notes").accept(MediaType.APPLICATION_JSON_TYPE)
                .get(new GenericType<List<NoteBean>>() {
                });
        return ret.toArray(new NoteBean[0]);

    }

    /**
     * Search
     * 
     * @param isbn
     * @param author
     * @param title
     * @param text
     */
    public BookSearchResults searchBooks(String isbn, String author, String title, String text) {

        // queryParam returns a new resource, so each result must be assigned back or the parameter
        // is lost. A parameter is added only when its trimmed text is non-empty, but the untrimmed
        // value is sent. For example, isbn "  " and author "Eco" give books/search?author=Eco.
        WebResource tempresource = cloudResource.path("books/search");

        if (isbn != null && !"".equals(isbn.trim())) {
            tempresource = tempresource.queryParam("isbn", isbn);
        }
        if (author != null && !"".equals(author.trim())) {
            tempresource = tempresource.queryParam("author", author);
        }
        if (title != null && !"".equals(title.trim())) {
            tempresource = tempresource.queryParam("title", title);
        }
        if (text != null && !"".equals(text.trim())) {
            tempresource = tempresource.queryParam("text", text);
        }

        return tempresource.accept(MediaType.APPLICATION_JSON_TYPE).get(BookSearchResults.class);
    }

    /**
     * Get Notes from the current user
     * 
     * @param docId
     * @param what
     * @param whatid
     */
    public NoteBean[] getNotes(String docId, String what, String whatid) {
        // what and whatid add two more segments after the document id, for example
        // private/docs/12/x/3. The delete below builds the same path.
        WebResource tempresource = cloudResource.path("private/docs").path(docId).path(what).path(whatid);
        List<NoteBean> ret = tempresource.accept(MediaType.APPLICATION_JSON_TYPE).get(new GenericType<List<NoteBean>>() {
        });
        return ret.toArray(new NoteBean[0]);
    }

    /**
     * Delete Notes from the current user
     * 
     * @param docId
     * @param what
     * @param whatid
     */
    public boolean deleteNotes(String docId, String what, String whatid) {
        // Any exception from the request, whether a transport failure or an error status reported
        // by Jersey, becomes false, and the cause is discarded.
        boolean ret = true;
        WebResource tempresource = cloudResource.path("private/docs").path(docId).path(what).path(whatid);
        try {
            tempresource.accept(MediaType.APPLICATION_JSON_TYPE).delete();
        } catch (Exception e) {
            ret = false;
        }
        return ret;

    }

    public boolean deleteBook(String docId) {
        boolean ret = true;
        WebResource tempresource = cloudResource.path("private/book/delete").path(docId);
        try {
            tempresource.accept(MediaType.APPLICATION_JSON_TYPE).delete();
        } catch (Exception e) {
            ret = false;
        }
        return ret;

    }

    public Book getBook(String hash) {
        // This GET differs from getPublicBook by the private/book/get prefix, and it looks the
        // book up by a hash instead of a document id.
        return cloudResource.path("private/book/get").path(hash).accept(MediaType.APPLICATION_JSON_TYPE).get(Book.class);

    }

    /**
     * Asking for ClientResponse makes Jersey hand back the response for any status instead of
     * throwing, which is why the status is checked here. A 404 returns -404. A 200 whose first
     * body line is 42 returns 42, and a non-numeric body throws NumberFormatException.
     */
    public int createBook(Book book) throws NumberFormatException,Exception {
        
        WebResource tempresource = cloudResource.path("private/book/create");

        ClientResponse response = tempresource.type(MediaType.APPLICATION_JSON_TYPE).accept("text/plain")
                .put(ClientResponse.class, book);

        if (response.getStatus()!= 200)
            return -response.getStatus();

        return Integer.parseInt(ReadResponse(response));

    }

    /**
     * This has the same return rule as createBook but accepts JSON, so the first body line must
     * still parse as a plain integer.
     */
    public int createNote(String docId, String what, NoteBean note) throws NumberFormatException,Exception {
        WebResource tempresource = cloudResource.path("private/docs").path(docId).path(what)
                .path("create");

        ClientResponse response = tempresource.type(MediaType.APPLICATION_JSON_TYPE)
                .accept(MediaType.APPLICATION_JSON_TYPE).put(ClientResponse.class, note);

        if (response.getStatus() != 200)
            return -response.getStatus();

        return Integer.parseInt(ReadResponse(response));

    }

    /**
     * This overload PUTs to .../update/noteId instead of .../create and keeps the same return
     * rule.
     */
    public int createNote(String docId, String what, String noteId, NoteBean note) throws NumberFormatException,
            Exception {
        WebResource tempresource = cloudResource.path("private/docs").path(docId).path(what)
                .path("update").path(noteId);

        ClientResponse response = tempresource.type(MediaType.APPLICATION_JSON_TYPE)
                .accept(MediaType.APPLICATION_JSON_TYPE).put(ClientResponse.class, note);

        if (response.getStatus() != 200)
            return -response.getStatus();

        return Integer.parseInt(ReadResponse(response));

    }

    
    /**
     * The path lies outside private/, and the method keeps the same negative-status and parseInt
     * rule as createBook.
     */
    public int createUser(UserBean user) throws NumberFormatException,Exception {
        
        WebResource tempresource = cloudResource.path("user/register/json");

        ClientResponse response = tempresource.type(MediaType.APPLICATION_JSON_TYPE).accept("text/plain")
                .put(ClientResponse.class, user);

        if (response.getStatus()!= 200)
            return -response.getStatus();

        return Integer.parseInt(ReadResponse(response));
        
        
    }

    /**
     * Only the first line is read. Closing the reader also closes the entity stream. An empty body
     * yields null, and Integer.parseInt(null) throws NumberFormatException in the callers.
     */
    private String ReadResponse(ClientResponse response) throws Exception {
        InputStream is = response.getEntityInputStream();
        BufferedReader bufrdr = new BufferedReader(new InputStreamReader(is));
        String ret = bufrdr.readLine();
        bufrdr.close();
        return ret;
    }

    public LibraryBean[] getLibrary(String what) {
        
        // what is appended as one segment after private/library, and an empty JSON list gives an
        // empty array.
        WebResource tempresource = cloudResource.path("private/library").path(what);

        List<LibraryBean> ret = tempresource.accept(MediaType.APPLICATION_JSON_TYPE)
                .get(new GenericType<List<LibraryBean>>() {
                });
        return ret.toArray(new LibraryBean[0]);
        
    }

    public int createLibrary(LibraryBean library) throws NumberFormatException, Exception {
        WebResource tempresource = cloudResource.path("private/library/create");

        ClientResponse response = tempresource.type(MediaType.APPLICATION_JSON_TYPE).accept("text/plain")
                .put(ClientResponse.class, library);

        if (response.getStatus()!= 200)
            return -response.getStatus();

        return Integer.parseInt(ReadResponse(response));

    }

    /**
     * Like deleteNotes, any failure of the delete request is reported as false rather than thrown.
     */
    public boolean deleteLibrary(String what) {
        boolean ret = true;
        WebResource tempresource = cloudResource.path("private/library/delete").path(what);
        try {
            tempresource.accept(MediaType.APPLICATION_JSON_TYPE).delete();
        } catch (Exception e) {
            ret = false;
        }
        return ret;

    }

    public AccompanyingDoc[] getAccompanying(String docId) {
        
        
        // docId is one segment after private/accompanying. The GET is typed to a List, so an error
        // status comes from Jersey as an exception rather than a return value.
        WebResource tempresource = cloudResource.path("private/accompanying").path(docId);

        List<AccompanyingDoc> ret = tempresource.accept(MediaType.APPLICATION_JSON_TYPE)
                .get(new GenericType<List<AccompanyingDoc>>() {
                });
        return ret.toArray(new AccompanyingDoc[0]);
    }

}
