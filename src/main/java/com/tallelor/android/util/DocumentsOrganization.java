/*
 * Keeps a lazily loaded, process-wide map from document name to folder name, a list of known
 * folders and the library sort settings, stored as a line-based text file in the external storage
 * "Digital Editions" directory. Each query and update method except save first calls checkInit,
 * which on first use creates the empty map and list and fills them from the file through load.
 * Each change (moveToFolder, moveToTrash, createFolder, remove) then rewrites the whole file
 * through save. Trash is one more folder value, TRASH, in the same map, and ALLDOCS is a name that
 * only documentBelongsToFolder matches.
 */
package com.tallelor.android.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentsOrganization {

	private static final String FOLDERSFILE = "/files.org";
	private static final String SEPERATOR = "#;#";
	
	public static final String ALLDOCS = "$ALLDOCS$";
	public static final String TRASH = "$TRASH$";
	
	public static enum SORT_FIELD {TITLE,AUTHOR,DATE};
	/**
	 * Overwritten by load when the file has a valid SORT_FIELD line, and written back only when
	 * save runs.
	 */
	public static SORT_FIELD sortField = SORT_FIELD.DATE;
	
	public static enum SORT_ORDER {ASC,DESC};
	public static SORT_ORDER sortOrder = SORT_ORDER.DESC;
	
	/**
	 * A document missing from this map has no folder, and one mapped to TRASH counts as trashed;
	 * both fields stay null until checkInit runs.
	 */
	private static Map<String,String> documentFolder;
	/**
	 * createFolder appends without a contains check, while moveToFolder and load add only names
	 * not already present.
	 */
	private static List<String> folders;
	
	public static List<String> getFolders(){
		checkInit();
		// Returns the live list itself, so a caller's changes to it are written by the next save.
		return folders;
	}
	
	public static List<String> getFolderDocuments(String folder){
		checkInit();
		List<String> documents = new ArrayList<String>();
		// Linear scan over every entry; the result follows HashMap iteration order, not the sort
		// settings, and folder must be non-null.
		for(String key: documentFolder.keySet()){
			if (folder.equals(documentFolder.get(key))){
				documents.add(key);
			}
		}
		return documents;
	}
	
	public static List<String> getTrashedDocuments(){
		checkInit();
		List<String> documents = new ArrayList<String>();
		for(String key: documentFolder.keySet()){
			if (TRASH.equals(documentFolder.get(key))){
				documents.add(key);
			}
		}
		return documents;
	}
	
	public static void moveToFolder(String document,String folder){
		Log.i("moveToFolder", "moveToFolder vazi to: " + folder + "sto: " + document);
		checkInit();
		if (!folders.contains(folder)) {
			folders.add(folder);
		}
		
		// This replaces any earlier folder, including TRASH, so moving a trashed document also
		// takes it out of the trash.
		documentFolder.put(document,folder);
		save();
	}
	
	public static void moveToTrash(String document){
		checkInit();
		documentFolder.put(document,TRASH);
		save();
	}
	
	public static boolean folderExists(String folder){
		checkInit();
		return folders.contains(folder);
	}
	
	public static void createFolder(String folder){
		checkInit();
		folders.add(folder);
		save();
	}
	
	public static String documentFolder(String document){
		checkInit();
		return documentFolder.get(document);
	}
	
	public static boolean documentHasFolder(String document){
		checkInit();
		return documentFolder.containsKey(document);
	}
	
	public static boolean documentIsTrashed(String document){
		checkInit();
		// containsKey is checked first so that a document with no folder gives false instead of
		// calling equals on null.
		return documentFolder.containsKey(document) && documentFolder.get(document).equals(TRASH);
	}
	public static boolean documentBelongsToFolder(String document, String folder){
		checkInit();
		// Example: with folder null or "$alldocs$" (case is ignored), an unfiled document gives
		// true and a trashed one gives false; with folder "Novels", only a document mapped exactly
		// to "Novels" gives true.
		return folder == null || folder.equalsIgnoreCase(ALLDOCS) ?
				//all docs: include documents without a folder, exclude trashed ones
				!documentFolder.containsKey(document) || !documentFolder.get(document).equals(TRASH)
				: documentFolder.containsKey(document) && documentFolder.get(document).equals(folder);
	}

	public static void remove(String document){
		checkInit();
		// The document becomes unfiled; its former folder stays in the folder list.
		documentFolder.remove(document);
		save();
	}
	
	private static void checkInit(){
		// Both fields are set here before load runs, so a missing or unreadable file leaves them
		// empty but non-null and is not read again on later calls.
		if (folders == null || documentFolder == null){
			Log.d("DocumentsOrganization","DocumentsOrganization.checkInit.init");
			documentFolder = new HashMap<String, String>();
			folders = new ArrayList<String>();
			load();
		}
	}
	
	public static void save(){
		try {
			File notes = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Digital Editions"+FOLDERSFILE);
			FileWriter fstream = new FileWriter(notes);
			BufferedWriter out = new BufferedWriter(fstream);
			StringBuffer str = new StringBuffer();
			// Each entry becomes one line, key, separator, value; each folder (so that one with no
			// document yet is kept too) and the sort settings follow under reserved keys, so a
			// document named FOLDER, SORT_FIELD or SORT_ORDER would be read back as one of those.
			for(Map.Entry<String, String> entry : documentFolder.entrySet()){
				// A key or folder name containing the separator splits into more tokens on load,
				// where only the first two are used.
				str.append(entry.getKey()+SEPERATOR+entry.getValue()+"\n");
			}
			for(String folder : folders){
				str.append("FOLDER"+SEPERATOR+folder+"\n");
			}
			//save sort order
			str.append("SORT_FIELD"+SEPERATOR+sortField+"\n");
			str.append("SORT_ORDER"+SEPERATOR+sortOrder+"\n");
			
			Log.d("DocumentsOrganization","DocumentsOrganization.save:"+str.toString());
			out.write(str.toString());
			// Closing the BufferedWriter flushes the text; any failure is only logged, so callers
			// cannot tell that the file was not written.
			out.close();
			fstream.close();
		}catch(Exception ex) {
			Log.e("DocumentsOrganization","DocumentsOrganization.save: Error "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	private static void load(){
		try {
			File notes = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Digital Editions"+FOLDERSFILE);
			FileInputStream fstream = new FileInputStream(notes);
			DataInputStream in = new DataInputStream(fstream);
			InputStreamReader istr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(istr);
			String strLine;
			while ((strLine = br.readLine()) != null){
				Log.d("DocumentsOrganization","DocumentsOrganization.load:"+strLine);
				// split takes a regex, but the separator has no regex metacharacters, so it
				// matches literally; a line without it gives a single token and tokens[1] throws
				// into the inner catch, which skips just that line.
				final String[] tokens = strLine.split(SEPERATOR);
				try{
					if (tokens[0].equals("SORT_FIELD")){
						// An unknown value leaves the current sort field unchanged; SORT_ORDER
						// below works the same way.
						if (tokens[1].equals("TITLE")){
							sortField = SORT_FIELD.TITLE;
						}else if (tokens[1].equals("AUTHOR")){
							sortField = SORT_FIELD.AUTHOR;
						}else if (tokens[1].equals("DATE")){
							sortField = SORT_FIELD.DATE;
						}
					}else if (tokens[0].equals("FOLDER")){
						folders.add(tokens[1]);
					}else if (tokens[0].equals("SORT_ORDER")){
						if (tokens[1].equals("ASC")){
							sortOrder = SORT_ORDER.ASC;
						}else if (tokens[1].equals("DESC")){
							sortOrder = SORT_ORDER.DESC;
						}
					}else{
						// A later line for the same document overwrites an earlier one.
						documentFolder.put(tokens[0],tokens[1]);
					}
				}catch(Exception ex) {
					Log.e("DocumentsOrganization","DocumentsOrganization.load.parse: Error "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			br.close();
			istr.close();
			in.close();
			fstream.close();
			//update folders
			for(String key : documentFolder.keySet()){
				if (!folders.contains(documentFolder.get(key)) && !documentFolder.get(key).equals(TRASH)){
					folders.add(documentFolder.get(key));
				}
			}
			
		}catch (Exception ex) {
			// A missing file lands here on first run and leaves the map and list empty.
			Log.e("DocumentsOrganization","DocumentsOrganization.load: Error "+ex.getMessage());
			ex.printStackTrace();
		}
	}
}
