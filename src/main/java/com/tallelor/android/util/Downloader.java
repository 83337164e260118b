package com.tallelor.android.util;

import android.os.Build;
import android.os.Environment;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.cosmobooks.CloudGridActivity;

import gr.alverix.android.reader.DocumentMetadata;
import gr.alverix.android.reader.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Downloader {

	private static final String GOOGLE_DOCS_PREFIX = "http://docs.google.com/gview?url=";
	private static final String GOOGLE_DOCS_SUFFIX = "&embedded=true";
	/**
	 * Milliseconds, used for both the connect and the read timeout, and only by exists.
	 */
	private static final int TIMEOUT = 5000;
	
	public static String getGoogleDocsLink(String url) {
		// The minute count since the epoch changes the link once a minute; for example, 120000 ms
		// gives "&time=2".
		return GOOGLE_DOCS_PREFIX + url + "&time=" + (System.currentTimeMillis() / 60000) + GOOGLE_DOCS_SUFFIX;
	}
	
	public static boolean exists(String url) {
		boolean result = false;
		// With no network, no request is made and the result stays false.
		if (Settings.isNetworkAvailable()) {
		    try {
		        HttpURLConnection con =
		           (HttpURLConnection) new URL(url).openConnection();
		        // a redirect answer is not counted as existing
		        con.setInstanceFollowRedirects(false);
		        con.setConnectTimeout(Downloader.TIMEOUT);
		        con.setReadTimeout(Downloader.TIMEOUT);
		        con.setRequestMethod("HEAD");
		        // Only status 200 counts; a timeout or any other exception is printed and leaves
		        // false.
		        result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		    }
		    catch (Exception e) {
		       e.printStackTrace();
		    }
		}
	    return result;
	}
	
	/**
	 * Retrieves the url after following redirections
	 */
	public static String getLinkAfterRedirections(String url){
		Log.d(Downloader.class,"Downloader.getLinkAfterRedirections.url(0)="+url);
		int redirections = 0;
	    try {
	        URL nextURL = new URL(url);
	        HttpURLConnection ucon = (HttpURLConnection) nextURL.openConnection();
	        ucon.setInstanceFollowRedirects(false); // redirects are followed manually so that each Location header can be read
	        // Following stops when a Location repeats an address already visited;
	        // on any error the last Location reached is returned.
	        Set<String> visited = new HashSet<String>();
	        visited.add(nextURL.toString());
	        // Each pass reads one Location header; a response without one ends the loop, and the
	        // current url is the final address.
	        while (ucon.getHeaderField("Location") != null){
	        	redirections++;
	        	url = new URL(nextURL, ucon.getHeaderField("Location")).toString();
	        	Log.d(Downloader.class,"Downloader.getLinkAfterRedirections.url("+redirections+")="+url);
	            ucon.disconnect();
	            // On a repeat, url already holds the repeated address, and that is what is
	            // returned.
	            if (!visited.add(url)) break;
	            nextURL = new URL(url);
		        ucon = (HttpURLConnection) nextURL.openConnection();
		        ucon.setInstanceFollowRedirects(false);
	        };
	        ucon.disconnect();
	        Log.d(Downloader.class,"Downloader.getLinkAfterRedirections.url("+(redirections)+")="+url);
	        return url;
	    } catch (Exception e) {
	    	Log.e(Downloader.class,"Downloader.getLinkAfterRedirections.url("+(redirections)+")="+url);
	    }
	    return url;
	}

	
	/**
	 * Retrieves the appropriate file name based on the Content-Disposition HTTP Header,
	 * the content type returned by the server (ACSM / HTML) or the url itself.
	 *
	 * @param url A http Url
	 * @return The file name, an "ERROR: " message with the HTML content, or null
	 */
	public static String getURLFilename(String url){
	    try {
		    URL urlObj = new URL(url);
	
		    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
		
		    connection.setRequestMethod("GET");            
		    
		    if (Build.VERSION.SDK_INT<14) connection.setDoOutput(true);
		    connection.connect();
		
		    Log.d("Downloader","Downloader.getResponseCode: "+connection.getResponseCode());
		    
		    // A non-200 answer throws into the outer catch, which falls back to the name taken
		    // from the URL.
		    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		        throw new Exception("ERROR Response Code: " + connection.getResponseCode());
		    } else {
		    	for (String headerKey: connection.getHeaderFields().keySet()){
		    		Log.d("Downloader","Downloader.["+headerKey+"]="+connection.getHeaderField(headerKey));
		    	}
		    	
		    	String contentType = connection.getHeaderField("Content-Type");
		    	Log.d("Downloader","Downloader.contentType: "+contentType);
		    	
		    	//check if content == application/vnd.adobe.adept+xml
		    	//then return filename = temp.acsm
		    	String contentDisposition = connection.getHeaderField("Content-Disposition");
		    	Log.d("Downloader","Downloader.contentDisposition: "+contentDisposition);
		    	
		    	// Headers are checked in a fixed order: Content-Disposition, then the ACSM content
		    	// type, then HTML, then the URL itself. For example, attachment; filename="a
		    	// b.epub" gives a b.epub once the quotes are removed, and fileNamePart turns any
		    	// slashes into underscores.
		    	String errorKeyword = "filename=";
		    	
		        String filename = null;
		        
		        if (contentDisposition != null && contentDisposition.toLowerCase().contains(errorKeyword)) {
		        	filename = contentDisposition.substring(contentDisposition.indexOf(errorKeyword) + errorKeyword.length());
		            // Needed in the case that the filename is wrapped in quotes
		            return fileNamePart(filename.replaceAll("\"", ""));
		        }else if (contentType != null && contentType.toLowerCase().contains("vnd.adobe.adept+xml")){
		        	return "temp.acsm";
		        }else if (contentType != null && contentType.toLowerCase().contains("text/html")){
		        	Log.d("Downloader","Downloader.getResponseMessage: "+connection.getResponseMessage());
		        	
		        	// Read raw text of message using a Stream Reader
		        	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        	StringBuilder total = new StringBuilder();
		        	String line;
		        	while ((line = reader.readLine()) != null) {
		        	    total.append(line);
		        	}
		        	Log.d("Downloader","Downloader.CONTENT: "+total.toString());
		        	// The HTML body is joined without line breaks, and the "ERROR: " prefix marks
		        	// it as a server message rather than a file name.
		        	return "ERROR: " + total;
		        }else{
		        	// No Content-Disposition HTTP Header
		            // Try to extract the filename from the url
		            final String lastSlash = "/";
		            final String dot = ".";
	
		            int lastSlashIndex = url.lastIndexOf(lastSlash);
		            int dotIndex = url.lastIndexOf(dot);
	
		            if (lastSlashIndex != -1 && dotIndex != -1 && dotIndex > lastSlashIndex) {
		                return url.substring(lastSlashIndex + 1).replaceAll("\"", "");
		            }else{
		            	return null;
		            }
		        }
		    }
	    }catch(Exception ex) {
	    	Log.e("Downloader","Error retrieving filename for url="+url);
	        ex.printStackTrace();
	        // Same URL-based extraction as the last branch above, used when the request throws or
	        // does not return 200.
	        final String lastSlash = "/";
            final String dot = ".";

            int lastSlashIndex = url.lastIndexOf(lastSlash);
            int dotIndex = url.lastIndexOf(dot);

            if (lastSlashIndex != -1 && dotIndex != -1 && dotIndex > lastSlashIndex) {
                return url.substring(lastSlashIndex + 1).replaceAll("\"", "");
            }else{
            	return null;
            }
	    }
	}
	
	public static boolean downloadUrl(String fileUrl,String path,String fileName,Map<String,String> freeBookTitleAuthorPair){
		Log.d("Downloader","downloadUrl("+fileUrl+","+path+","+fileName+")");
		try {
			InputStream is; 
			if (!fileUrl.toLowerCase().startsWith("file://")){
				URL url = new URL(fileUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				if (Build.VERSION.SDK_INT<14) c.setDoOutput(true);
				c.connect();
				Log.d("Downloader","PATH: "+path+", fileName="+fileName+", url="+fileUrl);
				is = c.getInputStream();
			}else{
				//file is local copy it to path
				is = new FileInputStream(fileUrl.replace("file://", "").replace("%20", " "));
			}
			// The copy result is returned whatever happens in the ACSM or metadata step below.
			boolean isCopied = Util.copyToFile(is, path, fileName);
			// The step after the copy depends only on the extension of fileName, checked
			// case-insensitively: .acsm starts ACSM processing, .pdf and .epub get title and
			// author metadata, and any other file is only copied.
			if (fileName.toLowerCase().endsWith(".acsm")) {
				// its an acsm we must download
				Log.d("Downloader","downloadUrl kali tin parseACSM download gia filename:"+fileName);
				parseACSM(path, fileName);
			} else if (fileName.toLowerCase().endsWith(".pdf")
					|| fileName.toLowerCase().endsWith(".epub")) { // not .acsm
				Log.d("Downloader","downloadUrl den periexi .acsm to arxio me filename:"+fileName);
				// store title and author in the document metadata
				if (freeBookTitleAuthorPair != null) {
					Log.i("fullFilmentTask",
							"fullFilmentTask me"
									+ freeBookTitleAuthorPair
											.get("title") + "kai author"
									+ freeBookTitleAuthorPair
											.get("author"));
					// The metadata is keyed by path and fileName joined with no separator added.
					DocumentMetadata.setTitle(path+fileName, freeBookTitleAuthorPair);
						
				}
			}
			return isCopied;
		}catch(IOException ex){
			Log.e("Downloader","Error: "+ex);
		}
		// Reached only after an IOException; a copy that fails without throwing returns false
		// through isCopied instead.
		return false;
	}
	
	public static void parseACSM(String path, String filename) {
		try {
			// parseACSMfile and download each open path + "/" + filename separately.
			download(parseACSMfile(path, filename),path,filename);
		} catch (FileNotFoundException e) {
			Log.e("Downloader","parseACSM:ERROR");
			e.printStackTrace();
		}
	}
	
	private static String fileNamePart(String name) {
		// Both '/' and the platform separator become '_', so "a/b" gives "a_b" and the result has
		// no path separators.
		return name.replace('/', '_').replace(File.separatorChar, '_');
	}

	private static void download(ACSMInfo acsm,String path, String filename) throws FileNotFoundException {
		// An ACSM without a title is only logged, and nothing is copied.
		if (acsm.getTitle() != null) {
			String dePath = Environment.getExternalStorageDirectory()
					.getAbsoluteFile()
					+ "/Digital Editions";
			String titleName = fileNamePart(acsm.getTitle());
			FileInputStream copy = new FileInputStream(path+"/"+filename);
			// copy acsm to DE folder
			Util.copyToFile(copy, dePath,
					titleName + ".acsm");
			
			// download thumbnail
			String thumb = acsm.getThumbnailURL(); 
			
			if (thumb != null) {
				Log.d("Downloader","vriski cover gia to="+acsm.getTitle());
				String thumbExt = fileNamePart(thumb.substring(thumb.lastIndexOf(".") + 1));

				downloadUrl(thumb,
						dePath,
						titleName
								+ "." + thumbExt, null);

			} else if (CloudGridActivity.getCloudInstance() != null
					&& CloudGridActivity.getCloudInstance().getLastDownloadThumb() != null) {

				Log.d("Downloader","DownloadingLastThumb(d)="+CloudGridActivity.getCloudInstance().getLastDownloadThumb());
				//download last thumb if exists
				//get thumbnail extension
				
				String thumbExt = fileNamePart(CloudGridActivity.getCloudInstance().getLastDownloadThumb().substring(CloudGridActivity.getCloudInstance().getLastDownloadThumb().lastIndexOf(".") + 1));
				downloadUrl(
						CloudGridActivity.getCloudInstance().getLastDownloadThumb(),
						dePath,
						titleName
								+ "." + thumbExt,
						null);

			}else if (LibraryActivity.getInstance() != null  && LibraryActivity.getInstance().getLastDownloadThumb() !=null){
				Log.d("Downloader","DownloadingLastThumb(d)="+LibraryActivity.getInstance().getLastDownloadThumb());
				//download last thumb if exists
				//get thumbnail extension
				
				String thumbExt = fileNamePart(LibraryActivity.getInstance().getLastDownloadThumb().substring(LibraryActivity.getInstance().getLastDownloadThumb().lastIndexOf(".") + 1));
				downloadUrl(LibraryActivity.getInstance().getLastDownloadThumb(),
						dePath,
						titleName
								+ "." + thumbExt,
						null);

			}
		} else {
			Log.e("Downloader","download:Error: invalid ACSM file!");
		}
	}

	private static ACSMInfo parseACSMfile(String path,String filename) throws FileNotFoundException {
		ACSMInfo acsm = null;
		FileInputStream in = new FileInputStream(path+"/"+filename);
		if (in != null) {
			acsm = new ACSMInfo(in);
			Log.d("Downloader.parseACSMfile",acsm.toString());
		}
			
		return acsm;
	}
	
	public static InputStream getURLInputStream(String url){
		InputStream in;
		// The HTTP status is not checked, so an error page's body is returned like any other; the
		// stream is left open for the caller, and null is returned on any exception.
		HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        
        HttpGet httpGet = new HttpGet(url);
 
        HttpResponse response;
		try {
			response = httpClient.execute(httpGet, localContext);
			in = response.getEntity().getContent();
		} catch (Exception e) {
			Log.d("Downloader","getURLInputStream.ERROR");
			e.printStackTrace();
			in = null;
		}
		
		return in;
	}
}
