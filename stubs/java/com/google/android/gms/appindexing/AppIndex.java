/*
 * Stand-in for Google App Indexing (a Google service that cannot run here): it keeps the actions
 * that are under way on a connected client and logs their start and end.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private final List<String> running = new ArrayList<String>();

        public synchronized void start(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            running.add(action.appUri.toString());
            Log.i("AppIndex", "start " + action.type + " " + action.title + " " + action.appUri);
        }

        public synchronized void end(GoogleApiClient client, Action action) {
            running.remove(action.appUri.toString());
            Log.i("AppIndex", "end " + action.type + " " + action.title + " " + action.appUri);
        }
    }
}
