/*
 * Keeps a static cache that maps a document's file name to a display title. The cache is stored as
 * pipe-separated lines in meta.txt, in the "Digital Editions" folder of external storage.
 * loadMetadata adds the file's lines to the map, and saveMetadata rewrites the file from the map.
 * getTitle serves a title from the map, or builds one from the native DC.title and DC.creator
 * metadata and caches it. setTitle stores a title built from a title/author map; saved entries
 * reach getTitle only once loadMetadata has run.
 */
package gr.alverix.android.reader;

import android.os.Environment;

import com.tallelor.android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DocumentMetadata
{
	/**
	 * Shared by every caller, keyed by file name; a value can be null when getTitle found neither
	 * title nor creator.
	 */
	private static Map<String, String> titles = new HashMap<String, String>();
	private static final String META_FILE = "meta.txt";

	/**
	 * Loads titles from file
	 */
	public static void loadMetadata()
	{
		Log.d(DocumentMetadata.class, "loadMetadata");

		String filename = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Digital Editions/" + META_FILE;
		File meta = new File(filename);
		if (meta != null && meta.exists())
		{
			// Any read error is swallowed, and lines read before the failure stay in the map.
			try
			{
				Log.d(DocumentMetadata.class, "loadMetadata.foundFile");

				FileInputStream fstream = new FileInputStream(meta);

				DataInputStream ins = new DataInputStream(fstream);
				InputStreamReader istr = new InputStreamReader(ins);
				BufferedReader br = new BufferedReader(istr);

				String strLine = br.readLine();
				while (strLine != null)
				{
					// split takes a regex, so the pipe is escaped; "a.pdf|My Book" gives key a.pdf
					// and value My Book, while "a.pdf|" splits to one token and a title containing
					// | gives three, so both are skipped.
					String[] tokens = strLine.split("\\|");
					if (tokens != null && tokens.length == 2)
						titles.put(tokens[0], tokens[1]);
					strLine = br.readLine();
				}
				br.close();
				istr.close();
				ins.close();
				fstream.close();
			}
			catch (Exception e)
			{
			}
			Log.d(DocumentMetadata.class, "loadMetadata.titles.size=" + titles.size());
		}
	}

	/**
	 * Saves loaded titles to file
	 */
	public static void saveMetadata()
	{
		Log.d(DocumentMetadata.class, "saveMetadata");

		String filename = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Digital Editions/" + META_FILE;
		File meta = new File(filename);

		try
		{
			// FileWriter truncates the file, so afterwards it holds exactly the map's non-null
			// entries.
			FileWriter fstream = new FileWriter(meta);
			BufferedWriter out = new BufferedWriter(fstream);
			for (String k : titles.keySet())
			{
				// Entries without a title would be read back as the text "null"
				if (titles.get(k) == null)
					continue;
				out.write(k + "|" + titles.get(k) + "\n");
			}
			out.close();
			fstream.close();
			Log.d(DocumentMetadata.class, "saveMetadata.titles.size=" + titles.size());
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * getTitle.
	 * 
	 * @param filename
	 *            The document file name
	 * @return The title of the document calculated from its metadata
	 */
	public static String getTitle(String filename)
	{
		// Names ending in "etb", in any case, are returned as they are with no lookup.
		if (!filename.toLowerCase().endsWith("etb"))
		{
			// A cached hit returns the stored value, which may be null.
			if (titles.containsKey(filename))
				filename = titles.get(filename);
			else
			{
				String result = null;
				String title = NativeCalls.getNativeCalls().getMetaNew(filename, "DC.title");
				String creator = NativeCalls.getNativeCalls().getMetaNew(filename, "DC.creator");

				// For example, title "T" and creator "A" give "T, A"; with only one of them, that
				// one alone is used.
				if (title != null && creator != null)
					result = title + ", " + creator;
				else if (title != null)
					result = title;
				else if (creator != null)
					result = creator;
				// The result is cached even when null, so later calls skip the native lookups and
				// return null.
				titles.put(filename, result);
				filename = result;
			}
		}
		return filename;
	}

	/**
	 * Reads the "title" and "author" keys and joins them with a comma and no space; if both are
	 * absent, the map is left unchanged.
	 */
	public static void setTitle(String filename, Map<String, String> meta)
	{

		if (meta.get("title") != null && meta.get("author") != null)
			titles.put(filename, meta.get("title") + "," + meta.get("author"));
		else if (meta.get("title") != null)
			titles.put(filename, meta.get("title"));
		else if (meta.get("author") != null)
			titles.put(filename, meta.get("author"));

		Log.d("DocumentMetadata", "setTitle(" + filename + ")=" + titles.get(filename));
		if (titles.containsKey(filename))
			Log.i("DocumentMetadata", "ksana check DocumentMetadata vriski oti iparxi o titlos :" + filename + " sto map kai ine:" + titles.get(filename));
		else
			Log.i("DocumentMetadata", "ksana check DocumentMetadata vriski oti den iparxi o titlos :" + filename + " sto map");
	}
}
