/*
 * Stand-in for the Facebook SDK's session and Graph API (a sign-in service, not rebuilt here).
 * authorize grants a session at once in place of the login dialog; a wall post is logged, kept
 * in POSTS for inspection and answered with a new post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(String error);
    }

    /** Two months, the life of a long-lived token. */
    static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;
    public static final List<Bundle> POSTS = new ArrayList<Bundle>();

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + "|" + Long.toHexString(System.nanoTime());
        accessExpires = System.currentTimeMillis() + TOKEN_LIFE;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", Long.toString(TOKEN_LIFE / 1000));
        listener.onComplete(values);
    }

    /** Posts to a Graph path such as "me/feed"; answers the new object's id as JSON. */
    public String request(String graphPath, Bundle parameters, String httpMethod) {
        if (!isSessionValid()) {
            return "{\"error\":{\"message\":\"An active access token must be used.\"}}";
        }
        synchronized (POSTS) {
            POSTS.add(parameters);
            String id = appId + "_" + POSTS.size();
            Log.i("Facebook", httpMethod + " " + graphPath + " " + parameters + " -> " + id);
            return "{\"id\":\"" + id + "\"}";
        }
    }
}
