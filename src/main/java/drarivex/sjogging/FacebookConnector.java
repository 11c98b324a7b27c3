/*
 * Keeps a Facebook SDK session across restarts. The constructor restores the token and its expiry
 * from private preferences. login() runs the SDK's authorize dialog and, on success, writes both
 * values back before telling the SessionEvents listeners. postHistoryOnWall reads a workout and
 * its web id from the local database and posts them to the user's feed. The preferences file is
 * the state that the constructor and login() share.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.Facebook;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.workouts;

/**
 * Wraps the Facebook session: it is kept in the preferences "facebook-session" under access_token
 * and expires_date, login() signs in and tells the SessionEvents listeners, and
 * postHistoryOnWall posts a workout with its web link.
 */
public class FacebookConnector {

    private static final String SESSION = "facebook-session";
    private final Facebook facebook;
    private final Activity activity;
    private final Context context;
    private final String[] permissions;

    public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
        this.facebook = new Facebook(appId);
        this.activity = activity;
        this.context = context;
        this.permissions = permissions;
        // A missing token comes back as null and a missing expiry as 0, so a first start begins
        // with no session.
        SharedPreferences session = context.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        facebook.setAccessToken(session.getString("access_token", null));
        facebook.setAccessExpires(session.getLong("expires_date", 0));
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void login() {
        facebook.authorize(activity, permissions, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                // The token and expiry are committed before the listeners run, so a listener that
                // builds a new connector reads the new session.
                context.getSharedPreferences(SESSION, Context.MODE_PRIVATE).edit()
                        .putString("access_token", facebook.getAccessToken())
                        .putLong("expires_date", facebook.getAccessExpires()).commit();
                SessionEvents.onLoginSuccess();
            }

            @Override
            public void onError(String error) {
                SessionEvents.onLoginError(error);
            }
        });
    }

    public void postHistoryOnWall(Integer workoutId) {
        db_workouts db = new db_workouts(context);
        workouts wk = db.getWorkout(workoutId);
        db.close();
        ConfigHandler cf = new ConfigHandler(context);
        // The web id is a config row named "id" stored under the workout's id, and its value ends
        // the posted link.
        Config webid = cf.getConfig("id", "" + workoutId);
        cf.close();

        Bundle params = new Bundle();
        params.putString("message", wk.getDate() + ": " + wk.getDistance() + " "
                + context.getString(R.string.sys_dist_type));
        params.putString("link", "http://www.stride.example/workout/" + webid.getValue());
        facebook.request("me/feed", params, "POST");
    }
}
