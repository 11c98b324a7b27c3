/*
 * Shows the entry screen: a menu of skip, login and register buttons that swaps for a shared mail
 * and password form, and signs the user in over HTTP. On start, a mail stored through the toolbox
 * sends the user straight to MainActivity. The form's submit button runs the SignIn task. SignIn
 * checks the network and shows a full-screen preloader, posts the form on a worker thread, and on
 * a success response stores the mail under the same key and starts the app. Login and signup modes
 * only change the form's title and button label, and both submit through SignIn.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import drarivex.sjogging.classes.Toolbox;

public class LoginActivity extends Activity {
    LinearLayout DisplayButtons;
    LinearLayout DisplayForms;
    TextView ForgottenPasswd;
    TextView SignBack;
    Button SignButton;
    TextView SignTitle;
    /**
     * Last preloader window created by setPreloader(true); setPreloader(false) dismisses this one,
     * so the calls must come in that order.
     */
    PopupWindow popup;
    /**
     * Network state last measured by SignIn.onPreExecute; a false value there cancels the task.
     */
    boolean nstatus;
    String button_label;
    Toolbox toolbox;
    /**
     * Kept so the anonymous click listener can pass this activity to SignIn.
     */
    Activity activity;
    /**
     * Mail read from the toolbox by LoginStatus; null means no one has signed in.
     */
    String user_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The toolbox is built before LoginStatus, which reads the stored mail through it.
        toolbox = new Toolbox(this,getBaseContext());
        // A stored mail skips the menu: StartApp launches MainActivity and finishes this activity,
        // though the rest of onCreate still runs.
        if (LoginStatus()) {
            StartApp();
        }
        activity = this;
        DisplayButtons = findViewById(R.id.display_menu);
        DisplayForms = findViewById(R.id.display_signinup);
        SignButton = findViewById(R.id.signin_submit);
        SignBack = findViewById(R.id.sign_in_back);
        ForgottenPasswd = findViewById(R.id.password_forgotten);
        SignTitle = findViewById(R.id.signin_title);


        // Skip opens the app without signing in or storing a mail.
        Button button_skip = findViewById(R.id.button_skip);
        button_skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartApp();
            }
        });


        Button button_login = findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FormLoginVisible(true);
            }
        });

        Button button_register = findViewById(R.id.button_register);
        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormSignupVisible(true);

            }
        });

        // Opens the password-reset page in ContentActivity, which receives the page through its
        // feed extra.
        ForgottenPasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(),ContentActivity.class);
                intent.putExtra("feed","http://www.runner-site.example/newpassword");
                startActivity(intent);
            }
        });

        // Reads the form fields at click time and hands them to SignIn as params[0] (mail) and
        // params[1] (password); the button does the same in login and signup mode.
        SignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tmail = findViewById(R.id.signin_mail);
                TextView tpass = findViewById(R.id.signin_password);
                String mail = tmail.getText().toString();
                String pass = tpass.getText().toString();

                new SignIn(getBaseContext(),activity).execute(mail, pass);
            }
        });

        // Back closes the form and restores the button menu; FormSignupVisible(false) and
        // FormLoginVisible(false) have the same effect.
        SignBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormSignupVisible(false);
            }
        });

    }

    /**
     * Returns true when the toolbox holds a value under user_mail, the key SignIn writes after a
     * successful sign-in.
     */
    protected boolean LoginStatus() {
        user_mail = toolbox.getDefaults("user_mail");
        Log.d("LoginActivity","Check Login "+this.user_mail);
        if(user_mail == null) return false;
        return true;
    }

    /**
     * finish() removes this screen from the back stack, so Back from MainActivity does not return
     * here.
     */
    protected void StartApp() {
        Intent intent = new Intent(getBaseContext(),MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Inner class, so it uses the activity's toolbox, strings, preloader and StartApp directly;
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread.
     */
    class SignIn extends AsyncTask<String, String, String> {
        private Context mContext;
        public Activity activity;
        public View view;
        private String umail;

        public SignIn(Context context, Activity act) {
            this.mContext = context;
            this.activity = act;
        }

        @Override
        protected void onPreExecute() {
            // The preloader is shown before the check; when offline it is shown and then
            // dismissed, and cancel(true) means onPostExecute is not called for this run.
            nstatus = isNetworkAvailable();
            setPreloader(true);
            if (!nstatus) {
                Toast.makeText(mContext, "connection lost", Toast.LENGTH_LONG).show();
                cancel(true);
                setPreloader(false);
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String urlString = getString(R.string.url_login);
            String response = "";
            Log.d("Try Login", "Backgroundparameter: " + params[0]);
            // Kept so onPostExecute stores the mail that was actually sent, not whatever the field
            // holds by then.
            umail = params[0];

            String data;
            try {
                // Both values are URL-encoded, so a mail or password containing & or = stays one
                // form field; for example a+b@x becomes a%2Bb%40x.
                data = String.format("user=%s&pass=%s",
                        URLEncoder.encode(params[0], "UTF-8"),
                        URLEncoder.encode(params[1], "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is a charset Java requires every platform to support, so this branch would
                // return the exception message as the result.
                return uee.getMessage();
            }

            try {
                // Create URL connection and set request parameters
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                // try-with-resources closes the output stream once the body is written, finishing
                // the request body before the response is read.
                try (OutputStream output = urlConnection.getOutputStream()) {
                    output.write(data.getBytes("UTF-8"));
                }

                // Read response
                urlConnection.getInputStream();

                // The getInputStream call above sends the request and throws for HTTP error
                // statuses, which the catch turns into an error result; the toolbox then reads the
                // body.
                response = toolbox.readInputStreamToString(urlConnection);
            } catch (Exception e) {
                // Any failure here (bad URL, I/O error, HTTP error status) returns the exception
                // message followed by a JSON body whose response is error and whose message is
                // networkproblem.
                response = e.getMessage() + " {\"data\":{\"response\":\"error\",\"message\":\"networkproblem\"}}";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Execute Result", "test:" + result);

            try
            {

                // Expects an object with a data object holding string fields response and message;
                // text that is not JSON or a missing field throws JSONException, which is only
                // logged, and the preloader is still dismissed below.
                JSONObject jObj = new JSONObject(result);
                JSONObject jdata = jObj.getJSONObject("data");
                String res = jdata.getString("response");
                String message = jdata.getString("message");

                Log.i("ArrayList Result", res);

                // Only the exact response success stores the mail and opens the app; anything else
                // leaves the form showing.
                if(res.equals("success")) {
                    toolbox.setDefaults("user_mail",umail);
                    StartApp();
                }
                // Each known message code shows its matching signup_e string and unknown codes
                // show nothing; these checks also run after a success.
                if(message.equals("e1"))
                    Toast.makeText(mContext, getString(R.string.signup_e1), Toast.LENGTH_LONG).show();

                if(message.equals("e2"))
                    Toast.makeText(mContext, getString(R.string.signup_e2), Toast.LENGTH_LONG).show();

                if(message.equals("e3"))
                    Toast.makeText(mContext, getString(R.string.signup_e3), Toast.LENGTH_LONG).show();

                if(message.equals("e4"))
                    Toast.makeText(mContext, getString(R.string.signup_e4), Toast.LENGTH_LONG).show();
                if(message.equals("e5"))
                    Toast.makeText(mContext, getString(R.string.signup_e5), Toast.LENGTH_LONG).show();

                if(message.equals("e6"))
                    Toast.makeText(mContext, getString(R.string.signup_e6), Toast.LENGTH_LONG).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after both the success and error paths, closing the popup opened in
            // onPreExecute.
            setPreloader(false);
        }


    }

    protected void FormButtonsVisible (boolean v) {
        if (v) DisplayButtons.setVisibility(View.VISIBLE);
        else  DisplayButtons.setVisibility(View.GONE);
    }


    /**
     * true hides the button menu, relabels the shared form for login and shows it; false restores
     * the menu and hides the form.
     */
    protected void FormLoginVisible (boolean v) {
        if (v) {
            FormButtonsVisible(false);
            SignButton.setText(getString(R.string.login));
            SignTitle.setText(getString(R.string.login_signin_title));
            DisplayForms.setVisibility(View.VISIBLE);
        } else {
            FormButtonsVisible(true);
            DisplayForms.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the same form as login, only with signup labels; its submit button still runs SignIn.
     */
    protected void FormSignupVisible (boolean v) {
        if (v) {
            FormButtonsVisible(false);
            SignButton.setText(getString(R.string.connect));
            SignTitle.setText(getString(R.string.login_signup_title));
            DisplayForms.setVisibility(View.VISIBLE);
        } else {
            FormButtonsVisible(true);
            DisplayForms.setVisibility(View.GONE);
        }
    }

    /**
     * A new layout is inflated on every call, even when only dismissing; the popup fills the
     * window and is centered in the window that holds DisplayForms.
     */
    public void setPreloader(Boolean on) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // inflate the custom popup layout
        View inflatedView = inflater.inflate(R.layout.preloader, null);
        if (on) {
            this.popup = new PopupWindow(inflatedView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.popup.showAtLocation(DisplayForms, Gravity.CENTER, 0, 0);
        } else {
            this.popup.dismiss();
        }
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // No active network gives null, which counts as offline just like a network that is
        // present but not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        Log.d("check connection", "status: " + networkInfo);

        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }

        return true;
    }
}
