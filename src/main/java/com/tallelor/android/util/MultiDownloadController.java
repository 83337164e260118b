/*
 * Keeps one shared controller that scans a book folder and answers whether a book is already
 * there, or deletes it. Each public method first calls browseTo, which sets currentDirectory and
 * then rebuilds directoryEntries through fill, so every lookup reads the most recent scan. fill
 * turns each .acsm file whose book sits beside it into an entry, adds loose PDF and EPUB files as
 * imported entries, then drops imported entries already covered by an ACSM title.
 */
package com.tallelor.android.util;

import android.os.Environment;

import gr.alverix.android.reader.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MultiDownloadController {
	
	/**
	 * Cached by the first getRootDir call.
	 */
	private File rootDir;
	/**
	 * Read by fill to build the expected book path for each ACSM, so it must be set before fill
	 * runs.
	 */
	private File currentDirectory;
	/**
	 * Holds the result of the last scan; fill clears and refills it.
	 */
	private List<ACSMInfo> directoryEntries = new ArrayList<ACSMInfo>();
	private static MultiDownloadController singleton;
		
	/**
	 * Creates the instance on first call, so all callers share one scan list.
	 */
	public static MultiDownloadController getController(){
		if(singleton ==null){
			singleton = new MultiDownloadController();
		}
		return singleton;
	}
	
	private MultiDownloadController(){
	}
	
	public File getRootDir() {
		if(rootDir==null){
			rootDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Digital Editions");
		}
		return rootDir;
	}

	/**
	 * Both names are simplified, and the book counts as present when the requested name starts
	 * with an on-disk name, so a stored "My Book" matches a requested "my_book-2" (MYBOOK2 starts
	 * with MYBOOK). Entries whose isACSM() is true are skipped.
	 */
	public boolean freeBookExistsAtPath(String freeBookFilename,File path){
		browseTo(path);
		Log.d(this , "freeBookExistsAtPath.freeBookFilename="+freeBookFilename);
		for(int i = 0; i < directoryEntries.size(); i++){
			if(!directoryEntries.get(i).isACSM()){
				String filename = Util.getFilenameFromPath(directoryEntries.get(i).getFile());
				Log.d(this , "freeBookExistsAtPath.filename="+filename);
				if(getSimplifiedFilename(freeBookFilename).startsWith(getSimplifiedFilename(filename))){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Drops underscores, hyphens and spaces, then uppercases, e.g. "My_Book - 2" becomes
	 * "MYBOOK2".
	 */
	private String getSimplifiedFilename(String filename){
		return filename.replace("_", "").replace("-", "").replace(" ", "").toUpperCase();
	}

	
	/**
	 * Tries the UUID pass first, then the identifier pass; a null field on the request skips its
	 * pass.
	 */
	public boolean drmProtectedFileExistsAtPath(ACSMInfo drmProtectedFile,File path){
		browseTo(path);	
		if(drmProtectedFile.getUuid()!=null){
			for(int i = 0; i < directoryEntries.size(); i++){
				if(drmProtectedFile.getUuid().equals(directoryEntries.get(i).getUuid())){
					return true;
				}
			}
		}
		if(drmProtectedFile.getIdentifier()!=null){
			for(int i = 0; i < directoryEntries.size(); i++){
				if(drmProtectedFile.getIdentifier().equals(directoryEntries.get(i).getIdentifier())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Scans only the root folder, since listFiles is not recursive. The first entry matching by
	 * UUID, or else by identifier, is removed from DocumentsOrganization, then its ACSM, book and
	 * thumbnail files are deleted; delete results are not checked, so true means a match was
	 * found.
	 */
	public boolean deletePreviousFile(ACSMInfo book){
		if(book==null){
			return false;
		}
		browseTo(getRootDir());
		if(book.getUuid()!=null){
			for(int i = 0; i < directoryEntries.size(); i++){
				if(book.getUuid().equals(directoryEntries.get(i).getUuid())){
					DocumentsOrganization.remove(directoryEntries.get(i).getFile());
					if(directoryEntries.get(i).getAcsm()!=null){
						File acsm = new File(directoryEntries.get(i).getAcsm());
						acsm.delete();
					}
					if(directoryEntries.get(i).getFile()!=null){
						File file = new File(directoryEntries.get(i).getFile());
						file.delete();	
					}
					if(directoryEntries.get(i).getThumb()!=null){
						File thumb = new File(directoryEntries.get(i).getThumb());
						thumb.delete();	
					}
					return true;
				}
			}
		}
		if(book.getIdentifier()!=null){
			for(int i = 0; i < directoryEntries.size(); i++){
				if(book.getIdentifier().equals(directoryEntries.get(i).getIdentifier())){
					DocumentsOrganization.remove(directoryEntries.get(i).getFile());
					if(directoryEntries.get(i).getAcsm()!=null){
						File acsm = new File(directoryEntries.get(i).getAcsm());
						acsm.delete();
					}
					if(directoryEntries.get(i).getFile()!=null){
						File file = new File(directoryEntries.get(i).getFile());
						file.delete();	
					}
					if(directoryEntries.get(i).getThumb()!=null){
						File thumb = new File(directoryEntries.get(i).getThumb());
						thumb.delete();	
					}
					return true;
				}
			}
		}		
		return false;
	}
	
	/**
	 * A null, non-directory or unlistable path leaves directoryEntries from the previous scan in
	 * place.
	 */
	private void browseTo(File aDirectory){
		if (aDirectory != null && aDirectory.isDirectory()){
			currentDirectory = aDirectory;
			if(aDirectory.listFiles()!=null){
				fill(aDirectory.listFiles());
			}
		}
	}

	private void fill(File[] files){
		directoryEntries.clear();	
		List<String> acsmFiles = new ArrayList<String>();
		for(File file : files){
			if(file.getAbsolutePath().toUpperCase().endsWith(".ACSM")){
				FileInputStream in;
				try {
					in = new FileInputStream(file);
					ACSMInfo acsm = new ACSMInfo(in);
					if(acsm!=null){
						acsm.setAcsm(file.getAbsolutePath());
						if(acsm.getFormat()!=null && acsm.getTitle()!=null){
							// Title "Foo" with a format containing "pdf" expects
							// currentDirectory/Foo.PDF; any other format expects Foo.EPUB, and the
							// ACSM is kept only if that file exists.
							String filename = currentDirectory.getAbsolutePath()+"/"+acsm.getTitle()+"."+(acsm.getFormat().toLowerCase().contains("pdf")?"PDF":"EPUB");
							File tmp = new File(filename);
							if(tmp.exists()){
								acsm.setFile(filename);
								directoryEntries.add(acsm);
								acsmFiles.add(acsm.getTitle());
							}
						}
					}
				} catch (FileNotFoundException e) {
					Log.e(this,"Error parsing acsm: "+file.getName());
				}	
			} else {
				addImportedFile(file);
			}
		}
		// drop imported files that already belong to an ACSM entry
		List<ACSMInfo> toRemove = new ArrayList<ACSMInfo>();
		for(ACSMInfo dirFile : directoryEntries){
			if(!dirFile.isACSM()){
				for(String acsmFile : acsmFiles){
					// This is a substring test, so an imported /dir/Foo.PDF is dropped for title
					// Foo.
					if(dirFile.getFile().contains(acsmFile)){
						toRemove.add(dirFile);
					}
				}
			}
		}
		// Removal waits for a second pass because removing inside the loop above would throw
		// ConcurrentModificationException.
		for(ACSMInfo rem : toRemove){
			directoryEntries.remove(rem);
		}
	}
	
	
	private void addImportedFile(File file) {
		// Names starting with a dot are skipped; the extension test ignores case.
		if(!file.getName().startsWith(".") && ((file.getAbsolutePath().toUpperCase().endsWith(".PDF"))||(file.getAbsolutePath().toUpperCase().endsWith(".EPUB")))){
			ACSMInfo acsm = new ACSMInfo(file.getAbsolutePath());
			directoryEntries.add(acsm);
		}
	}
}
