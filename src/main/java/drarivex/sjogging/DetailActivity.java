/*
 * Shows one saved workout, chosen by the "wid" intent extra. It loads the workout record and
 * computes the average speed, calories and the percentage reached of the distance, time and speed
 * targets held in string resources, then animates three progress bars up to those percentages.
 * onCreate does all loading and button wiring. onResume asks for the map, and onMapReady then runs
 * setUpMap, which places a marker at the workout's last tracked point and fits the camera. Opening
 * that marker's info window draws the route through setPolyline. Sharing posts on a background
 * thread and reports back to the UI thread through mFacebookHandler.
 */
package drarivex.sjogging;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;

import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

public class DetailActivity extends FragmentActivity implements OnMapReadyCallback {
	
	/**
	 * Workout id parsed from the "wid" extra; it keys the workout, tracking and config lookups and
	 * the delete.
	 */
	Integer wid = 0;
	/**
	 * Each Handler and counter pair drives one progress bar animation; the counter is the
	 * percentage shown so far and is reset to 0 once the bar reaches its target.
	 */
	Handler h1 = new Handler(); 
	int i1=0;
	Handler h2 = new Handler(); 
	int i2=0;
	Handler h3 = new Handler();
	int i3=0;
	workouts tempValues;
	/**
	 * Targets parsed from string resources in onCreate; they are the denominators of the three
	 * percentages.
	 */
	double target_km = 0;
	long target_h = 0; 
	double target_kmh = 0;
	/**
	 * Value of the workout's "id" config entry; when there is none it stays "0" and the share
	 * button is hidden.
	 */
	String webid = "0";
	
	/**
	 * Workout id read from the snippet of the marker whose info window was opened last;
	 * setPolyline loads the tracking for this id.
	 */
	int active_marker=0;
	
	private GoogleMap mMap;
	/**
	 * Route currently on the map, kept so setPolyline can remove it before drawing the next one.
	 */
	Polyline line;
	PolylineOptions pOptions;
    Marker markers;
    
    /**
     * Info window views are inflated once in setUpMap and refilled for each marker.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private TextView trackId;
    private ImageButton infoButton;
    private Google_InfoWindowTouch infoButtonListener;
       
	private FacebookConnector facebookConnector;
	// Facebook ID der App
	private static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	private static final String FACEBOOK_PERMISSION = "publish_actions";
		
	private String MSG = "i`am using trackrun.example for my workouts.";
	private static final String TAG = "FacebookSample";
	
	/**
	 * Created on the main thread, so runnables posted to it from the posting thread run on the UI
	 * thread, where the Toast must be shown.
	 */
	private final Handler mFacebookHandler = new Handler();

	/**
	 * Posted only after postHistoryOnWall returns without throwing.
	 */
	final Runnable mUpdateFacebookNotification = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getBaseContext(), "Facebook updated !",
					Toast.LENGTH_LONG).show();
			MSG = "i`am using trackrun.example for my workouts.";
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		
		Intent addIntent;		
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
			String value = extras.getString("wid");
			// The extra must be decimal text; parseInt throws on null or non-numeric values.
			wid = Integer.parseInt(value);
		}else{
			Toast.makeText(this, getString(R.string.signup_e6), Toast.LENGTH_SHORT).show();	
    		addIntent = new Intent(getBaseContext(), MainActivity.class);				
				startActivity(addIntent);
				finish();

		}
		
		Log.d("Workout open", "id: "+wid);
		
		// These resource strings must hold plain numbers; target_h must hold a whole number
		// because it is parsed as a long.
		target_km = Double.parseDouble(getString(R.string.detail_target_distance));
		target_h = Long.parseLong(getString(R.string.detail_target_time)); 
		target_kmh = Double.parseDouble(getString(R.string.detail_target_duration));
		
		db_workouts wkdb = new db_workouts(this);
		tempValues = wkdb.getWorkout(wid);
		Log.d("LoaderTest", "tempValues: "+tempValues);
		// No record for this id: close before any view is filled.
		if(tempValues == null){
			finish();
			wkdb.close();
			return;
		}
				
		wkdb.close();
		
		// facebook
		
		facebookConnector = new FacebookConnector(
				FACEBOOK_APPID, this, this,
				new String[] {
						FACEBOOK_PERMISSION });
		
										
		TextView title = (TextView) findViewById(R.id.workout_title);
		TextView distance = (TextView) findViewById(R.id.workout_distance);
		TextView time = (TextView) findViewById(R.id.workout_time);
		TextView sequences = (TextView) findViewById(R.id.workout_sequences);
		TextView steps = (TextView) findViewById(R.id.workout_steps);
		TextView speedaverage = (TextView) findViewById(R.id.workout_speedaverage);
		TextView calories = (TextView) findViewById(R.id.workout_calories);
		
		// load Strings
		String t_title = getString(R.string.workout_title);
		String t_dist = getString(R.string.workout_distance);
		String t_time = getString(R.string.workout_time);
		String t_sq = getString(R.string.workout_sequences);
		String t_steps = getString(R.string.workout_steps);
		String t_sav = getString(R.string.workout_speedaverage);
		String t_cal = getString(R.string.workout_calories);
		String disttype = getString(R.string.sys_dist_type);
		String speedtype = getString(R.string.sys_speed_type);
		
		// Grouping and two decimals, e.g. 1234.5 becomes "1,234.50" with locale-dependent
		// separators.
		DecimalFormat df = new DecimalFormat("###,##0.00");
				
		
		// calculate Speedaverage
		Double speedaverage_t = Double.parseDouble(tempValues.getDistance());
		// Seconds to hours, so the speed is distance per hour: 5.0 over 1800 s gives 0.5 h and
		// 10.00.
		Double speedaverage_h =  Double.parseDouble(tempValues.getSeconds().toString()) / 60  / 60;
		Double speedaveragev =  speedaverage_t / speedaverage_h;
		
		// calculate Calories 0.03 Kalorien pro Schritt
		Double kcal = 0.03 * tempValues.getSteps();
		
		// Minutes used for the time percentage pr2.
		Double minutes = Double.parseDouble(tempValues.getSeconds().toString()) / 60;
		
		title.setText(t_title+"\n"+tempValues.getDate());
		distance.setText(t_dist+"\n"+tempValues.getDistance()+disttype);
		sequences.setText(t_sq+"\n"+tempValues.getSequences());
		steps.setText(t_steps+"\n"+tempValues.getSteps());
		speedaverage.setText(t_sav+"\n"+df.format(speedaveragev)+speedtype);
		calories.setText(t_cal+"\n~"+df.format(kcal)+" Kcal");
		
		Toolbox toolbox = new Toolbox();
		
		String Timeformer = toolbox.TimeFormer(""+tempValues.getSeconds());
		
		Log.d("Timeformer", "Seconds: "+tempValues.getSeconds()+", Formatted:"+Timeformer);
		time.setText(t_time+"\n"+Timeformer);
		
		ConfigHandler checkmode = new ConfigHandler(this);
		
		// Config rows are looked up by name and workout id; "mode" set to "free" adds the free
		// icon to the title, and "id" holds the web id.
		Config mode = checkmode.getConfig("mode", ""+tempValues.getID());	
		Config widx = checkmode.getConfig("id", ""+tempValues.getID());	
		checkmode.close();
		
		if(mode != null){
			if(mode.getValue().equals("free"))
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_free_small, 0, 0, 0);	
		}
		
	    TextView btnShare = (TextView) findViewById(R.id.workout_list_share);
		
		if(widx != null ){
			webid = widx.getValue();
		}else{
			btnShare.setVisibility(View.INVISIBLE);
		}
		
		Log.d("Check Config", "WebId:"+webid);
			
		Resources res = getResources();
		// The recommendation text shows the three target values.
		String text = String.format(res.getString(R.string.recommendation), ""+target_km,""+target_h, ""+target_kmh);
		TextView impt = (TextView) findViewById(R.id.recommendation);
		impt.setText(text);
				
		TextView btnDel = (TextView) findViewById(R.id.workout_list_del);
	    btnDel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	
	        	// Deletes the workout, then its tracking, then its config entries, and returns to
	        	// MainActivity with "loadfragment" set to "3".
	        	db_workouts db = new db_workouts(getBaseContext());
	        	db.deleteWorkout(new workouts(wid));
	        	db.close();
	        	db_tracking tdb = new db_tracking(getBaseContext());
	        	tdb.deleteTracking(wid);
	        	tdb.close();
	        	ConfigHandler deldb = new ConfigHandler(getBaseContext());
	        	deldb.deleteWorkoutConfig(""+wid);
	        	deldb.close();
	        	Log.d("Menu", "Del "+wid);
	        	Intent i = new Intent(getBaseContext(), MainActivity.class);
    			i.putExtra("loadfragment", "3");
				startActivity(i);
				finish();
	        	
	        	
	        }		         
		       
	    });
	    
	    TextView btnCancel = (TextView) findViewById(R.id.workout_list_cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	finish();
	        }		         
		       
	    });
	    
	    TextView btnloc = (TextView) findViewById(R.id.workout_list_place);
	    db_tracking checktrack = new db_tracking(getBaseContext());
	    tracking loadTrack = checktrack.getTracking(wid);
	    checktrack.close();
	    
	    // With no tracking record the place button is removed from the layout; its listener is
	    // still attached.
	    if(loadTrack == null){
	    	btnloc.setVisibility(View.GONE);
	    }
	    
	    btnloc.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	Log.d("Menu", "Click loc");
	        	String item = ""+wid;
	        	Intent myIntent = new Intent(getBaseContext(), GMapActivity.class);
	        	myIntent.putExtra("workoutid",item);
	        	startActivity(myIntent);
	        }		         
		       
	    });
	    
	    btnShare.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// The session is checked here for the hint Toast and checked again inside
	        	// postMessage.
	        	if(facebookConnector.getFacebook().isSessionValid()){
    				postMessage();
	        	}else{
	    	    	   Toast.makeText(getBaseContext(), getString(R.string.facebook_description), Toast.LENGTH_LONG).show();		    	    	   
	        	}
	        	
	        }		         
		       
	    });
	    
	    
	    // Percent of the distance target, capped at 100: target 5 and distance 3.2 give 64.
	    // Math.round returns a long, which goes through a String to become an int.
	    int pr1_calc = Integer.parseInt( Math.round(100/target_km * Double.parseDouble(tempValues.getDistance()))+"");
	    if(pr1_calc > 100) pr1_calc =100;
	    final int pr1 = pr1_calc;
	    Log.d("Calculate", "Pr1 Distance:"+pr1+"%");
	    		
	    final ProgressBar bar1 = (ProgressBar) findViewById(R.id.progressBar1);
	    final TextView display1=(TextView) findViewById(R.id.display_pr1);
	   
	    // Animates the progress bar one percent per step until the target value is reached
	    final Runnable handle1 = new Runnable() { 
		    public void run() { 
		    	// start + millis equals the current uptime, so postAtTime reposts the runnable to
		    	// run at once. Each pass adds one percent, so the pace is set by the message
		    	// queue, not by a fixed delay.
		    	long mStartTime = System.currentTimeMillis();
		    	long start = mStartTime;
		    	long millis = SystemClock.uptimeMillis() - start; 
			    	
				if(i1 < pr1){ 
					
					bar1.incrementProgressBy(1); 
					i1++;
					display1.setText(""+i1+"%");
					
					h1.postAtTime(this, start + millis);
					
				} 
				else{ 					
					// The counter is reset to 0 and pending posts are removed, so a later post
					// starts the count again from 0.
					i1 = 0;
					h1.removeCallbacks(this); 				
					
				}
			
								 
		    } 
		
		}; 
		 
		// Percent of the time target: 45 minutes against a target of 60 gives 75. The division is
		// done in double because minutes is a Double.
		int pr2_calc = Integer.parseInt(Math.round(100 * minutes / target_h)+"");
		
		Log.d("Calculate", "Detail Percent: "+100+"%");
		Log.d("Calculate", "Detail Target: "+target_h);
		Log.d("Calculate", "Detail Used: "+minutes);
		Log.d("Calculate", "Detail 100 / "+target_h+" * "+minutes+": "+((100/target_h)*minutes));
		Log.d("Calculate", "Detail "+minutes+" * 100 / "+target_h+": "+(100*minutes/target_h));
        
	    
	    if(pr2_calc > 100) pr2_calc =100;
	    final int pr2 = pr2_calc;
	    
	    Log.d("Calculate", "Pr2 Time:"+pr2+"%");
	    
	    final ProgressBar bar2 = (ProgressBar) findViewById(R.id.progressBar2);
	    final TextView display2=(TextView) findViewById(R.id.display_pr2);
	   	    
	    final Runnable handle2 = new Runnable() { 
		    public void run() { 		    	 
		    	long mStartTime = System.currentTimeMillis();
		    	long start = mStartTime;
		    	long millis = SystemClock.uptimeMillis() - start; 
		    	    
			if(i2 < pr2){ 
								
				bar2.incrementProgressBy(1); 
				i2++;
				display2.setText(""+i2+"%");
									
				h2.postAtTime(this, start + millis);
			} 
			else{ 		
				i2 = 0;
				h2.removeCallbacks(this); 				
				
			}
					
								 
		    } 
		
		}; 
	    
		    
	    // Share of the average speed target reached, capped at 100. It inherits any NaN or
	    // Infinity from speedaveragev: Math.round maps NaN to 0, and the cap turns Infinity
	    // (a distance in zero seconds) into 100 before it is parsed.
	    int pr3_calc = Integer.parseInt(Math.min(100, Math.round(100/target_kmh * speedaveragev))+"");
	    if(pr3_calc > 100) pr3_calc =100;
	    final int pr3 = pr3_calc;
	    
	    Log.d("Calculate", "Pr3 Avg:"+pr3+"%");
	    
	    final ProgressBar bar3 = (ProgressBar) findViewById(R.id.progressBar3);
	    final TextView display3=(TextView) findViewById(R.id.display_pr3);
	    
	    final Runnable handle3 = new Runnable() { 
		    public void run() { 
		    	long mStartTime = System.currentTimeMillis();
		    	long start = mStartTime;
		    	long millis = SystemClock.uptimeMillis() - start; 
		    	  
			if(i3 < pr3){ 
		
				bar3.incrementProgressBy(1); 
				i3++;
				display3.setText(""+i3+"%");
				
				h3.postAtTime(this, start + millis);
			} 
			else{ 			
				i3 = 0;
				h3.removeCallbacks(this); 				
				
			}
							 
		    } 
		
		}; 
	   
		// incrementProgressBy adds to the current value, so each bar starts from 0 before its
		// animation is posted.
		bar1.setProgress(0);
        h1.post(handle1);
		
        bar2.setProgress(0);
        h2.post(handle2);
        
        bar3.setProgress(0);
        h3.post(handle3);
        
        	        
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The map is requested on each resume until onMapReady has stored it.
	    setUpMapIfNeeded();
	}
	
		
	/**
	 * A map is requested only while mMap is null; setUpMap runs once it arrives in onMapReady.
	 */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
	        // getMapAsync answers later through onMapReady on this activity.
	        SupportMapFragment xMap = ((SupportMapFragment) getSupportFragmentManager()
	        .findFragmentById(R.id.mapx));
		
		// Try to obtain the map from the SupportMapFragment.
        xMap.getMapAsync(this);
		
	    }
		
	}
	
	@Override
    public void onMapReady(GoogleMap map) {
		mMap = map;
		setUpMap();
	}
	
	private void setUpMap() {
		
		// 59 dp converted to pixels is the vertical offset MapWrapperLayout uses for the marker
		// and info window.
		final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.maplayout);
	    // MapWrapperLayout initialization
	    // 39 - default marker height
	    // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge 
		
		mapWrapperLayout.init(mMap, getPixelsFromDp(this, 39 + 20));
		
		
		this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.google_infowindow, null);
        this.infoTitle = (TextView)infoWindow.findViewById(R.id.title);
        this.infoSnippet = (TextView)infoWindow.findViewById(R.id.snippet);
        this.trackId = (TextView)infoWindow.findViewById(R.id.trackid);
        this.infoButton = (ImageButton)infoWindow.findViewById(R.id.button);
        		
		// disable actions on Google Map of Details context
		mMap.getUiSettings().setAllGesturesEnabled(false);
		
		// Empty click listener: taps on the map do nothing.
		GoogleMap.OnMapClickListener clk = new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
			}
			
		};
		
		mMap.setOnMapClickListener(clk);
		// The info window button recenters the camera on the marker at zoom 7.
		this.infoButtonListener = new Google_InfoWindowTouch(infoButton) {
	        @Override
	        protected void onClickConfirmed(View v, Marker marker) {
	        	
	            // Here we can perform some action triggered after clicking the button
	            CameraPosition cameraPosition = new CameraPosition.Builder()
	            .target(marker.getPosition())      // Sets the center of the map to the marker
	            .zoom(7)                   // Sets the zoom
	            .build();                   // Creates a CameraPosition from the builder
	            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

	        }
	    };
	    this.infoButton.setOnTouchListener(infoButtonListener);
		
	    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	        @Override
	        public View getInfoWindow(Marker marker) {
	            // Returning null keeps the default window frame and fills it from getInfoContents.
	            return null;
	        }
	 
	        @Override
	        public View getInfoContents(Marker marker) {
	            // Setting up the infoWindow with current's marker info
	        	String[] spt = marker.getSnippet().split("#");
	        	
	        	infoTitle.setText(marker.getTitle());
	        	infoSnippet.setText(spt[1]);
	        	trackId.setText(spt[0]);
	        	infoButtonListener.setMarker(marker);
	        	// Must be set before setPolyline, which loads the tracking for active_marker.
	        	active_marker = Integer.parseInt(spt[0]);
	        	
	        	// The route is reloaded and redrawn each time the info window content is built.
	        	setPolyline();
	        	       	
	        	// We must call this to set the current marker and infoWindow references
	            // to the MapWrapperLayout
	            mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
	            return infoWindow;
	        }
	    });
	   
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		db_tracking tdb = new db_tracking(getBaseContext());
		tracking tdata = tdb.getTracking(tempValues.getID());
		tdb.close();
		
		if(tdata != null){
			int id = tempValues.getID();
	    	String time = tempValues.getSeconds().toString();
	    	String dist = tempValues.getDistance().toString();
	    	String workout_koords = tdata.getCoords();
			
	    	// Coordinates are "lat,lng" points joined by "/", and the marker goes on the last
	    	// point: "52.1,13.4/52.2,13.5" puts it at 52.2, 13.5.
	    	String[] kosplit1 = workout_koords.split("/");	    	
			String[] kosplit = kosplit1[kosplit1.length-1].split(",");	    	
	    	
	    	// secs holds minutes, shown in the snippet with two decimals.
	    	double secs =  Double.parseDouble(time) / 60;
	    	DecimalFormat df = new DecimalFormat("###,##0.00");
	    	
	    	String disttype = getString(R.string.sys_dist_type);
			String t_title = getString(R.string.workout_title);
	    	
	    	 markers = mMap.addMarker(new MarkerOptions()
	         .position(new LatLng(Double.parseDouble(kosplit[0]),Double.parseDouble(kosplit[1])))
	   	     .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
	         .snippet(id+"#"+df.format(secs)+" min.")
	         .title(tempValues.getDate()+"\n"+dist+" "+disttype));
	    	  
	    	 
	    	 
	    	// The bounds contain only the marker point.
	    	builder.include(new LatLng(Double.parseDouble(kosplit[0]),Double.parseDouble(kosplit[1])));
	    	
	    	Log.d("Koordstest", ":"+kosplit[0]+" / "+kosplit[1]);
		}
		
		
	    // LatLngBounds.Builder.build needs at least one included point; a point is added only when
	    // tracking data exists.
	    final LatLngBounds bounds = builder.build();
	    
	    // One-shot listener: the first camera change fits the bounds with 50 px padding, when the
	    // map view has a size; it then unregisters, so later camera moves keep their position.
	    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

	        @Override
	        public void onCameraChange(CameraPosition arg0) {
	            // Move camera.
	        	mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50)); 
	            // Remove listener to prevent position reset on camera move.
	        	mMap.setOnCameraChangeListener(null);
	        }
	    });
	}
	
	
	/**
	 * Rounds to the nearest pixel: 59 dp at density 1.5 gives 88.5 + 0.5, which truncates to 89.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
	
	
	/**
	 * Removes the previous route, then adds every "lat,lng" point of the active marker's tracking
	 * as one green, 10 px wide geodesic line.
	 */
	public void setPolyline(){
		if(line != null){
			line.remove();
		}
		
	    db_tracking tdb = new db_tracking(getBaseContext());
		tracking Track = tdb.getTracking(active_marker);
		
		pOptions = new PolylineOptions().width(10).color(Color.GREEN).geodesic(true);
		
		// Track is null when no tracking row exists for active_marker, and getCoords then throws.
		String[] splitlines = Track.getCoords().split("/");
		
		for(int sl =0; sl< splitlines.length; sl++){
			Log.d("Koors split2", ": "+splitlines[sl]);
			String[] slcoords = splitlines[sl].split(",");
			pOptions.add(new LatLng(Double.parseDouble(slcoords[0]),Double.parseDouble(slcoords[1])));
		}
		
		tdb.close();
		
		line = mMap.addPolyline(pOptions);
		
}
	
	/**
	 * Shows a generic error Toast and closes the activity.
	 */
	public void errorClose(){
		Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
		finish();
	}
	
	
	//////////// facebook
	
	public void postMessage() {
		// Posting starts only with a valid session.
		if (facebookConnector.getFacebook().isSessionValid()) {			
			postMessageInThread();		
		}		
	}
	
	private void postMessageInThread() {
		// The network post runs off the UI thread; a failure is only logged, and no Toast is
		// shown.
		Thread t = new Thread() {
			public void run() {
				try {
					facebookConnector.postHistoryOnWall(wid);
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "Error sending msg", ex);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Returns MSG, which mUpdateFacebookNotification resets after each successful post.
	 */
	private String getFacebookMsg() {
		return MSG;
	}


}
