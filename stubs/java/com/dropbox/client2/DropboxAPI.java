// Stands in for the Dropbox Core API v1 client (Dropbox Android SDK 1.5): a local folder plays the user's Dropbox.
package com.dropbox.client2;

import android.content.Context;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

    /** The folder that stands in for the user's Dropbox; null means "dropbox" under the app's files dir. */
    public static File folder;

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public static class Entry {
        public long bytes;
        public boolean isDir;
        public String path;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }

    /**
     * The fileLimit, hash and rev arguments are ignored here, so every listing is complete and
     * current; the real call sends them to the server, which can refuse a folder with more than
     * fileLimit entries or answer that the hash has not changed.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File f = existing(path);
        Entry e = entry(f);
        if (f.isDirectory() && list) {
            e.contents = new ArrayList<Entry>();
            File[] children = f.listFiles();
            Arrays.sort(children);
            for (File c : children) {
                e.contents.add(entry(c));
            }
        }
        return e;
    }

    /**
     * The rev argument is ignored, so this always returns the current content; the real call
     * fetches that revision when one is given.
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        File f = existing(path);
        if (f.isDirectory()) {
            throw new DropboxServerException(404, "Path is a folder: " + path);
        }
        try {
            copy(new FileInputStream(f), os, f.length(), listener);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return new DropboxFileInfo(entry(f));
    }

    public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener) throws DropboxException {
        File f = local(path);
        f.getParentFile().mkdirs();
        try {
            // like the server, the file appears only once the whole upload arrived
            File part = File.createTempFile("upload", null, root().getParentFile());
            try {
                copy(is, new FileOutputStream(part), length, listener);
                if (!part.renameTo(f)) {
                    throw new IOException("Cannot write " + path);
                }
            } finally {
                part.delete();
            }
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return entry(f);
    }

    public void delete(String path) throws DropboxException {
        delete(existing(path));
    }

    public Entry createFolder(String path) throws DropboxException {
        File f = local(path);
        if (f.exists()) {
            throw new DropboxServerException(403, "A file or folder already exists at " + path);
        }
        f.mkdirs();
        return entry(f);
    }

    private void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Maps a Dropbox path to the local folder; empty segments ("//", a trailing "/") are ignored. */
    private File local(String path) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxServerException(401, "The session is not linked");
        }
        File f = root();
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                throw new DropboxServerException(400, "Bad path: " + path);
            }
            if (part.length() > 0) {
                f = new File(f, part);
            }
        }
        return f;
    }

    private File existing(String path) throws DropboxException {
        File f = local(path);
        if (!f.exists()) {
            throw new DropboxServerException(404, "Not found: " + path);
        }
        return f;
    }

    private Entry entry(File f) {
        Entry e = new Entry();
        e.isDir = f.isDirectory();
        e.bytes = e.isDir ? 0 : f.length();
        e.path = f.equals(root()) ? "/" : f.getAbsolutePath().substring(root().getAbsolutePath().length());
        return e;
    }

    private static File root() {
        if (folder != null) {
            return folder;
        }
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            File f = new File(app.getFilesDir(), "dropbox");
            f.mkdirs();
            return f;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies and closes both streams, reporting progress at most every progressInterval() ms and at the end. */
    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            long last = System.currentTimeMillis();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null && System.currentTimeMillis() - last >= listener.progressInterval()) {
                    listener.onProgress(done, total);
                    last = System.currentTimeMillis();
                }
            }
            out.flush();
            if (listener != null) {
                listener.onProgress(done, total);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
