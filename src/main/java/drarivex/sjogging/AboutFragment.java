/*
 * Shows an about screen whose three link buttons open external pages through ACTION_VIEW intents
 * and whose send button posts the text of a feedback field to a server. onCreateView reads the
 * stored user mail and a network flag once, and the inner SendFeedback task later reads both. The
 * task runs onPreExecute, doInBackground and onPostExecute in that order; the first and last call
 * setPreloader to show and dismiss a full-screen popup anchored on the scroll view. The trimmed
 * reply text from the server selects which toast is shown.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutFragment extends Fragment {
	/**
	 * Root view kept so click listeners can look up the feedback field after onCreateView has
	 * returned.
	 */
	View gview;
	ScrollView list;
	/**
	 * Assigned on each send click and read again in onPostExecute to clear the field after a
	 * successful send.
	 */
	EditText mfield;
	String user_mail;
	/**
	 * Sampled only once in onCreateView, so a connectivity change after the screen opens is not
	 * seen by later sends.
	 */
	boolean nstatus;
	/**
	 * Replaced on every setPreloader(true) call; setPreloader(false) dismisses whichever instance
	 * was created last.
	 */
	PopupWindow popup;
	
    public AboutFragment(){}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        gview = rootView;
        list = (ScrollView) rootView.findViewById(R.id.sview);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// When no mail has been stored, the fallback text "empty" becomes the value sent as the
		// user header.
		user_mail = settings.getString("user_mail", "empty");
		nstatus = ((MainActivity)getActivity()).isNetworkAvailable();
        
        Button button_fb = (Button) rootView.findViewById(R.id.about_button1);
        button_fb.setOnClickListener(new OnClickListener() {
        	   public void onClick(View v) {
        		   Uri uri = Uri.parse("https://www.facebook.com/example-page");
        		   startActivity(new Intent(Intent.ACTION_VIEW, uri));
        	   }
        	});
        Button button_web = (Button) rootView.findViewById(R.id.about_button2);
        button_web.setOnClickListener(new OnClickListener() {
        	   public void onClick(View v) {
        		   Uri uri = Uri.parse("http://www.app-homepage.example");
        		   startActivity(new Intent(Intent.ACTION_VIEW, uri));
        	   }
        	});
        Button button_google = (Button) rootView.findViewById(R.id.about_button3);
        button_google.setOnClickListener(new OnClickListener() {
        	   public void onClick(View v) {
        		   Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=drarivex.sjogging");
        		   startActivity(new Intent(Intent.ACTION_VIEW, uri));
        	   }
        	});
        Button button_send = (Button) rootView.findViewById(R.id.about_send);
        button_send.setOnClickListener(new OnClickListener() {
        	   public void onClick(View v) {
	       		   mfield = (EditText) gview.findViewById(R.id.edit_feedback);
	       		   String message = mfield.getText().toString();
	        	   // The activity is passed both as the toast context and as the activity field,
	        	   // and the root view as the view.
	        	   SendFeedback task = new SendFeedback(getActivity(),getActivity(),gview);
	        	   task.execute(new String[]{ message });
        	   }
        	});
        return rootView;
    }

	/**
	 * Inflates a fresh preloader layout on every call, including when hiding, but uses it only
	 * when on is true.
	 */
	public void setPreloader(Boolean on){
 		  LayoutInflater layoutInflater = 
  			  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		  View pop = layoutInflater.inflate(R.layout.preloader, null);
  		  
  		  if(on){
  			  popup = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, 
  				ViewGroup.LayoutParams.MATCH_PARENT);
  			  popup.showAtLocation(list, Gravity.CENTER, 0, 0);
  		  }else{
  			  popup.dismiss();
  		  }
  	}
	  // -------------------------------------------------------------------------------
	  // POST THE FEEDBACK MESSAGE TO THE SERVER
	  // ------------------------------------------------------------------------------
	  class SendFeedback extends AsyncTask<String, String, String> {
		  private Context mContext;
		  public SendFeedback(Context context,Activity a, View v) {
			  this.mContext = context;
			  activity=a;
			  view = v;
		  }
	
		  public Activity activity;
		  public View view;
	
		  @Override
		  protected void onPreExecute() {
			  setPreloader(true);
			  // When offline, a toast is shown and the popup just shown is dismissed again; the
			  // task is not cancelled, so doInBackground still runs.
			  if(!nstatus){
				  Toast.makeText(mContext, "connection lost",Toast.LENGTH_LONG).show();
				  setPreloader(false);
			  }
			  super.onPreExecute();
		  }
	
		  @Override
		  protected String doInBackground(String... params) {
			  try {
				  String url = "http://feedback-server.example/app/contact.php";
				  URL obj = new URL(url);
				  HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				  con.setRequestMethod("POST");
				  con.setRequestProperty("User-Agent", "Mozilla/5.0");
				  con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
				  // The message and user mail travel as request headers rather than in the body; a
				  // header holds no line break, so line breaks are sent as spaces.
				  con.setRequestProperty("message", params[0].replaceAll("[\\r\\n]+", " "));
				  con.setRequestProperty("user", user_mail);
			
				  // Send post request
				  con.setDoOutput(true);
				  // Opening and closing the output stream with nothing written sends the POST with
				  // an empty body.
				  DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				  wr.flush();
				  wr.close();
			
				  // Blocks until the server answers; for an error status getInputStream throws
				  // below, and control lands in the catch.
				  int responseCode = con.getResponseCode();
				  System.out.println("\nSending 'POST' request to URL : " + url);
				  System.out.println("Response Code : " + responseCode);
			
				  BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				  String inputLine;
				  StringBuffer response = new StringBuffer();
			
				  while ((inputLine = in.readLine()) != null) {
					  response.append(inputLine);
				  }
				  in.close();
			
				  //print result
				  System.out.println(response.toString());
				  // Lines are joined without separators and only trailing whitespace is stripped,
				  // so a reply of "success\n" becomes "success", which onPostExecute matches.
				  return  response.toString().replaceAll("\\s+$",""); //clean result
			
			  } catch (Exception e) {
				  // Any exception, an error status included, yields "error", which shows the error toast.
				  return  "error";
			  }
	    }
 
	  @Override
	  protected void onPostExecute(String result) {
		  super.onPostExecute(result);
		  Log.d("Execute Result","test:"+result);
		  setPreloader(false);
		  
		  // Only the exact replies "success", "error" and "notext" show a toast; any other text
		  // just hides the preloader. Success also empties the feedback field.
		  if(result.equals("success")){
			  Toast.makeText(mContext,getString(R.string.feedback_success),Toast.LENGTH_LONG).show();
			  mfield.setText("");
		  }
		  if(result.equals("error")){
			  Toast.makeText(mContext,getString(R.string.feedback_error),Toast.LENGTH_LONG).show();
		  }
		  if(result.equals("notext")){
			  Toast.makeText(mContext,getString(R.string.feedback_emptyform),Toast.LENGTH_LONG).show();
		  }
	  }
  }
}
