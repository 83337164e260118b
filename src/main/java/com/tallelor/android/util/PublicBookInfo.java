/*
 * Remembers, per ACSM title, the book ID and store a book came from, in two static tables that are
 * always filled together and saved to public.book.notes.info. Lookups load that file lazily while
 * the ID table is empty, cut the reading path's name at its first dot and compare titles ignoring
 * backslashes, slashes, spaces and hyphens. store reads the title from an ACSM file, adds both
 * values and rewrites the whole file.
 */
package com.tallelor.android.util;

import android.os.Environment;

import gr.alverix.android.reader.ReadingInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class PublicBookInfo {
	
	private static Hashtable<String,String> bookIds = new Hashtable<String,String>();
	private static Hashtable<String,String> bookStores = new Hashtable<String,String>();

	public static boolean isBookFromStore(ReadingInfo info) {
		// True only when both the ID and the store lookup succeed.
		return (getBookId(info)!=null) && (getBookStore(info)!=null);
	}
	
	public static String getBookIdForTitle(String title) {
		String bookId = null;
		Log.d("PublicBookInfo","PublicBookInfo.getBookIdForTitle.title="+title);
		for(String t : bookIds.keySet()){
			Log.d("PublicBookInfo","PublicBookInfo.getBookIdForTitle.t="+t);
			// Both sides lose backslashes, slashes, spaces and hyphens, so "Foo-Bar" matches "Foo
			// Bar"; the first hit in Hashtable order wins, otherwise null.
			if(t
					.replace("\\", "")
					.replace("/", "")
					.replace(" ", "")
					.replace("-", "")
					.equals(
							title
								.replace("\\", "")
								.replace("/", "")
								.replace(" ", "")
								.replace("-", ""))				
					){
				bookId = bookIds.get(t);
				break;
			}
		}
		return bookId;
	}

	/**
	 * Same matching as getBookIdForTitle, applied to the store table.
	 */
	public static String getStoreForTitle(String title) {
		String store = null;
		for(String key : bookStores.keySet()){
			if(key
					.replace("\\", "")
					.replace("/", "")
					.replace(" ", "")
					.replace("-", "")
					.equals(
							title
								.replace("\\", "")
								.replace("/", "")
								.replace(" ", "")
								.replace("-", ""))				
				){
				store = bookStores.get(key);
				break;
			}
		}
		return store;
	}
	
	public static String getBookId(ReadingInfo info) {
		// Loads only while the table is empty, so later changes to the file on disk are not
		// reread.
		if(bookIds.size()==0){
			infoFile(false);
		}
		String title = info.getLastPathComponent();
		// "My.Book.epub" gives "My"; the name must contain a dot, since indexOf returning -1 makes
		// substring throw.
		title = title.substring(0, title.indexOf("."));
		String bookId = getBookIdForTitle(title);
		Log.d("PublicBookInfo","PublicBookInfo.getBookId: title="+title+" ,bookId="+bookId);
		return bookId;
	}

	public static String getBookStore(ReadingInfo info) {
		// Checks bookIds because both tables are filled together.
		if(bookIds.size()==0){
			infoFile(false);
		}
		String title = info.getLastPathComponent();
		title = title.substring(0, title.indexOf("."));
		String store = getStoreForTitle(title);
		Log.d("PublicBookInfo","PublicBookInfo.getBookStore: title="+title+" ,store="+store);
		return store;
	}
	
	public static void store(String bookId, String store, String acsmFile) {
		Log.d("PublicBookInfo","PublicBookInfo.store("+bookId+", "+store+")");
		try {
			FileInputStream in = new FileInputStream(acsmFile);
			if(in!=null){
				ACSMInfo acsm = new ACSMInfo(in);
				if(acsm.getTitle()!=null){
					Log.d("PublicBookInfo","PublicBookInfo.store: "+acsm.getTitle());
					// Loads saved entries first so the rewrite below keeps them.
					if(bookIds.size()==0){
						infoFile(false);
					}
					bookIds.put(acsm.getTitle(), bookId);
					bookStores.put(acsm.getTitle(), store);
					infoFile(true);
				} else {
					Log.e("PublicBookInfo","PublicBookInfo.Error: invalid ACSM file!");
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("PublicBookInfo","PublicBookInfo.parseACSM.Error: "+e);
			e.printStackTrace();
		}
	}
	
	private static void infoFile(boolean write) {
		String filename = Environment.getExternalStorageDirectory() + "/Digital Editions/public.book.notes.info";
		try {
			File notes = new File(filename);
			// A missing file sends even a read call to the write branch, which creates the file
			// from the current tables.
			if(notes.exists()&&!write){
				// Clearing first makes the file replace what is in memory rather than merge with
				// it.
				bookIds.clear();
				bookStores.clear();
				FileInputStream fstream = new FileInputStream(notes);
				DataInputStream in = new DataInputStream(fstream);
				InputStreamReader istr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(istr);
				String strLine;
				strLine = br.readLine();
				while (strLine != null) {
					  // Lines read title;bookId;store; with any ';' inside a value escaped, e.g.
					  // "A_FLAG_FIELD_SEPERATOR_B;12;shop;" loads title "A;B"; split drops the
					  // trailing empty field.
					  String tokens[] = strLine.split(";");
					  Log.d("PublicBookInfo","PublicBookInfo.infoFile: line="+strLine);
					  try{
					  	String title = tokens[0].replace("_FLAG_FIELD_SEPERATOR_", ";");
					  	String bookId = tokens[1].replace("_FLAG_FIELD_SEPERATOR_", ";");
					  	String store = tokens[2].replace("_FLAG_FIELD_SEPERATOR_", ";");
					  	bookIds.put(title, bookId);
					  	bookStores.put(title, store);
					  } catch (Exception e){
					  	// A line with fewer than three fields fails here and is skipped.
					  	Log.e("PublicBookInfo","PublicBookInfo.ERROR reading: "+filename);
					  }
					  strLine = br.readLine();
				}
				br.close();
				istr.close();
				in.close();
				fstream.close();
			} else {
				FileWriter fstream = new FileWriter(notes);
				BufferedWriter out = new BufferedWriter(fstream);
				StringBuffer lines = new StringBuffer();
				for(String title : bookIds.keySet()){
					String bookId = bookIds.get(title).replace(";", "_FLAG_FIELD_SEPERATOR_");
					String store = bookStores.get(title).replace(";", "_FLAG_FIELD_SEPERATOR_");
					// The title is escaped only after both lookups, which need the raw key.
					title=title.replace(";", "_FLAG_FIELD_SEPERATOR_");
					lines.append(title).append(";").append(bookId).append(";").append(store).append(";").append("\n");
				}
				Log.d("PublicBookInfo","PublicBookInfo.infoFile: line="+lines.toString());
				out.write(lines.toString());
				out.close();
				fstream.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the tables keep whatever was already loaded.
			Log.e("PublicBookInfo","PublicBookInfo.ERROR reading: "+filename);
		}		
	}
}
