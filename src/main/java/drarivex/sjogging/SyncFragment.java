/*
 * Shows the workouts on the device that the server has not yet confirmed, uploads them one at a
 * time, handles sign-in, and can replace all local workouts with the server's copy. onCreateView
 * wires the buttons and posts a ServerSync, which lists local workouts that have no "sync" config
 * row and fetches a count from the server for the importer title. A list click records the workout
 * in active_id, active_index and active_icon, then starts WorkoutSync, which posts the workout
 * with its tracking, marks it synced on an accepted reply and updates that row's icon. SignIn
 * stores the user's mail on success, and startImporter deletes all local workouts, configs and
 * trackings before inserting the server's list. Network state and the user's mail are read once
 * when the view is created, and the popup field is shared by the preloader and the importer popup.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import drarivex.sjogging.adapter.SyncAdapter;
import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

public class SyncFragment extends Fragment {
    public WorkoutlistFragment CustomListView = null;
    /**
     * Workouts shown in the sync list, filled by ServerSync with only ID and date set. List
     * positions from the item click index straight into it, so it must stay in step with the
     * adapter built from it. It is appended to and never cleared here.
     */
    public ArrayList<workouts> CustomListViewValuesArr = new ArrayList<workouts>();
    ListView list;
    SyncAdapter adapter;
    View gview;
    String user_mail;
    LinearLayout syncform;
    LinearLayout registerform;
    /**
     * Server's reply to the sync-counts request, kept as raw text and put into the importer title.
     * It stays "0" when there is no signed-in user, and keeps its old value when the request
     * fails.
     */
    String unsavedwks = "0";
    /**
     * One slot shared by the preloader and the importer popup. Each show overwrites it, and
     * setPreloader(false) and startImporter dismiss whatever it holds at that moment.
     */
    PopupWindow popup;
    /**
     * Set together by a list click before a WorkoutSync starts. active_id picks the workout to
     * upload and active_icon is the row's storage icon that shows the result; a failed request
     * clears all three.
     */
    ImageView active_icon;
    Integer active_id;
    Integer active_index;
    Toolbox toolbox;
    /**
     * Which pair of labels the sign-in form shows; flipped by the link under the form.
     */
    Boolean toggleform;
    /**
     * Network state read once in onCreateView. Every task's onPreExecute checks this cached value,
     * not the live state.
     */
    boolean nstatus;
    String button_label;
    String link_label;

    private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
    private static final String FACEBOOK_PERMISSION = "publish_actions";

    private static final String TAG = "FacebookSample";

    private FacebookConnector facebookConnector;

    private String MSG = "i`am using stride.example for my workouts.";
    /**
     * Workout id handed from WorkoutSync to the posting thread started by postMessageInThread.
     */
    Integer wid;


    /**
     * Bound to the looper of the thread that constructs the fragment, so posted runnables run
     * there rather than on the posting thread.
     */
    private final Handler mFacebookHandler = new Handler();

    final Runnable mUpdateFacebookNotification = new Runnable() {
        public void run() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sync, container, false);

        // Kept so click handlers and tasks can find views after this method returns.
        this.gview = rootView;

        facebookConnector = new FacebookConnector(FACEBOOK_APPID, getActivity(), getActivity(), new String[] {
                FACEBOOK_PERMISSION });

        this.toolbox = new Toolbox(getActivity(), getActivity());

        Locale locale = Locale.getDefault();
        String countryi = locale.getDisplayLanguage();
        Log.d("lang-text", "device from:" + countryi);

        // Get connection State

        MainActivity main = ((MainActivity) getActivity());
        // Cached in nstatus; a later change in connectivity is not seen until the view is created
        // again.
        nstatus = main.isNetworkAvailable();
        Log.d("Network", "Status:" + nstatus);

        list = (ListView) rootView.findViewById(R.id.synclist);

        // Null until a sign-in has stored a mail. SignIn does not refresh this copy; it is read
        // again only here.
        user_mail = this.toolbox.getDefaults("user_mail");

        // Runs once the screen is attached to its window, which its preloader needs
        rootView.post(new Runnable() {
            public void run() {
                new ServerSync(getActivity(), getActivity(), rootView).execute();
            }
        });

        registerform = (LinearLayout) rootView.findViewById(R.id.register_form);
        syncform = (LinearLayout) rootView.findViewById(R.id.sync_form);

        Button button_sync = (Button) gview.findViewById(R.id.syncit);


        button_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Without network the click does nothing, not even a message.
                if (nstatus) {

                    // Perform action on click



                    if (user_mail == null) {
                        // No signed-in user: swap the sync form for the register form instead of
                        // offering an import.
                        syncform.setVisibility(View.GONE);
                        registerform.setVisibility(View.VISIBLE);
                    } else {

                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View pop = inflater.inflate(R.layout.importer, null);
                        // Full-screen popup holding the import question. It is stored in the
                        // shared popup field, which startImporter dismisses when it finishes.
                        popup = new PopupWindow(pop,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);


                        TextView anchor = (TextView) gview.findViewById(R.id.syncit);

                        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

                        // Get Text and insert Workout-Count....

                        String placeholder = getString(R.string.importer_title);
                        // Plain text replacement, not String.format: with a title such as "Import
                        // %d workouts?" and unsavedwks "3" the result is "Import 3 workouts?", and
                        // whatever text the server returned is inserted as is.
                        String imptitle = placeholder.replace("%d", unsavedwks);

                        TextView impt = (TextView) pop.findViewById(R.id.imp_title);
                        impt.setText(imptitle);


                        Button button_yes = (Button) pop.findViewById(R.id.button_yes);
                        Button button_no = (Button) pop.findViewById(R.id.button_no);

                        button_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                popup.dismiss();

                            }

                        });

                        button_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                // Hide the yes/no buttons and show the loader inside the same
                                // popup, which stays open until startImporter dismisses it.
                                LinearLayout fb = (LinearLayout) pop.findViewById(R.id.formbutton);
                                LinearLayout loader = (LinearLayout) pop.findViewById(R.id.loader);
                                fb.setVisibility(View.GONE);
                                loader.setVisibility(View.VISIBLE);

                                new startImporter(getActivity(), getActivity(), gview).execute();

                            }

                        });

                    }

                }
            }
        });


        Button connectbutton = (Button) rootView.findViewById(R.id.signin_submit);

        connectbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                TextView tmail = (TextView) gview.findViewById(R.id.signin_mail);
                TextView tpass = (TextView) gview.findViewById(R.id.signin_password);

                String mail = tmail.getText().toString();
                String pass = tpass.getText().toString();

                // Mail and password go to SignIn as typed; SignIn encodes them and keeps the mail
                // to store on success.
                new SignIn(getActivity(), getActivity(), gview).execute(mail, pass);

            }


        });

        // toggleform only swaps the texts of the submit button and the link; the submit handler
        // above sends the same SignIn request in either state.
        toggleform = false;
        button_label = getString(R.string.connect);
        link_label = getString(R.string.signin_loginaccount);

        TextView formtoggle = (TextView) rootView.findViewById(R.id.signin_newaccount);
        formtoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // First click sets the login/newaccount labels and true; a second click restores
                // the connect/loginaccount labels and false.
                if (toggleform == false) {
                    button_label = getString(R.string.login);
                    link_label = getString(R.string.signin_newaccount);
                    toggleform = true;
                } else {
                    button_label = getString(R.string.connect);
                    link_label = getString(R.string.signin_loginaccount);
                    toggleform = false;
                }

                Button val_button = (Button) gview.findViewById(R.id.signin_submit);
                TextView val_link = (TextView) gview.findViewById(R.id.signin_newaccount);
                val_button.setText(button_label);
                val_link.setText(link_label);

            }
        });


        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the importer menu items before calling the base class.
        inflater.inflate(R.menu.menu_importer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Shows a full-screen preloader over the list when on is true and stores it in popup. When on
     * is false it dismisses whatever popup holds at that moment, so a hide needs an earlier show;
     * if another popup was shown in between, that one is closed instead.
     */
    public void setPreloader(Boolean on) {

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View pop = inflater.inflate(R.layout.preloader, null);

        if (on) {

            popup = new PopupWindow(pop,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The list serves only as the parent for the popup's window; Gravity.CENTER with zero
            // offsets centres it.
            popup.showAtLocation(list, Gravity.CENTER, 0, 0);

        } else {
            popup.dismiss();
        }
    }

    /**
     * Returns true for anything Double.parseDouble accepts, so "42", "-7", "1.5" and "1e3" all
     * pass while "success" or "duplicate" fail. Callers use it to tell a numeric server id from a
     * word reply.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try {
            Double.parseDouble(s);

            // s is a valid number

            isValidInteger = true;
        } catch (NumberFormatException ex) {
            // s is not a number
        }

        return isValidInteger;
    }


    // Facebook....


    public void postMessage() {
        // Posts only while the session is valid; otherwise nothing happens and no message is
        // shown.
        if (facebookConnector.getFacebook().isSessionValid()) {
            postMessageInThread();
        }
    }


    /**
     * Runs the wall post on its own thread so the network call does not block the caller. wid is
     * read when that thread runs, so it must be set before postMessage is called, as WorkoutSync
     * does.
     */
    private void postMessageInThread() {
        Thread t = new Thread() {
            public void run() {
                Log.d(TAG, "post id " + wid);
                try {
                    // Any exception is only logged; the user is not told.
                    facebookConnector.postHistoryOnWall(wid);
                    mFacebookHandler.post(mUpdateFacebookNotification);
                } catch (Exception ex) {
                    Log.e(TAG, "Error sending msg", ex);
                }
            }
        };
        t.start();

        // Resets the shared message to its default right after starting the thread; the thread
        // passes only wid to the connector.
        MSG = "i`am using stride.example for my workouts.";

    }

    private String getFacebookMsg() {
        return MSG;
    }

    // Workout-Upload Action

    class WorkoutSync extends AsyncTask<String, String, String> {
        /**
         * Upload task for the workout chosen in the list. It reads the workout, its tracking and
         * its extra config values, posts them as a form, records the server's reply as config
         * rows, and shows the outcome on the row's icon.
         */
        private Context mContext;
        public Activity activity;
        public View view;

        private String umail;
        /**
         * Local workout id, copied from the loaded workout; it owns the "id" config row stored for
         * a numeric reply.
         */
        private int processId = 0;
        boolean postit = false;

        public WorkoutSync(Context context, Activity act, View layout) {
            mContext = context;
            activity = act;
            view = layout;
        }

        @Override
        protected void onPreExecute() {


            setPreloader(true);

            // When offline, cancel(true) in onPreExecute keeps doInBackground from running and
            // onPostExecute from being called, so the preloader just raised is taken down here.
            if (!nstatus) {
                Toast.makeText(mContext,
                        "connection lost",
                        Toast.LENGTH_LONG).show();
                cancel(true);
                setPreloader(false);
            }


            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            // params[0] is the workout id as text and is only logged; the workout loaded comes
            // from active_id, which the list click sets to the same value. params[1] is "true" to
            // post to the wall after a numeric reply.
            Log.d("Try Login", "Backgroundparameter ID: " + params[0]);

            // Get Workout and Tracking ID......


            db_workouts dbwk = new db_workouts(mContext);
            workouts wk = dbwk.getWorkout(active_id);
            dbwk.close();

            // This early "error" reaches onPostExecute with active_icon still set, so the row
            // shows the error icon and toast.
            if (wk == null) {
                return "error";
            } else {
                processId = wk.getID();
            }

            db_tracking dbtrack = new db_tracking(mContext);
            tracking track = dbtrack.getTracking(wk.getID());
            dbtrack.close();

            if (track == null) {
                return "error";
            }


            String heartrate = "";
            String mode = "none";

            ConfigHandler dbhr = new ConfigHandler(mContext);
            // Extra values are config rows keyed by name and the workout id as text. A missing
            // heartrate is sent empty and a missing mode as "none".
            Config hr = dbhr.getConfig("heartrate", "" + wk.getID());
            Config cmode = dbhr.getConfig("mode", "" + wk.getID());
            dbhr.close();

            if (hr != null) {
                heartrate = hr.getValue();
            }

            if (cmode != null) {
                mode = cmode.getValue();
            }

            // Get User LOCALE

            Locale locale = Locale.getDefault();
            // Language name in the default locale, e.g. "English" on an English device, sent as
            // workout_lang.
            String countryi = locale.getDisplayLanguage();


            String url = getString(R.string.url_sync);
            String charset = "UTF-8";

            String query = "";
            try {
                // Each value is URL-encoded on its own and joined as a form body; the whole
                // tracking goes in one field. user_mail must be non-null here, and the list click
                // starts this task only when it is.
                query = String.format("workout_user=%s&workout_date=%s&workout_dist=%s&workout_time=%s&workout_sqs=%s&workout_steps=%s&workout_tracking=%s&workout_heartrate=%s&workout_mode=%s&workout_lang=%s&version=2.0.6",
                        URLEncoder.encode(user_mail, charset),
                        URLEncoder.encode(wk.getDate(), charset),
                        URLEncoder.encode(wk.getDistance(), charset),
                        URLEncoder.encode("" + wk.getSeconds(), charset),
                        URLEncoder.encode("" + wk.getSequences(), charset),
                        URLEncoder.encode("" + wk.getSteps(), charset),
                        URLEncoder.encode(track.getCoords(), charset),
                        URLEncoder.encode(heartrate, charset),
                        URLEncoder.encode(mode, charset),
                        URLEncoder.encode(countryi, charset)
                );
            } catch (UnsupportedEncodingException uee) {
                return uee.getMessage();

            }

            try {

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setDoOutput(true); // Triggers POST.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

                try (OutputStream output = connection.getOutputStream()) {
                    output.write(query.getBytes(charset));
                }

                // getInputStream sends the request and throws for HTTP error statuses, which land
                // in the catch below as "error"; only after that is the body read as a string.
                connection.getInputStream();
                String id = toolbox.readInputStreamToString(connection);

                ConfigHandler hrdb = new ConfigHandler(mContext);
                // Only a reply that the server holds the workout marks it synced
                if (isInteger(id) || id.equals("success") || id.equals("duplicate")) {
                    hrdb.addConfig(new Config("sync", "1", wk.getID()));
                }

                // Only a numeric reply is kept as the server id: "57" gives sync=1 and id=57,
                // "success" or "duplicate" give only sync=1, and any other text stores nothing.
                // ServerSync leaves any workout with a "sync" row out of the list.
                if (isInteger(id)) {
                    hrdb.addConfig(new Config("id", id, processId));
                }
                hrdb.close();


                Log.d("client", "execution params1:" + params[1]);

                // The wall post needs both the user's yes in params[1] and a numeric server id,
                // since that id is part of the message.
                if (params[1].equals("true") && isInteger(id)) {

                    // Calc km or min......

                    Double time_min = Double.valueOf(Double.parseDouble("" + wk.getSeconds()));
                    Double dist_km = Double.valueOf(Double.parseDouble("" + wk.getDistance()));

                    // MSG and wid are fields read by the posting thread, so both are set before
                    // postMessage starts it.
                    MSG = "I`ve completed a new Workout. http://www.stride.example/workout/" + id;
                    Log.d("Facebook Message", MSG);
                    wid = wk.getID();

                    postMessage();

                }


                return id;

            } catch (Exception e) {

                // With the active fields cleared, onPostExecute finds no icon, so this case shows
                // neither the error icon nor a toast.
                active_id = null;
                active_index = null;
                active_icon = null;
                return "error";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // "error" gives the error icon, "duplicate" the stored icon, and "success" or a number
            // gives the saved icon and a switch to view 1. All three need active_icon; any other
            // result only closes the preloader.
            if (result.equals("error")) {
                if (active_icon != null) {
                    active_icon.setImageResource(R.drawable.ic_action_storage_error);
                    Toast.makeText(mContext, getString(R.string.signup_e6), Toast.LENGTH_LONG).show();
                }
            }

            if (result.equals("duplicate")) {
                if (active_icon != null) {
                    active_icon.setImageResource(R.drawable.ic_action_storage);
                    Toast.makeText(mContext, getString(R.string.wk_allreadysaved), Toast.LENGTH_LONG).show();
                }
            }

            if (result.equals("success") || isInteger(result)) {
                if (active_icon != null) {
                    active_icon.setImageResource(R.drawable.ic_action_storage_save);
                    Toast.makeText(mContext, getString(R.string.wk_saved), Toast.LENGTH_LONG).show();

                    MainActivity main = ((MainActivity) getActivity());
                    main.displayView(1);

                }
            }

            Log.d("Execute Result", "test:" + result);

            // Runs for every result and closes the preloader raised in onPreExecute.
            setPreloader(false);

        }


    }


    // Sync Action

    class ServerSync extends AsyncTask<Void, Void, Void> {
        /**
         * Fills the sync screen. In the background it collects the local workouts that have no
         * "sync" row and asks the server for the user's count; on the UI thread it binds the list
         * and its click handler.
         */
        private Context mContext;
        public Activity activity;
        public View view;


        public ServerSync(Context context, Activity act, View layout) {
            mContext = context;
            activity = act;
            view = layout;
        }

        @Override
        protected void onPreExecute() {

            setPreloader(true);

            if (!nstatus) {
                Toast.makeText(mContext,
                        "connection lost",
                        Toast.LENGTH_LONG).show();
                cancel(true);
                setPreloader(false);
            }

            // The list stays hidden until onPostExecute has filled it; if the task was cancelled
            // above, onPostExecute never runs and the list stays hidden.
            ListView l = (ListView) gview.findViewById(R.id.synclist);
            l.setVisibility(View.GONE);


            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Check local Storage
            // Fill List with local Access Workouts


            db_workouts db = new db_workouts(activity);
            List<workouts> wks = db.getAllWorkouts();
            db.close();

            for (workouts out : wks) {

                // One config lookup per workout, each with its own handle. A workout with a "sync"
                // row is left out, and each list entry copies only the id and date.
                ConfigHandler chsync = new ConfigHandler(mContext);
                Config checksync = chsync.getConfig("sync", "" + out.getID());
                chsync.close();

                if (checksync == null) {

                    workouts sched = new workouts();

                    sched.setID(out.getID());
                    sched.setDate(out.getDate());

                    CustomListViewValuesArr.add(sched);

                }
            }

            // Without a signed-in user there is nothing to count on the server
            if (user_mail == null) {
                unsavedwks = "0";
                return null;
            }


            // Unlike the upload and login addresses, which come from string resources, this
            // endpoint is fixed in code.
            String url = "https://sync.example/sjogging/api.php";
            String charset = "UTF-8";

            String query = "";
            try {
                query = String.format("user=%s&action=%s",
                        URLEncoder.encode(user_mail, charset),
                        URLEncoder.encode("sync-counts", charset)
                );
            } catch (UnsupportedEncodingException uee) {
                Log.d("SyncFragmet", uee.getMessage());
                return null;
            }

            // Any failure is swallowed: unsavedwks keeps its previous value and the task still
            // finishes normally, so the list is shown anyway.
            try {

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setDoOutput(true); // Triggers POST.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

                try (OutputStream output = connection.getOutputStream()) {
                    output.write(query.getBytes(charset));
                }

                connection.getInputStream();


                if (user_mail == null) {
                    unsavedwks = "0";
                } else {
                    // The raw body becomes unsavedwks for the importer title.
                    unsavedwks = toolbox.readInputStreamToString(connection);
                }

                Log.d("client", "response2:" + toolbox.readInputStreamToString(connection));


            } catch (Exception e) {

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // Runs on the UI thread. The adapter and click handler are set only when at least one
            // unsynced workout exists; otherwise the list is shown empty.
            setPreloader(false);


            ListView l = (ListView) gview.findViewById(R.id.synclist);
            l.setVisibility(View.VISIBLE);

            if (CustomListViewValuesArr.size() > 0) {

                Log.d("Listsize", "" + CustomListViewValuesArr.size());
                Resources res = activity.getResources();
                adapter = new SyncAdapter(activity, CustomListViewValuesArr, res);
                list.setAdapter(adapter);


                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        if(CustomListViewValuesArr.size()>0) {

                            if (user_mail == null) {
                                syncform.setVisibility(View.GONE);
                                registerform.setVisibility(View.VISIBLE);
                            } else {

                                // arg2 is the row position, which indexes the same list the
                                // adapter was built from.
                                workouts v = CustomListViewValuesArr.get(arg2);
                                Integer id = v.getID();

                                // These fields carry the choice into WorkoutSync, which loads the
                                // workout by active_id and sets active_icon from the result.
                                active_id = id;
                                active_index = arg2;
                                active_icon = (ImageView) arg1.findViewById(R.id.sync_storage);


                                // Ask for facebook....

                                if (facebookConnector.getFacebook().isSessionValid()) {

                                    // With a valid session the user is asked whether to share;
                                    // both answers start the upload and differ only in the second
                                    // parameter. Without a session the upload starts at once with
                                    // "false".
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    //Yes button clicked
                                                    new WorkoutSync(getActivity(), getActivity(), gview).execute("" + id, "true");
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    //No button clicked
                                                    new WorkoutSync(getActivity(), getActivity(), gview).execute("" + id, "false");
                                                    break;
                                            }
                                        }
                                    };

                                    // Built on mContext, the activity passed to this task.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setMessage("Share it on Facebook too?").setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("No", dialogClickListener).show();

                                } else {

                                    new WorkoutSync(getActivity(), getActivity(), gview).execute("" + id, "false");
                                }

                            }

                        }

                    }
                });


            }

            super.onPostExecute(result);
        }


    }


    // Sign-in Action

    class SignIn extends AsyncTask<String, String, String> {
        /**
         * Posts the mail and password from the sign-in form. On a success reply it stores the
         * mail; otherwise it shows the server's error code as a localized toast.
         */
        private Context mContext;
        public Activity activity;
        public View view;
        private String umail;

        public SignIn(Context context, Activity act, View layout) {
            mContext = context;
            activity = act;
            view = layout;
        }

        @Override
        protected void onPreExecute() {

            setPreloader(true);

            if (!nstatus) {
                Toast.makeText(mContext,
                        "connection lost",
                        Toast.LENGTH_LONG).show();
                cancel(true);
                setPreloader(false);
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Log.d("Try Login", "Backgroundparameter: " + params[0]);

            String url = getString(R.string.url_login);
            String charset = "UTF-8";

            String query = "";
            try {
                query = String.format("user=%s&pass=%s",
                        URLEncoder.encode(params[0], charset),
                        URLEncoder.encode(params[1], charset)
                );
            } catch (UnsupportedEncodingException uee) {
                return uee.getMessage();

            }

            try {

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setDoOutput(true); // Triggers POST.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

                try (OutputStream output = connection.getOutputStream()) {
                    output.write(query.getBytes(charset));
                }

                connection.getInputStream();
                // The mail is kept only after the server has answered, for onPostExecute to store
                // on success.
                umail = params[0];

                return toolbox.readInputStreamToString(connection);

            } catch (Exception e) {

                return e.getMessage() + " {\"data\":{\"response\":\"error\",\"message\":\"networkproblem\"}}";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);



            Log.d("Execute Result", "test:" + result);

            try {
                // Expects {"data":{"response":...,"message":...}}. A missing key, or text that is
                // not such an object, throws JSONException, which only prints the trace; no toast
                // appears but the preloader is still closed below.
                JSONObject jObject = new JSONObject(result);
                JSONObject json = jObject.getJSONObject("data");
                String res = json.getString("response");
                String message = json.getString("message");


                Log.i("ArrayList Result", res);

                // On success the mail is saved under "user_mail" and view 5 is opened; the
                // fragment's own user_mail field is not updated here.
                if (res.equals("success")) {
                    toolbox.setDefaults("user_mail", umail);
                    MainActivity main = ((MainActivity) activity);
                    main.displayView(5);
                }

                // Codes e1 to e6 each map to the signup string with the same number; any other
                // message shows nothing.
                if (message.equals("e1")) {
                    Toast.makeText(mContext, getString(R.string.signup_e1), Toast.LENGTH_LONG).show();
                }


                if (message.equals("e2")) {
                    Toast.makeText(mContext, getString(R.string.signup_e2), Toast.LENGTH_LONG).show();
                }

                if (message.equals("e3")) {
                    Toast.makeText(mContext, getString(R.string.signup_e3), Toast.LENGTH_LONG).show();
                }

                if (message.equals("e4")) {
                    Toast.makeText(mContext, getString(R.string.signup_e4), Toast.LENGTH_LONG).show();
                }

                if (message.equals("e5")) {
                    Toast.makeText(mContext, getString(R.string.signup_e5), Toast.LENGTH_LONG).show();
                }

                if (message.equals("e6")) {
                    Toast.makeText(mContext, getString(R.string.signup_e6), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }



            setPreloader(false);

        }


    }

    // Start importer.....

    class startImporter extends AsyncTask<String, String, String> {
        /**
         * Replaces all local data with the server's workouts. It fetches them, checks their
         * numbers, deletes every local workout, config and tracking, then inserts each server
         * workout with a tracking row and "sync" and "id" config rows.
         */
        private Context mContext;
        public Activity activity;
        public View view;
        private String umail;

        public startImporter(Context context, Activity act, View layout) {
            mContext = context;
            activity = act;
            view = layout;
        }

        @Override
        protected void onPreExecute() {

            // Unlike the other tasks it raises no preloader, since the loader inside the importer
            // popup stands in; only onPostExecute dismisses that popup.
            if (!nstatus) {
                Toast.makeText(mContext,
                        "connection lost",
                        Toast.LENGTH_LONG).show();
                cancel(true);
            }


            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://sync.example/sjogging/importer.php";
            String charset = "UTF-8";

            String query = "";
            try {
                // user_mail is non-null here because the importer popup is offered only to a
                // signed-in user.
                query = String.format("user=%s",
                        URLEncoder.encode(user_mail, charset)
                );
            } catch (UnsupportedEncodingException uee) {
                return uee.getMessage();

            }

            try {

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setDoOutput(true); // Triggers POST.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", charset);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

                try (OutputStream output = connection.getOutputStream()) {
                    output.write(query.getBytes(charset));
                }

                // As in the other tasks, an HTTP error status throws here and ends in the catch,
                // before anything local is touched.
                connection.getInputStream();
                String responseBody = toolbox.readInputStreamToString(connection);

                Log.d("client importer", "response:" + responseBody);

                JSONObject jsonObj = new JSONObject(responseBody);
                // Expects {"data":[...]} with one object per workout; a missing key or a non-array
                // throws before the delete steps.
                JSONArray result = jsonObj.getJSONArray("data");


                // Every entry's numbers must read before any local workout is deleted
                for (int i = 0; i < result.length(); i++) {
                    JSONObject json = result.getJSONObject(i);
                    Integer.parseInt(json.getString("workout_sqs"));
                    Integer.parseInt(json.getString("workout_time"));
                    Integer.parseInt(json.getString("workout_steps"));
                }

                // Delete All locale entries

                db_workouts db = new db_workouts(activity);
                ConfigHandler cfdb = new ConfigHandler(activity);
                List<workouts> wks = db.getAllWorkouts();
                for (workouts out : wks) {
                    Log.d("Workout Del", "ID: " + out.getID());
                    // Configs are deleted along with each workout id, while trackings are removed
                    // in a separate pass over all trackings, keyed by their workout.
                    db.deleteWorkout(new workouts(out.getID()));
                    cfdb.deleteWorkoutConfig("" + out.getID());
                }

                db.close();
                cfdb.close();


                db_tracking tdb = new db_tracking(activity);
                List<tracking> trks = tdb.getAllTrackings();
                for (tracking out : trks) {
                    Log.d("Tracking Del", "ID: " + out.getID());
                    tdb.deleteTracking(out.getWorkout());
                }
                tdb.close();


                // Import....


                String[] responses = new String[result.length()];

                for (int i = 0; i < result.length(); i++) {

                    JSONObject json = result.getJSONObject(i);
                    String imp_id = json.getString("workout_id");

                    String imp_date = json.getString("workout_date");
                    String imp_time = json.getString("workout_time");
                    String imp_sqs = json.getString("workout_sqs");
                    String imp_steps = json.getString("workout_steps");
                    String imp_dist = json.getString("workout_dist");
                    String imp_tracking = json.getString("workout_tracking");

                    db_workouts add_db = new db_workouts(activity);
                    // addWorkout returns the new row id. That id links the tracking and both
                    // config rows to the inserted workout, while the server's workout_id is kept
                    // only as the "id" config.
                    long new_id = add_db.addWorkout(new workouts(Integer.parseInt(imp_sqs), Integer.parseInt(imp_time), Integer.parseInt(imp_steps), imp_dist, imp_date));
                    add_db.close();

                    db_tracking add_track = new db_tracking(activity);
                    add_track.addTracking(new tracking(0, (int) new_id, imp_tracking));
                    add_track.close();

                    ConfigHandler hrdb = new ConfigHandler(mContext);
                    // Imported workouts are marked synced, so ServerSync leaves them out of the
                    // list.
                    hrdb.addConfig(new Config("sync", "1", (int) new_id));
                    hrdb.addConfig(new Config("id", imp_id, (int) new_id));
                    hrdb.close();


                }


                return "success";

            } catch (Exception e) {

                // Any failure returns text other than "success", so onPostExecute only closes the
                // popup.
                return e.getMessage() + " {\"data\":{\"response\":\"error\",\"message\":\"networkproblem\"}}";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            Log.d("Execute Result", "test:" + result);
            // Dismisses the shared popup field, which is the importer popup as long as no
            // preloader has replaced it in the meantime.
            popup.dismiss();

            if (result.equals("success")) {
                Toast.makeText(mContext, getString(R.string.finished), Toast.LENGTH_LONG).show();
                MainActivity main = ((MainActivity) activity);
                // After a successful import, view 1 is opened, as after a saved upload.
                main.displayView(1);
            }


        }


    }

}
