// Stands in for com.facebook.android.AsyncFacebookRunner of the old Facebook Android SDK (runs at once on the caller's thread).
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    private final Facebook fb;

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    /**
     * This never reports an error; the real logout goes through Facebook's servers and can report
     * an IOException.
     */
    public void logout(Context context, RequestListener listener) {
        fb.logout();
        listener.onComplete("true", null);
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
