/*
 * Extracts every entry of the zip file at _zipFile into the _location folder, and rejects any
 * entry whose resolved path would fall outside that folder. The constructor stores both paths in
 * static fields, so all instances share them and the latest constructor call wins. unpackZip reads
 * the entries in order: it creates folders, copies file bytes, and records in _unzipLoc the folder
 * of the first file entry. Any IOException ends extraction and returns false, and files already
 * written stay in place.
 */
package com.tallelor.android.edu.player;

import com.tallelor.android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecompressUtil {
	
	public static String _zipFile;
	public static String _location;
	public static String _unzipLoc;
	
	public DecompressUtil(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

	}
	
	/**
	 * Function that unzip a given zip file
	 */
	
	public boolean unpackZip() {
		InputStream is;
		ZipInputStream zis;
		try {
			String filename;
			int f = 0;
			is = new FileInputStream(_zipFile);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				filename = ze.getName();
				Log.d("to filename ine!!", "to filename ine!!" + filename);
				// This check runs before anything is created, so an entry such as "../x" stops the
				// whole extraction with an IOException, and the method returns false.
				if (!isInsideLocation(new File(_location + "/"), new File(_location + "/" + filename))) {
					throw new IOException("Entry is outside of the target dir: " + filename);
				}
				
				// f counts file entries only.
				if(!ze.isDirectory()) {
					f++;
		            // An entry name without "/" lies in _location itself.
		            File fmd = new File(_location + "/" + ze.getName().substring(0, Math.max(0, ze.getName().lastIndexOf("/"))));
		            Log.d("to proto directory ine", fmd.getPath());
		            // _unzipLoc is taken from the parent folder of the first file entry.
		            if(f==1) {_unzipLoc = fmd.getPath();
		            		  Log.d("_unzipLoc", "" +_unzipLoc);
		            }
		            if(fmd.mkdirs()) {
		            Log.d("", "Directory created at:"+_location + "/" + ze.getName());
		            } else {
		            	Log.d("", "Failes to created directory at:" + _location + "/" + ze.getName());
		            }
				} else {
					// A directory entry is only created.
					new File(_location + "/" + filename).mkdirs();
					continue;
				}
				
				// reading and writing
				FileOutputStream fout = new FileOutputStream(_location + "/"
						+ filename);
				// Each chunk passes through baos and is written once; reset empties baos so the
				// next chunk is not written a second time.
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}
				fout.close();
				zis.closeEntry();
			}
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and links; the appended separator keeps a
	 * sibling folder such as /data/lessonsX from matching /data/lessons.
	 */
	private static boolean isInsideLocation(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
}
