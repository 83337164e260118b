// Stands in for com.dropbox.client2.ProgressListener of the Dropbox Android SDK 1.5.
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);

    public long progressInterval() {
        return 500;
    }
}
