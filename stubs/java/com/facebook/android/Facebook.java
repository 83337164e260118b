// Stands in for com.facebook.android.Facebook of the old Facebook Android SDK: plain sign-in, posts are recorded, not sent.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {

    private final String appId;
    private String accessToken;
    /** What was posted: a copy of each post's parameters, with "target" set to the dialog action or graph path. */
    public final List<Bundle> posts = new ArrayList<Bundle>();

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * A token never expires here; the real check also requires the expiry time, when set, to lie
     * ahead.
     */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    /** The real SDK shows the Facebook sign-in; here the user grants the permissions at once. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /** Nothing is pending here: authorize() completes at once. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Posts through the given dialog action as if the user confirmed it unchanged. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("An active access token must be used"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("post_id", record(action, parameters));
        listener.onComplete(values);
    }

    public String request(String graphPath) throws FileNotFoundException, MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /** Answers the Graph API's JSON: the user for "me", the new post's id for a POST. */
    public String request(String graphPath, Bundle parameters, String httpMethod) throws FileNotFoundException, MalformedURLException, IOException {
        if (!isSessionValid()) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used\"}}";
        }
        if ("POST".equals(httpMethod)) {
            return "{\"id\":\"" + record(graphPath, parameters) + "\"}";
        }
        if ("me".equals(graphPath)) {
            return "{\"id\":\"" + appId + ".user\"}";
        }
        // Other GET paths fail here; the real SDK sends them to the Graph API.
        throw new FileNotFoundException(graphPath);
    }

    void logout() {
        accessToken = null;
    }

    private String record(String target, Bundle parameters) {
        Bundle post = new Bundle(parameters);
        post.putString("target", target);
        posts.add(post);
        return appId + "_" + posts.size();
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
