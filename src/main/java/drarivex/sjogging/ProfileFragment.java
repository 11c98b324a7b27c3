/*
 * Shows and edits the user's profile and training targets. onCreateView fills the fields from
 * locally stored config entries, wires three switches that show, hide and clear each target field,
 * and sets up the Facebook connect/disconnect button. Pressing save starts a SaveConfig task. It
 * copies the field texts on the UI thread and posts them as a form to the configured URL when a
 * user mail is stored. It then writes every value to the local config store whatever the server
 * replied. setPreloader shows and hides a full-screen overlay around that task. A one-off
 * background thread reveals the heart-rate layout if the sensor reports active after one second.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import drarivex.sjogging.classes.HRSensor;
import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;

public class ProfileFragment extends Fragment {

	/**
	 * Holds either "loggedin" or "loggedout" and is set only by updateLoginStatus. The Facebook
	 * button's click handler branches on it, so updateLoginStatus must run before that button can
	 * be clicked.
	 */
	String fbstatus;
	String get_name;
    String get_email;
    String get_id;
    String get_gender;
    String get_birthday;
    String get_locale;
    Button button_fb;
    String get_location;
    private FacebookConnector facebookConnector;
    private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
    private static final String FACEBOOK_PERMISSION = "publish_actions";
    
    Toolbox toolbox;
	String user_mail;
	ScrollView list;
	/**
	 * Network availability read once in onCreateView. SaveConfig checks this snapshot, not the
	 * live connection state.
	 */
	boolean nstatus;
	View gview;
	/**
	 * The preloader overlay currently shown, or null. setPreloader dismisses it before replacing
	 * or clearing it, so at most one overlay is visible.
	 */
	PopupWindow popup = null;
	
	/**
	 * Public so the inner SaveConfig task can read the values the user entered.
	 */
	public TextView field_nick;
	public TextView field_age;
	public TextView field_size;
	public Spinner field_gender;
	public TextView target_distance;
	public TextView target_time;
	public TextView target_ckal;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        
        gview = rootView;
        toolbox = new Toolbox(getActivity(),getActivity());
        facebookConnector = new FacebookConnector(FACEBOOK_APPID, getActivity(),getActivity(), new String[] {FACEBOOK_PERMISSION});
        button_fb = (Button) rootView.findViewById(R.id.facebook_connect);
        list = (ScrollView) rootView.findViewById(R.id.sview);    
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        user_mail = toolbox.getDefaults("user_mail");
        nstatus = ((MainActivity) getActivity()).isNetworkAvailable();
	    
	    field_nick = (TextView) rootView.findViewById(R.id.edit_nick);
	    field_age = (TextView) rootView.findViewById(R.id.edit_age);
	    field_size = (TextView) rootView.findViewById(R.id.edit_size);    
	    field_gender = (Spinner) rootView.findViewById(R.id.edit_gender); 
	    target_distance = (TextView) rootView.findViewById(R.id.edit_target_distance);
	    target_time = (TextView) rootView.findViewById(R.id.edit_target_time);
	    target_ckal = (TextView) rootView.findViewById(R.id.edit_target_ckal);    

	    // Each key is read with the same second argument "0". A null result leaves that field at
	    // its layout default.
	    ConfigHandler default_values = new ConfigHandler(getActivity());
	    Config cd0 = default_values.getConfig("nick", "0");
	    Config cd1 = default_values.getConfig("age", "0");
	    Config cd2 = default_values.getConfig("size", "0");
	    Config cd3 = default_values.getConfig("gender", "0");
	    Config cd4 = default_values.getConfig("tg_dist", "0");
	    Config cd5 = default_values.getConfig("tg_time", "0");
	    Config cd6 = default_values.getConfig("tg_ckal", "0");
		if(cd0 != null) {	    
	    field_nick.setText(cd0.getValue());
	    Log.d ("Load Config", ": " + cd0.getValue());
		}
	    
		if(cd1 != null) {
	    field_age.setText(cd1.getValue());
	    Log.d ("Load Config", ": " + cd1.getValue());
		}
	    
		if(cd2 != null) {
	    field_size.setText(cd2.getValue());
	    Log.d ("Load Config", ": " + cd2.getValue());
		}
	    
	    if(cd3 != null) {
	    // Either of two labels per gender maps to spinner position 0 or 1. Any other stored value
	    // leaves the spinner's selection unchanged.
	    if(cd3.getValue().equals("Female") || cd3.getValue().equals("Weiblein")) { field_gender.setSelection(0); }
	    if(cd3.getValue().equals("Male") || cd3.getValue().equals("Männlein")) { field_gender.setSelection(1); }
	    Log.d ("Load Config", ": " + cd3.getValue());
	    }
	    
	    if(cd4 != null) {
	    target_distance.setText(cd4.getValue());
	    Log.d ("Load Config", ": " + cd4.getValue());
	    }
	    
	    if(cd5 != null) {
	    target_time.setText(cd5.getValue());
	    Log.d ("Load Config", ": " + cd5.getValue());
	    }
	    
	    if(cd6 != null) {
	    target_ckal.setText(cd6.getValue());
	    Log.d ("Load Config", ": " + cd6.getValue());
	    }
	    
	    default_values.close();
	    
	    // Runs before the Facebook button gets its listener below, so fbstatus is already set by
	    // the time the button can be clicked.
	    updateLoginStatus();
	    
	    Switch SwDist = (Switch) rootView.findViewById(R.id.switch_target_distance);
	    // A stored non-empty target turns its switch on and shows the field. setChecked runs
	    // before the listener is attached, so this restore does not fire it.
	    if(cd4 != null) {
		    if(!cd4.getValue().equals("")) {
		    SwDist.setChecked(true);
		    target_distance.setVisibility(View.VISIBLE);
		    }
	    }
	    SwDist.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
	    {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked)
	        {
	            if(isChecked)
	            {
	            	target_distance.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	// Unchecking also clears the text, so a disabled target is saved as "". On the
	            	// next load that empty value leaves the switch off.
	            	target_distance.setVisibility(View.GONE);
	            	target_distance.setText("");
	            }
	        }
	    }); 
	    Switch SwTime = (Switch) rootView.findViewById(R.id.switch_target_time);
	    if(cd5 != null) {
		    if(!cd5.getValue().equals("")) {
		    SwTime.setChecked(true);
		    target_time.setVisibility(View.VISIBLE);
		    }
	    }
	    SwTime.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
	    {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked)
	        {
	            if(isChecked)
	            {
	            	target_time.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	target_time.setVisibility(View.GONE);
	            	target_time.setText("");
	            }
	        }
	    });	    
	    Switch SwCkal = (Switch) rootView.findViewById(R.id.switch_target_ckal);
	    if(cd6 != null) {
		    if(!cd6.getValue().equals("")) {
		    SwCkal.setChecked(true);
		    target_ckal.setVisibility(View.VISIBLE);
		    }
	    }
	    SwCkal.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
	    {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked)
	        {
	            if(isChecked)
	            {
	            	target_ckal.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	target_ckal.setVisibility(View.GONE);
	            	target_ckal.setText("");
	            }
	        }
	    });	    
	    
		Button button_save = (Button) rootView.findViewById(R.id.edit_save);
		button_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new task is built on every click, because an AsyncTask can run only once. Its
				// constructor reads the field values here on the UI thread.
				SaveConfig save = new SaveConfig(getActivity(),getActivity(),gview);
				save.execute();					
			}
		});
		
	    button_fb.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
          	// When logged out, this registers a listener so a successful login refreshes the
          	// button, then starts login. When logged in, it removes the stored token and expiry
          	// from the "facebook-session" preferences and asks MainActivity to display view 21.
          	if(fbstatus.equals("loggedout")) {
                SessionListener mSessionListener = new SessionListener();
                SessionEvents.addAuthListener(mSessionListener);
                facebookConnector.login();
          	} else { 	
          		SharedPreferences settings = getActivity().getSharedPreferences("facebook-session",Context.MODE_PRIVATE);
					settings.edit().remove("access_token").commit();      	  
					settings.edit().remove("expires_date").commit();
					((MainActivity) getActivity()).displayView(21);  
          	}
	        }
	    });
		
		final HRSensor hrs = new HRSensor(getActivity(), getActivity(), rootView.findViewById(R.id.profile_hr_scale));		
		final LinearLayout SensorInactive = (LinearLayout) rootView.findViewById(R.id.layout_hrsensor_inactive);
		final LinearLayout SensorActive = (LinearLayout) rootView.findViewById(R.id.layout_hrsensor_active);
		final Activity host = getActivity(); // kept, as getActivity() is null once the screen is left

		// Waits one second off the UI thread, then checks the sensor status once on the UI thread.
		// If the sensor is inactive at that moment, the inactive layout stays and nothing checks
		// again.
		Thread SensorStatus_Thread = new Thread(new Runnable() {

            public void run() {
            	try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	host.runOnUiThread(new Runnable() {
                    public void run() { 
                    	if(hrs.getHRStatus()) {
                    		SensorInactive.setVisibility(LinearLayout.GONE);
                    		SensorActive.setVisibility(LinearLayout.VISIBLE);
                    	}
                   }
                   });
            	}});
		SensorStatus_Thread.start();
	    
        return rootView;
    }

	public void updateLoginStatus() {
        // Asks the connector for the session on every call, so the result reflects a login
        // completed after onCreateView.
        Boolean st = facebookConnector.getFacebook().isSessionValid();
    	if(st == true) {
    	button_fb.setText("disconnect");
		fbstatus = "loggedin"; 	
    	} else {
    	button_fb.setText("connect");
		fbstatus = "loggedout"; 
    	}
    }
    

	/**
	 * Inflates a new preloader view on every call, even when hiding. With on true, any previous
	 * popup is dismissed first, so repeated calls never stack overlays.
	 */
	public void setPreloader(Boolean on) {
		LayoutInflater inflater = (LayoutInflater) list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = inflater.inflate(R.layout.preloader, null);
		if(on) {
			if(popup!=null) {
				popup.dismiss();
			}
			popup = new PopupWindow(pop,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			popup.showAtLocation(list, Gravity.CENTER, 0, 0);
		} else {
			if(popup!=null) {
				popup.dismiss();
			}
			popup = null;
		}
	}
 
/**
 * Registered on each login click. On success it refreshes the button text and fbstatus; failures
 * leave both as they were.
 */
class SessionListener implements SessionEvents.AuthListener {
 
    public void onAuthSucceed() {
        updateLoginStatus();
    }
 
    public void onAuthFail(String error) {
    }
}

/**
 * An inner, non-static class, so it can read the fragment's fields, user_mail, nstatus and
 * toolbox, and can call setPreloader and getString.
 */
class SaveConfig extends AsyncTask<String, String, String> {
		public Activity activity;
		public View view;
		private Context mContext;
		private String value_nick;
		private String value_age;
		private String value_size;
		private String value_gender;
		private String value_tg_dist;
		private String value_tg_time;
		private String value_tg_ckal;
		
		/**
		 * Copies every field value at construction, so edits made while the task runs are not sent
		 * or saved.
		 */
		public SaveConfig(Context context,Activity a,View v) {
			mContext = context;
			activity = a;
			view = v;
			value_nick = field_nick.getText().toString();
			value_age = field_age.getText().toString();
			value_size = field_size.getText().toString();
			value_gender = field_gender.getSelectedItem().toString();
			value_tg_dist = target_distance.getText().toString();
			value_tg_time = target_time.getText().toString();
			value_tg_ckal = target_ckal.getText().toString();
		}
		
		@Override
	    protected void onPreExecute() {
			setPreloader(true);
			// When the network was unavailable at view creation, the overlay is shown, hidden at
			// once, and a toast appears. The task still goes on to doInBackground and
			// onPostExecute.
			if(nstatus==false) {
	    	    Toast.makeText(mContext, "connection lost", Toast.LENGTH_LONG).show();
	    	    setPreloader(false);
	    	    }
	        super.onPreExecute();
	    }
		
		protected String doInBackground(String... params) {
		Log.d ("SaveInput", "age:"+ value_age +" size:"+ value_size +" gender:"+ value_gender +" user:"+ user_mail);
		String finalresult = "";
		// No stored account (null, or the literal "empty") means nothing is sent, and onPostExecute
		// still gets "nouser" and still saves every value locally.
		if (user_mail == null || user_mail.equals("empty")) { return ("nouser");	
		} else {
		String url_config = getString(R.string.url_config);

		String query;
        try {
            // Each value is URL-encoded as UTF-8, so a nick "a b&c" is sent as nick=a+b%26c.
            // Without this, a '&' or '=' inside a value would split the form fields.
            query = String.format("nick=%s&age=%s&size=%s&gender=%s&user=%s&tg_dist=%s&tg_time=%s&tg_ckal=%s",
            		URLEncoder.encode(value_nick, "UTF-8"),
            		URLEncoder.encode(value_age, "UTF-8"),
            		URLEncoder.encode(value_size, "UTF-8"),
            		URLEncoder.encode(value_gender, "UTF-8"),
            		URLEncoder.encode(user_mail, "UTF-8"),
            		URLEncoder.encode(value_tg_dist, "UTF-8"),
            		URLEncoder.encode(value_tg_time, "UTF-8"),
            		URLEncoder.encode(value_tg_ckal, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {return uee.getMessage();}
        
		try {
        	URL url = new URL(url_config);
        	HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        	
        	connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream output = connection.getOutputStream()) {
			    output.write(query.getBytes("UTF-8"));
			}
            
            // Opening the input stream sends the request and waits for the response. The body is
            // then read through toolbox.
            connection.getInputStream();
            finalresult = toolbox.readInputStreamToString(connection);
            
        } catch (Exception e) {
        	// Any failure, including an error status that makes getInputStream throw, is turned
        	// into a string ending in an error JSON payload. It is only logged, and the local save
        	// still happens.
        	finalresult = e.getMessage() +" {\"data\":{\"response\":\"error\",\"message\":\"networkproblem\"}}";
        }
		
		}
		return (finalresult);	
		}
		/**
		 * Runs on the UI thread whatever doInBackground returned. The result is only logged, and
		 * all seven values overwrite the local config keys that onCreateView reads.
		 */
		protected void onPostExecute(String test) {
			super.onPostExecute(test);
			Log.d ("Execute Result", "test:"+ test);			
			
	    	ConfigHandler savelocal = new ConfigHandler(mContext);
			savelocal.setGlobalConfig(new Config("nick", value_nick,0));
			savelocal.setGlobalConfig(new Config("age", value_age,0));
			savelocal.setGlobalConfig(new Config("size", value_size,0));
			savelocal.setGlobalConfig(new Config("gender", value_gender,0));
			savelocal.setGlobalConfig(new Config("tg_dist", value_tg_dist,0));
			savelocal.setGlobalConfig(new Config("tg_time", value_tg_time,0));
			savelocal.setGlobalConfig(new Config("tg_ckal", value_tg_ckal,0));		
			savelocal.close();
			
		// Hides the overlay shown in onPreExecute.
		setPreloader(false);
		// Returns home only while the screen is still shown; a user who left it stays where they went.
		if (getActivity() != null) ((MainActivity) getActivity()).displayView(1);
		}
	}
}
