/*
 * Runs one jogging workout screen. Location fixes add to the distance, build a path string and
 * switch between walk and run legs. A one-second handler drives the stopwatch and the halftime
 * alert, the accelerometer adds step counts, and a Bluetooth LE scan reads heart rate from
 * advertising records into a smoothed value, a history list and a plot. The Go button works only
 * after the first fix: one press starts the timer, and a later press (with the lock toggle
 * checked) ends the workout and either stores it in the workout, tracking and config tables or
 * discards it. Shared fields such as start_counter, distance_total and history link these
 * callbacks, and ending, a double back press or a refused permission all go through jogging_reset
 * and back to MainActivity.
 */
package drarivex.sjogging;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

public class SJoggingActivity extends Activity implements SensorEventListener, LocationListener, View.OnTouchListener {
	
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int RequestLocationId = 0;
	    
    /**
     * Number of location fixes received; while zero the Go button does nothing, and the next fix
     * resets the previous point so no distance is measured from the zero coordinates.
     */
    int noOfFixes = 0;
    /**
     * Coordinates of the previous fix; each new fix measures its segment from here and appends
     * this point to polycoords.
     */
    double last_lon = 0;
    double last_lat = 0;
    
    LocationManager lm;
    
    /**
     * Becomes 1 once the halftime alert has fired, so the one-second timer announces it only once
     * per workout.
     */
    int alert_status = 0;
    /**
     * Run mode from the RUN_MODE extra; "sequences" turns on walk/run switching in
     * onLocationChanged, and "free" only changes the status label.
     */
    String mode = "none";
    
    /**
     * Distance of the whole workout in km, or miles when the sys_dist_type resource says miles; it
     * grows only while start_counter is 1.
     */
    double distance_total = 0;
    /**
     * Distance in the current walk or run leg, reset to zero at each sequence change.
     */
    double distance_total2 = 0;
    
    /**
     * 1 while the workout timer runs, 0 otherwise; it gates the stopwatch tick, distance
     * accumulation and the heart-rate history.
     */
    int start_counter = 0;
    
    public  NotificationManager notMan;
    
    // Step Counter
    private SensorManager sensorManager;
    /**
     * Time of the last counted step peak, used for the 200 ms debounce in getAccelerometer.
     */
    private long lastUpdate;
    
    // Rounds Array and coordinates
    int roundx = 0;
    int updatetimer = 0;
    /**
     * Steps counted so far, two per detected acceleration peak; stored with the saved workout.
     */
    int stepscounted = 0;
    /**
     * Becomes "on" only when the STEP_COUNTER extra is "on"; onSensorChanged ignores readings
     * otherwise.
     */
    String stepcounter = "off";
    ArrayList<Object> roundsArray = new ArrayList<Object>();
    String stockArr = "";
    /**
     * When 1, the next fix replaces the previous point before measuring, and the flag is cleared.
     */
    int resumeRound = 0;
    /**
     * Path as "lat,lon/" pairs, one for each fix, holding that fix's previous point; at save time
     * the last point is appended without a trailing slash.
     */
    String polycoords = "";
    
    	// Alert tones
    	ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

    	// Sequence handling 
    int sequence_status = 0;
    /**
     * Leg lengths for sequence mode: dist_status1 ends a walking leg and dist_status2 ends a
     * running leg, in the same unit as distance_total; the KM_WALK and KM_RUN extras replace these
     * defaults on every fix.
     */
    double dist_status2 = 0.18;
    double dist_status1 = 0.12;
    /**
     * Id shared by notifie and the cancels in onResume and onDestroy, so at most one workout
     * notification exists.
     */
    private final int ID_NOT2 = 1;
        
    // Timer
    Handler h = new Handler();
    // Pause Handler
    Handler pause_handler = new Handler();
    
    // Time
    double start_time = 0;
    /**
     * Seconds in the current sequence leg, counted by the timer and reset to zero at each leg
     * change.
     */
    double tmp_time = 0;
    
    // Counter
    long go_time = 0;
    /**
     * go_time above holds the millis of the first start and is kept on later presses; xtimer grows
     * by 10 on each running tick.
     */
    long xtimer = 0;
    
    /**
     * Alert kind and threshold, read from the ALERT_TYPE and ALERT_DIST extras and used by
     * check_halftime_alert.
     */
    String alert_type;
    double alert_value;    
    
    // check the health
    	// location button indicator
    	int gps_available = 0;
    	/**
    	 * Both flags are set together by onStatusChanged from the provider status.
    	 */
    	int service_available = 0;
    	/**
    	 * Set to 1 as soon as stopping begins, so later Go presses never restart the timer.
    	 */
    	int exitapp = 0;
    
    /**
     * This field has the same name as its type, so Toolbox.Speak in expressions calls this
     * instance; it is created in onCreate.
     */
    Toolbox Toolbox;
    
    TextView txtInfo;
    TextView heartrate;
    TextView heartrate_max;
    TextView heartrate_max2;
    TextView sequence_hr;
    ProgressBar heartrate_bar;
    
    	// Forward Touch
    	private float downXValue;
    
    /**
     * Filled by init from the BluetoothManager; enableBLE treats null the same as disabled
     * Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler = new Handler();
    /**
     * Request code for the system enable-Bluetooth dialog, checked in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 123456;
    
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any of the findViewById calls below.
        this.setContentView(R.layout.main);
        
        LinearLayout layMain = (LinearLayout) findViewById(R.id.layout);
        // Swipes on the main layout go to onTouch, which flips the detail pages.
        layMain.setOnTouchListener(this);
        
        heartrate = (TextView) findViewById(R.id.heart_rate);
        heartrate_max = (TextView) findViewById(R.id.heart_rate_max);
        heartrate_max2 = (TextView) findViewById(R.id.heart_rate_maxx);
        sequence_hr = (TextView) findViewById(R.id.sequence_hr);
        heartrate_bar = (ProgressBar) findViewById(R.id.hrBar);
        
        // The heart-rate views are bound first because checkBLE writes placeholder text into them.
        checkBLE();
        init();
        // enableBLE returns false after launching the system enable dialog; in that case scanning
        // starts later from onActivityResult, and only if the user agrees.
        boolean ret = enableBLE();
        if (ret) {
        	startScan(false);
        } else {
        	Log.d("Bluetooth",getCtx() + " onCreate Waiting for on onActivityResult");
        }
        
        // Graph
        plot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
        // Hidden until the first heart-rate sample arrives during a running workout.
        plot.setVisibility(View.INVISIBLE);

        // get instance of notification manager
        notMan=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        final ToggleButton stoplock = (ToggleButton) findViewById(R.id.stop_lock);
        // The lock toggle appears only after starting, and stopping requires it to be checked.
        stoplock.setVisibility(View.INVISIBLE);
        
        
        final TextView alert_mess = (TextView)findViewById(R.id.title_alert_mess);
        alert_mess.setVisibility(View.INVISIBLE);
        
        
        // Stepcounter Init
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    	// Accelerometer readings go to onSensorChanged at the normal delay for as long as the
    	// listener stays registered.
    	sensorManager.registerListener(this, sensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    	lastUpdate = System.currentTimeMillis();
             
        // GPS
        CheckGPS("start");

        
        // Toolbox
        Toolbox = new Toolbox(this);
        
        // Set Config Controls
        
        final Button button = (Button) findViewById(R.id.go);
        final Button buttonsave = (Button) findViewById(R.id.saveit);
        
        button.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
	  				// Presses before the first GPS fix are ignored, because distance needs a
	  				// starting point.
	  				if(noOfFixes > 0){
						// The first press starts the timer and shows the lock; any later press
						// takes the stop path below.
						if (start_counter == 0 && exitapp == 0) {
							button.setText("Stop");
							buttonsave.setVisibility(View.INVISIBLE);
							stoplock.setVisibility(View.VISIBLE);
							start_counter = 1;
							
							// Set only once, so the first start time survives later presses.
							if(go_time == 0){
								go_time = System.currentTimeMillis();
							}
								
						} else {
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
						                //Yes button clicked
							        	DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
										DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
							        	
							        	df1.format(distance_total);
							        	String distance_out2 = df.format(distance_total);
							        	
								    	//  Speichern Aktion
								    	  db_workouts db = new db_workouts(getBaseContext());
								    	  // The returned row id links the tracking path and config
								    	  // rows below to this workout; start_time already counts
								    	  // seconds, so TimeInSec only truncates it.
								    	  long workout = db.addWorkout(new workouts(
								    			  								roundx, 
								    	  										TimeInSec(start_time), 
								    			  								stepscounted,
								    			  								distance_out2,
								    			  								getDT()
								    	  										)
								    	  							  );
								    	  db.close();
										
								         // last Point of Polygone
										polycoords += last_lat + "," + last_lon;
										
								    	  // polygon storage
								    	  db_tracking tdb = new db_tracking(getBaseContext());

								    	  // The whole path is stored as one string row keyed by
								    	  // the workout id.
								    	  tdb.addTracking(new tracking(
								    			  								0, 
								    			  								(int)workout, 
								    			  								polycoords
								    	  										)
								    	  							  );
								    	  tdb.close();

								    	  String hr = "";
								    	  // hr stays empty when no beats were recorded while the
								    	  // timer ran.
								    	  if(history.size() > 0){
								    		 int i = 0;
								    		 for (String h : history) {
								    		     if (i > 0) hr += ",";
								    		     hr += h;
								    		     i++;
								    		 }
								    	  }
								    	  
								    	  // store heart rate history and run mode for this workout
								    	  ConfigHandler hrdb = new ConfigHandler(getBaseContext());
								    	  // Both values go into the config table under the workout
								    	  // id, so heart-rate history and run mode can be looked
								    	  // up for each workout.
								    	  hrdb.addConfig(new Config("heartrate", hr, (int)workout));
								    	  hrdb.addConfig(new Config("mode", mode, (int)workout));
								    	  hrdb.close();

								    	  
								    	  // The reset also stops GPS updates before the activity
								    	  // hands over to MainActivity.
								    	  jogging_reset();
				      					  finish();
							        	  startActivity(new Intent(SJoggingActivity.this, MainActivity.class));
				      					  finish();
							            break;

							        case DialogInterface.BUTTON_NEGATIVE:
						        	  
						        	  jogging_reset();
			      					  finish();
						        	  startActivity(new Intent(SJoggingActivity.this, MainActivity.class));
			      					  finish();
						        	  // Discarding also ends the process with System.exit after
						        	  // MainActivity has been started.
						        	  System.exit(0);
						      
							            //No button clicked
							            break;
							        }
							    }
							};

					        // Stopping goes ahead only while the lock toggle is checked; otherwise
					        // a toast asks the user to unlock.
					        if(screen_unlock()){
							
								// The timer stops at once and exitapp blocks a restart, even while
								// the save dialog is still open.
								start_counter = 0;
								
								exitapp = 1;
								
								// Stops the blinking heart loop scheduled further down.
								blinkhandler.removeCallbacksAndMessages(null);
								
								// With zero distance there is nothing to save, so the activity
								// resets and exits without asking.
								if(distance_total > 0){
									AlertDialog.Builder builder = new AlertDialog.Builder(SJoggingActivity.this);
									builder.setMessage("Workout wird beendet.").setPositiveButton("Speichern", dialogClickListener)
									    .setNegativeButton("Verwerfen", dialogClickListener).show();
								}else{
									jogging_reset();
									finish();
				        			startActivity(new Intent(SJoggingActivity.this, MainActivity.class));
									finish();
									System.exit(0);
								}
					        }else{
	        					Toast.makeText(getApplicationContext(), "Gesperrt. Unlock zum entsperren.", Toast.LENGTH_SHORT).show();
				        	}
		
						} 
					}
			  }
        });

        
        // Ticks once a second on the UI thread; start_time counts seconds only while start_counter
        // is 1, so time before the first Go press is not counted.
        h.post(new Runnable() {
		    @Override
		    public void run() {
		        if(start_counter == 1){
		        	start_time = start_time + 1;
		        	tmp_time = tmp_time + 1;
		        	xtimer = xtimer + 10;
		        	
		        	// For example, 3725 ticks show as 01:02:05.
		        	String zi = getZFormat(start_time);
	        		TextView counter = (TextView) findViewById(R.id.stoppuhr);
	        		counter.setText(zi);
		        
		        	// alert_status limits this to one announcement per workout; the spoken text
		        	// follows the device language.
		        	if(check_halftime_alert() && alert_status == 0)
		        	{
		        		// Check Alert Language
		        		if(Locale.getDefault().getLanguage().equals("de")){
		        			Toolbox.Speak("Du hast deine Halbzeit erreicht.");
		        		}else{
		        			Toolbox.Speak("You have reached your halftime.");
		        		}
	        
		        		// Inform Users
		        		Toast.makeText(getApplicationContext(), "Halbzeit erreicht!", Toast.LENGTH_SHORT).show();
		        		((Vibrator) SJoggingActivity.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(2000);
		        		
		        		alert_mess.setVisibility(View.VISIBLE);
						alert_status = 1;

		        	}
		        }
		        // Wiederholung nach 1 Sekunden	
		        h.postDelayed(this, 1000);
		    }
		 });
        
        blinkhandler = new Handler();

       final TextView heartview = (TextView) findViewById(R.id.heart_rate);
       heartfrq = false;
        // Blinkhandler
        blinkhandler = new Handler();
        // Toggles the heart icon and text between white and dark red every second, with heartfrq
        // as the phase; it reschedules itself until removeCallbacksAndMessages clears
        // blinkhandler.
        blink = new Runnable() {
	        @Override
	        public void run() {
	        	try { 
	        		Log.d("Blink", "Heart");
	        		if(heartfrq){
	        			heartview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heartwhite, 0, 0);
	        			heartview.setTextColor(Color.parseColor("#ffffff"));
	        			heartfrq = false;
	        		}else{
	        			heartview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heartred, 0, 0);
	        			heartview.setTextColor(Color.parseColor("#990000"));
	        			heartfrq = true;
	        		}
	        		
		            blinkhandler.postDelayed(this, 1000);
	        	} catch (Exception e) {
	                e.printStackTrace();
	        	}
	        }
        };
        blinkhandler.postDelayed(blink, 1000);
        
        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	    }
    
 
    private GoogleApiClient client;
    Handler blinkhandler;
    Runnable blink;
    boolean heartfrq;
    /**
     * Last accepted smoothed bpm as text; "0" means there is none yet, so the first reading is
     * taken unsmoothed.
     */
    String lastbeat = "0";
    /**
     * Counts scan callbacks; used only in the log message.
     */
    private int scanCount;
    
    /**
     * Accepted bpm values recorded while the workout runs; they feed the plot, HRAvg and the saved
     * heart-rate string.
     */
    List<String> history = new ArrayList<String>();
    private XYPlot plot;
    /**
     * Highest accepted bpm, tracked whether or not the workout is running.
     */
    int maxhr = 0;
    
    //From now Bluetooth Stuff
    
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

    	@Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Scan results may arrive off the UI thread, so all view updates are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	    scanCount++;
                        String msg = getCtx() + "\n" +  "LeScanCallback.onLeScan stopLeScan run " + scanCount + "\n" + "Device:" + device + "\n" + "Rssi:" + rssi + "\n" + "ScanRecord:" + HexBin.encode(scanRecord);
                        
                        // heart rate is read from byte 13 of the scan record; shorter records are ignored
                        if (scanRecord.length < 14) return;
                        Integer frq = Integer.parseInt(HexBin.encode(scanRecord).substring(26, 28), 16);
                        
                        // Alternative count up
                        // (5 * altwert + neuerwert) / 6
                        
                        if(Integer.parseInt(lastbeat) > 0){
                        	// Smoothed Average
                        	int yt1 = Integer.parseInt(lastbeat);
                        	// The raw value is the base-16 number in characters 26 to 27 of the
                        	// encoded record. It is then smoothed with weight 5/6 on the previous
                        	// value and integer division: previous 120 and raw 132 give (600 +
                        	// 132) / 6 = 122.
                        	int xt = frq;
                        	frq = ((yt1 * 5) + xt) / 6;
                        	
                        }
                         
                       // Smoothed values outside 51 to 219 are dropped completely, leaving
                       // lastbeat, maxhr and all views as they were.
                       if(realCount(frq)){
                        String test = Integer.toString(frq);
                        
                        if(start_counter == 1){
                        	// History grows only while the timer runs, so beats seen before Go are
                        	// shown but not saved.
                        	history.add(test);
                        }
                        
                        
                        heartrate.setText(test + " bpm");
                        sequence_hr.setText(test + "\n" + "bpm");
                        
                        if(frq > maxhr){
                            maxhr = frq;
                        }

                        heartrate_max.setText("max. hr" + "\n" + maxhr + " bpm");
                        heartrate_max2.setText("hr avg." + "\n"+  HRAvg() + " bpm");
                        
                        Integer bar = frq;
                        // The bar is capped at 180, so higher rates show as 180.
                        if(bar > 180){
                        	bar = 180;
                        }
                        heartrate_bar.setProgress(bar);

                        
                        // Check Heartrate History and Graph
                        if(history.size() > 0){
                        
                        // The plot is cleared and rebuilt from scratch on every accepted beat.
                        plot.setVisibility(View.VISIBLE);
                        plot.clear();
                        
                        // Stored strings are parsed back to numbers for the series.
                        Number array2[] = new Integer[history.size()];
                        int i = 0;
                        for (String h : history) {
                        	array2[i] = Integer.parseInt(h);
                            i++;
                        }
                       
                        // nur letzte 20 Werten anzeigen
                        Number[] dataSet = array2;
                        // Only the last 20 samples are drawn. With 25 recorded, indices 5 to 24
                        // are kept and renumbered 0 to 19 on the x axis.
                        if(array2.length > 20){
                        	dataSet = Arrays.copyOfRange(array2, array2.length-20, array2.length);
                        }
                        
                        XYSeries series1 = new SimpleXYSeries(
                        		// SimpleXYSeries takes a List so turn our array into a List
                        		Arrays.asList(dataSet),
                        		// Y_VALS_ONLY means use the element index as the x value
                        		SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                        		// Set the display title of the series
                        		"Heart Rate");
                        
                        LineAndPointFormatter series1Format = new LineAndPointFormatter();
                        // add a new point label formatter.
                    	series1Format.setPointLabelFormatter(new PointLabelFormatter());

                    	// Update the series style to include our new point label formatter:
                    	series1Format.configure(getApplicationContext(),
                    	        R.layout.line_point_formatter_with_plf1);
                    	

                    	// hide plot background:
                    	plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
                    	plot.getGraphWidget().getBackgroundPaint().setColor(Color.WHITE);
                        
                        // hide plot elements
                    	plot.getLayoutManager().remove(plot.getLegendWidget());
                    	plot.getLayoutManager().remove(plot.getDomainLabelWidget());
                    	plot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
                    	
                    	// A fixed y range of 60 to 180 bpm with steps of 60 keeps the scale from
                    	// jumping between redraws.
                    	plot.setRangeBoundaries(60, 180, BoundaryMode.FIXED);
                    	plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
                    	plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 60);
                    	
                    	plot.setPlotMargins(0, 0, 0, 0);
                    	plot.setPlotPadding(0, 0, 0, 0);
                    	plot.setGridPadding(0, 0, 0, 0);
                        // Null paints hide the domain labels and the origin lines.
                        plot.getGraphWidget().setDomainLabelPaint(null);
                        plot.getGraphWidget().setDomainOriginLinePaint(null);
                        plot.setDomainValueFormat(new DecimalFormat("0"));
                        plot.getGraphWidget().setRangeOriginLinePaint(null);
                        plot.setRangeValueFormat(new DecimalFormat("0"));

                    	plot.getLayoutManager().remove(plot.getLegendWidget());
                    	plot.getLayoutManager().remove(plot.getDomainLabelWidget());
                    	plot.getLayoutManager().remove(plot.getRangeLabelWidget());
                    	plot.getLayoutManager().remove(plot.getTitleWidget());                    	
                    	
                    	plot.addSeries(series1, series1Format);
                       	
                       	plot.redraw();
                        
                        }else{
                            // Before the timer runs, history is empty, so this branch writes
                            // placeholder texts over the values just set.
                            heartrate.setText("n/a");
                            heartrate_max2.setText("...searching...");
                            heartrate_max.setText("no device found.");

                        }
                        
                        
                        // Updated only for accepted readings, so the next smoothing step starts
                        // from the last value in range.
                        lastbeat = test;
                        
                        } // realcheck
                }
            });
        }
        
    };


	@Override
	public void onStart() {
	    super.onStart();
	
	    // The client must be connected before the view action starts; onStop ends the action
	    // before disconnecting.
	    client.connect();
	    Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            "SJogging Page",
	            Uri.parse("http://host/path"),
	            Uri.parse("android-app://drarivex.sjogging/http/host/path")
	    );
	    AppIndex.AppIndexApi.start(client, viewAction);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	
	    Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            "SJogging Page",
	            Uri.parse("http://host/path"),
	            Uri.parse("android-app://drarivex.sjogging/http/host/path")
	    );
	    AppIndex.AppIndexApi.end(client, viewAction);
	    client.disconnect();
	}


	/**
	 * type is "start" or "stop". Below API 23 location permission is granted at install, so GPS is
	 * switched directly; newer versions go through GPSPermission.
	 */
	public void CheckGPS(String type){
			
				// Check Version
			    if (Build.VERSION.SDK_INT < 23) {
			    	
			    	//Do older version code
			    	if(type.equals("start")){
			    		StartGPS();
					}    	

			    	if(type.equals("stop")){
			    		StopGPS();
					}    	
			    	
			    } else {
			        //do marshmallow code
			    	
			    	GPSPermission(type);
			    }
	        	    
	   }
	 
	 // GPS Permissions Check
	 public void GPSPermission(String type)
	    {	    
	        // Only fine location is checked here, while both coarse and fine are requested.
	        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
	        int res = ContextCompat.checkSelfPermission(getBaseContext(), permission); 
	        if (res == PackageManager.PERMISSION_GRANTED)
	        {
	        	if(type.equals("start")){
	        		StartGPS();
				}    	

	        	if(type.equals("stop")){
	        		StopGPS();
				}    	
	        }
	        else
	        {
	        	// The request is made only when no rationale is due; otherwise nothing happens and
	        	// GPS stays off.
	        	if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){	        		
	                 ActivityCompat.requestPermissions(this, PermissionsLocation, RequestLocationId);
	            }

	        }
	    }
	 
	 // GPS Permissions Check
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	    {
	        switch (requestCode)
	        {
	            case RequestLocationId:
	                {
	                    // grantResults follow the order of PermissionsLocation, so index 0 is the
	                    // coarse-location result.
	                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
	                    {	                    	
	                        StartGPS();
	                    }
	                    else{
	                    	// On refusal the workout is abandoned without saving and the main
	                    	// screen is opened.
	                    	blinkhandler.removeCallbacksAndMessages(null);
	                		jogging_reset();
	    					finish();
		        			startActivity(new Intent(SJoggingActivity.this, MainActivity.class));
	    					finish();
	                    }
	                }
	                
	                break;
	        }
	    }
	 
	 String[] PermissionsLocation = 
	    {
	        android.Manifest.permission.ACCESS_COARSE_LOCATION,
	        android.Manifest.permission.ACCESS_FINE_LOCATION,
	    };
	    /**
	     * Asks for updates at most once a second and only after at least 1 m of movement,
	     * delivered through the calling thread's looper; lm is set here, and StopGPS relies on it.
	     */
	    public void StartGPS(){
	    	lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
	    }
	 
	    public void StopGPS(){
	    	// lm must already have been set by StartGPS.
	    	lm.removeUpdates(this);	    
	    }
    
    /**
     * The notification posted in onPause is removed when the screen comes back to the foreground.
     */
    @Override
    public void onResume(){
         // cancel notification
         notMan.cancel(ID_NOT2);
         super.onResume();
    }
    
    @Override
    public void onPause(){
         // call notify method
    		notifie("Workout",getString(R.string.notify));
         super.onPause();
    }
    
	@Override
    public void onDestroy(){
         // shutdown text to speech
         Toolbox.TTS_Shutdown();
         // release the scan, step sensor, timer, tone generator and notification of this run
         if (mScanning) stopScan(null);
         sensorManager.unregisterListener(this);
         h.removeCallbacksAndMessages(null);
         tg.release();
         notMan.cancel(ID_NOT2);
         
         super.onDestroy();
    }

	// To close the whole correctly
	
	private long lastPressTime;
	/**
	 * 500,000,000 ns is half a second, compared against differences of System.nanoTime.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 500000000;
	
	@Override
	public void onBackPressed(){
	    // Two presses within half a second abandon the workout without saving. lastPressTime is
	    // updated on every press, so the first press compares against 0 and only shows the hint.
	    long pressTime = System.nanoTime();
	    // "Double click"
	    if ( pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL ) {
			blinkhandler.removeCallbacksAndMessages(null);
			jogging_reset();
			finish();
			startActivity(new Intent(SJoggingActivity.this, MainActivity.class));
			finish();
	    } else {
	        // First press only shows the hint
	        Toast.makeText(this, getString(R.string.doubleexit), Toast.LENGTH_SHORT).show();
	    }
	    lastPressTime = pressTime;
	}
    
    /**
     * Posts the notification, or replaces it, under ID_NOT2.
     */
    private void notifie(String title,String message){

        Notification.Builder mBuilder = new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher);

        Notification notification = mBuilder.build();

        notMan.notify(ID_NOT2, notification);
    }
	
	@Override
	public void onLocationChanged(Location location) {
		// Runs for every fix, whether or not the workout is running. It updates the accuracy icon,
		// reloads settings from the intent, measures the segment from the previous point, advances
		// sequences and refreshes speed and distance.
		Log.v("Main", "Location Changed");

		TextView counter = (TextView) findViewById(R.id.stoppuhr);
		
		 // Accuracy bands in metres: 40 and above shows disconnected, above 30 none, above 20 low,
		 // above 10 medium, above 5 high, and 5 or less full; for example, 12 m shows medium.
		 float signal = location.getAccuracy();
		 
		 // Display Accuracy Indicator through GPS Signal Icon
		 
		 if(signal >= 40){
		 	counter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.networkwirelessdisconnected,0,0,0);
		 }
		 
		 if(signal > 30 && signal < 40){
		 	counter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.networkwirelessnone,0,0,0);
		 }
		 
		 if(signal > 20 && signal <= 30){
			counter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.networkwirelesslow,0,0,0);
		 }
		 
		 if(signal > 10 && signal <= 20){
			counter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.networkwirelessmedium,0,0,0);
		 }
		 
		 if(signal > 5 && signal <= 10){
			counter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.networkwirelesshigh,0,0,0);
		 }
		 
		 if(signal <= 5){
			counter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.networkwirelessfull,0,0,0);
		 }
		
		if(resumeRound == 1){
			this.last_lon = location.getLongitude();
			this.last_lat = location.getLatitude();
			resumeRound = 0;
		}
		
		TextView txtInfo_status = (TextView) findViewById(R.id.sequence_statuss);
		sb = new StringBuilder(512);
		
		// get Intent Data
		Bundle extras = getIntent().getExtras();

		// Settings are read again on every fix; parseDouble needs these extras to be present and
		// numeric.
		if (extras != null) {
			// Settings / Config from Bundle
			dist_status2 = Double.parseDouble(extras.getString("KM_RUN"));
			dist_status1 = Double.parseDouble(extras.getString("KM_WALK"));
			alert_type = extras.getString("ALERT_TYPE"); 
			alert_value = Double.parseDouble(extras.getString("ALERT_DIST")); 
			
			// Step Counter
			String SC = extras.getString("STEP_COUNTER"); 
			TextView scview = (TextView) findViewById(R.id.stepcounter_count);

			Log.d("Step counter", SC);

			scview.setText(""+stepscounted);

			
			// stepcounter is only ever switched on here, never back off.
			if(SC.equals("on")){
				scview.setVisibility(View.VISIBLE);
				stepcounter = "on";
			} else {
				scview.setVisibility(View.INVISIBLE);
			}
			
			// Run mode
			mode = extras.getString("RUN_MODE");
			
			if(mode.equals("free")){
				txtInfo_status.setText("Free Running");
				txtInfo_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.config_free,0,0,0);
			}
		}

		// On the first fix, or after a reset, the previous point is set to the current one so the
		// first segment measures zero.
		if (this.noOfFixes == 0) {
			Button button = (Button) findViewById(R.id.go);
			button.setText("Start");

			this.last_lon = location.getLongitude();
			this.last_lat = location.getLatitude();
		}
		this.noOfFixes++;
		// Calculates distance between two Geopoints
		float[] results = new float[3];
		// results[0] receives the distance between the two points in metres.
		Location.distanceBetween(this.last_lat, this.last_lon, location.getLatitude(), location.getLongitude(), results);
		
		// Appends the previous point; the current point is added by the next fix or at save time.
		polycoords += this.last_lat + "," + this.last_lon + "/";
		Log.d("Polycoors", ":" + this.polycoords);
		
		// Show Complete Distance Traveled
		double distance = results[0] / 1000;
		
		
		DecimalFormat df = new DecimalFormat("0.000");
		DecimalFormat df1 = new DecimalFormat("0.0");

		String disttype = getBaseContext().getString(R.string.sys_dist_type);

		if(disttype.equals("miles"))
		{
			// Converted when the resource says miles, so 1 km becomes 0.62137.
			distance = distance * 0.62137;
		}

		// Distance accumulates only while running, but the path string grows on every fix.
		if (this.start_counter == 1) {
			this.distance_total = this.distance_total + distance;
			this.distance_total2 = this.distance_total2 + distance;
		}
		
		String t_sq = getString(R.string.sq_status);
		String t_go = getString(R.string.walk);
		String t_run = getString(R.string.run); // change status 1
		String t_speedt = getString(R.string.sys_dist_type);
	
		// Status Switch
		if ((sequence_status == 0) && mode.equals("sequences")) {
			// Walking phase: the label shows walk until the leg reaches dist_status1. It then
			// switches to running, clears the leg distance, resets tmp_time and counts a round.
			// With 0.12 km, segments of 0.05, 0.05 and 0.03 reach 0.13 on the third fix and
			// switch.
			txtInfo_status.setText(t_sq+":" + "\n" + t_go);
			if (this.distance_total2 >= dist_status1) {
				txtInfo_status.setText(t_sq+":" + "\n" + t_run);
				this.distance_total2 = 0;
				sequence_status = 1;
				if(Locale.getDefault().getLanguage().equals("de")){
					Toolbox.Speak("Sequenzwechsel, jetzt laufen.");
				}else{
					Toolbox.Speak("Sequence changed, keep running.");
				}
				getResources().getIdentifier("ic_a", "drawable", "drarivex.sjogging");
				this.tmp_time = 0;
				roundx++;
								
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        	v1.vibrate(1000);
			}
		}
		
		// Right after a switch in the block above, this runs with a leg distance of zero and only
		// sets the run label. The running leg ends at dist_status2 and switches back to walking.
		if ((sequence_status == 1) && mode.equals("sequences")) {
			txtInfo_status.setText(t_sq+":" + "\n" + t_run);
			if (this.distance_total2 >= dist_status2) {
				txtInfo_status.setText(t_sq+":" + "\n" + t_go);
				this.distance_total2 = 0;
				sequence_status = 0;
				if(Locale.getDefault().getLanguage().equals("de")){
					Toolbox.Speak("Sequenzwechsel, jetzt gehen.");
				}else{
					Toolbox.Speak("Sequence changed, keep walking.");
				}
				getResources().getIdentifier("ic_b", "drawable", "drarivex.sjogging");
				this.tmp_time = 0;
				roundx++;
				
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        	v1.vibrate(1000);
			}
		}
		
		
		TextView txtInfo_kmh = (TextView) findViewById(R.id.cont_kmh);
		TextView txtInfo_distance = (TextView) findViewById(R.id.cont_distance);
		
		String speedtype = getString(R.string.sys_speed_type);

		
		// Speed is the average since the start, taken from getkmH, not the speed of the latest
		// segment.
		txtInfo_kmh.setText(df1.format(this.getkmH()) + " " + speedtype);
		
		String distance_out = df.format(this.distance_total);
		df.format(this.distance_total2);
		txtInfo_distance.setText(distance_out + " " + disttype);

		// The current fix becomes the start of the next segment.
		this.last_lon = location.getLongitude();
		this.last_lat = location.getLatitude();
	

		System.out.println("new pos: " + this.last_lon + "/" + this.last_lat);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sjogging, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean returnval;
		
		// The music item opens the device music player on top of the workout; other items fall
		// back to the default handling.
		if (id == R.id.action_music) {
			
			Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
			startActivity(intent);
	
			returnval = true;
		}else{
			returnval = super.onOptionsItemSelected(item);
		}
		
		return returnval;
	}
	@Override
	public void onProviderDisabled(String provider) {
		Log.v("Main", "Disabled");

		//Move to system settings (settings app) to enable GPS, if disabled
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.v("Main", "Enabled");
		Toast.makeText(this, "GPS Enabled", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// Status values 0, 1 and 2 are LocationProvider's out-of-service, temporarily-unavailable
		// and available codes, and both flags follow them.
		switch (status) {
		case 0: // Out of Service
			Log.v("Main", "Status Changed: Out of Service");
			service_available = 0;
			gps_available = 0;
			break;
		case 1: // Temporarily Unavailable
			Log.v("Main", "Status Changed: Temporarily Unavailable");
			service_available = 0;
			gps_available = 0;
			break;
		case 2: // Available 
			Log.v("Main", "Status Changed: Available");
			service_available = 1;
			gps_available = 1;
			break;
		}
	}
	
	
	StringBuilder sb;
	
	  public Integer TimeInSec(double t)
	  {
		    // Scales to milliseconds, truncates and divides back, so only the fraction is dropped:
		    // 12.7 gives 12.
		    double lastTime = t * 1000;
		    long timediff = (long) lastTime;
		 
		    long time = timediff;
		    long sec = time / 1000;
		     
			int tx = (int) sec;
			return  tx;
    }

	  // Zeitanzeige
	  public String getZFormat(double t)
	  {
		    double lastTime = t * 1000;
		    long timediff = (long) lastTime;
		 
		    long time = timediff;
		    
		    // t is in seconds. For 3725 s the time is 3,725,000 ms, giving 1 hour, (3,725,000 -
		    // 3,600,000) / 60,000 = 2 minutes and 5 seconds, then zero-padded to 01:02:05.
		    long stunden = time / 3600000; 
		    long minuten = (time - 1000 * stunden * 60 * 60) / 60000; 
		    long sekunden = (time - 1000 * stunden * 60 * 60 - 1000 * minuten * 60) / 1000;  

		    String ext_std = "";
		    String ext_min = "";
		    String ext_sec = "";
		    
		    if(stunden < 10){ ext_std = "0"; }
		    if(minuten < 10){ ext_min = "0"; }
		    if(sekunden < 10){ ext_sec = "0"; }
		    
		    String aString = ext_std + stunden + ":" + ext_min + minuten + ":" + ext_sec + sekunden;
		     
			return aString;
   }
	  
	 public double getkmH()
	  {
		// Metres divided by elapsed seconds, times 3.6: 1.5 km in 600 s gives 2.5 m/s, which is
		// 9.0 km/h. distance_total is already in miles when sys_dist_type says miles, so the same
		// sum gives mph there. Zero distance over zero seconds gives NaN, which becomes 0 below.
		double dis = this.distance_total * 1000;
    	double kmh = dis / start_time * 3.6;
    	
    	if(Double.isNaN(kmh)){ kmh = 0; }
    	
    	return kmh;
   }    
    
    
	  
	  public void jogging_reset()
	  {
    	noOfFixes = 0;
    	last_lon = 0;
    	last_lat = 0;
    	distance_total = 0;
    	start_counter = 0;
    	
    	start_time = System.currentTimeMillis();
    	tmp_time = System.currentTimeMillis();

	     
	 	String disttype = getString(R.string.sys_dist_type);
	 	String speedtype = getString(R.string.sys_speed_type);

	 	// Clears this activity's own preferences file.
	 	SharedPreferences prefs = this.getPreferences(1);
        prefs.edit().clear().commit();
    	
	 	DecimalFormat df = new DecimalFormat("0.000");
		DecimalFormat df1 = new DecimalFormat("0.0");
		
		TextView txtInfo_kmh = (TextView) findViewById(R.id.cont_kmh);
		TextView txtInfo_distance = (TextView) findViewById(R.id.cont_distance);
	    TextView counter = (TextView) findViewById(R.id.stoppuhr);
	    
	    txtInfo_kmh.setText(df1.format(this.getkmH()) + " " + speedtype);
		
		String distance_out = df.format(this.distance_total);
		txtInfo_distance.setText(distance_out + " " + disttype);

		String zi = this.getZFormat(start_time);
		counter.setText("00:00:00");	

		// Stops location updates, going through the permission check on newer versions.
		this.CheckGPS("stop");
				
   }
	  
		public String getDT() {
			Calendar cal = new GregorianCalendar();
			int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the +1. Day, month, hour and minute get a
			// leading zero below 10, giving dd.MM.yyyy HH:mm.
			int month = cal.get(Calendar.MONTH)+1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);

			String day_ext = "";
		    String month_ext = "";
		    String hour_ext = "";
		    String min_ext = "";
			
		    if(day < 10){day_ext = "0";}
		    if(month < 10){month_ext = "0";}
		    if(hour < 10){hour_ext = "0";}
		    if(min < 10){min_ext = "0";}


			String format = day_ext+day+"."+month_ext+month+"."+year+" "+hour_ext+hour+":"+min_ext+min;
			
			return format;
		}

		
		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
		    switch (event.getAction()) 
		    {
		        case MotionEvent.ACTION_DOWN: 
		        {
		            // Records the start x of the gesture for comparison on ACTION_UP.
		            downXValue = event.getX();

		            break;
		        }
		        case MotionEvent.ACTION_UP: 
		        {
		           
		            float currentX = event.getX();

		            // A rightward swipe shows the previous page and a leftward swipe the next; an
		            // unchanged x does nothing.
		            if (downXValue < currentX)
		            {
			            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
			            Animation in1 = AnimationUtils.loadAnimation(SJoggingActivity.this,R.anim.push_left_in);

			            vf.setInAnimation(in1);
		                vf.showPrevious();
		            }
		            
		            if (downXValue > currentX)
		            {
			            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details);
			        	 Animation in = AnimationUtils.loadAnimation(SJoggingActivity.this,R.anim.push_right_in);
			             vf.setInAnimation(in);

		                vf.showNext();
		            }

		            
		            break;
		        }
		    }
		    // Returning true consumes ACTION_DOWN, which is needed to receive the matching
		    // ACTION_UP.
		    return true;
		}
		

		
		/**
		 * StringTokenizer skips empty tokens, so blank lines produce no entries: "a\n\nb" gives
		 * [a, b].
		 */
		public static ArrayList getListFromTextArea(String textAreaValue){
 
		    //creating an arraylist to store user input
		    ArrayList list = new ArrayList();
		 
		    // building a tokenizer on "\n" character
		    //that is on each new line it will do a split
		    StringTokenizer tokens = new StringTokenizer(textAreaValue, "\n");

		    //looping throw and adding it to list
		    while(tokens.hasMoreTokens()){
		        list.add(tokens.nextElement());
		    }
		    
		    //printing the list
		    System.out.println(list);
		 
		    return list;
		}
		
		public boolean check_halftime_alert()
		{
			boolean result = false;
			
			// Fires at half of alert_value. German and English option labels are both accepted;
			// alert_type was set from the extras by onLocationChanged, which always runs before
			// the timer can start.
			double halbzeit = alert_value / 2;
			// Alert Type: KM
			if((alert_type.equals("Nach Km") || alert_type.equals("miles")))
			{
				if(this.distance_total >= halbzeit)
				{
					result = true;
				}
			}
			
			// Alert Type: Minutes (Timer)
			if((alert_type.equals("Nach Zeit") || alert_type.equals("time")))
			{
				// start_time counts seconds, so dividing by 60 gives minutes: an alert_value of 30
				// fires at 900 s.
				Double stunden = this.start_time / 60; 
				
				if(stunden >= halbzeit)
				{
					result = true;
				}
			}
			return result;
		}
		
		public boolean screen_unlock(){
			
	        // True when the lock toggle is checked, which is what allows stopping.
	        ToggleButton toggle = (ToggleButton) findViewById(R.id.stop_lock);
			
	        return toggle.isChecked();
	        
		}

		//Code for Step Counter
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Only accelerometer events are handled, and only while the step counter is on.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				if(stepcounter.equals("on")){
					getAccelerometer(event);
				} 
			}
		}
		//Step Counter 
		private void getAccelerometer(SensorEvent event) {
			float[] values = event.values;
			// Movement
			float x = values[0];
			float y = values[1];
			float z = values[2];

			// Squared magnitude divided by g squared, about 1 at rest. The threshold of 3 means a
			// magnitude of at least √3 g, about 1.73 g.
			float accelationSquareRoot = (x * x + y * y + z * z)
					/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
			long actualTime = System.currentTimeMillis();
			if (accelationSquareRoot >= 3)
			{
				// Peaks within 200 ms of the last counted one are ignored.
				if (actualTime - lastUpdate < 200) {
					return;
				}
				lastUpdate = actualTime;
				TextView sc = (TextView) findViewById(R.id.stepcounter_count);
				
				// Each accepted peak counts as two steps.
				stepscounted = stepscounted + 2;
				sc.setText(""+stepscounted);	    
	        }
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}


		private void init()
		{
			// Only fetches the adapter; whether Bluetooth is on is checked later by enableBLE.
			final BluetoothManager bluetoothManager =
		        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		    mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		
	    private void startScan(boolean success)
	    {
	    	// success true means onActivityResult has just confirmed that Bluetooth is on, so the
	    	// enable check is skipped. Otherwise enableBLE may launch the dialog and defer
	    	// scanning.
	    	if (mBluetoothAdapter == null)
	    	{
	    		init();
	    	}
	    	if (success)
	    	{
	    		mScanning = true;
	    		scanLeDevice(mScanning);
	    	} else
	    	{
	    		if (enableBLE())
	    		{
	    			mScanning = true;
	    			scanLeDevice(mScanning);    			
	    		} else
	    		{
	            	Log.d("Bluetooth",getCtx() + " startScan Waiting for on onActivityResult success:" + success);
	    		}
	    	}
	    }
	    private void scanLeDevice(final boolean enable)
	    {
	        	// Results go to mLeScanCallback, which parses heart rate from each advertising
	        	// record; false stops the scan.
	        	if (enable) {
	        		mBluetoothAdapter.startLeScan(mLeScanCallback);
	        	} else {
	        		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	        	}
	    }
	    private static String getCtx()
	    {
	    	// Prefix for log lines: the current time plus the thread name.
	    	Date dt = new Date();
	    	return dt + " thread:" +Thread.currentThread().getName();
	    }
	    public void startScan(View v)
	    {
	    	startScan(false);
	    }
	    public void stopScan(View v)
	    {
        	mScanning = false;
	    	scanLeDevice(mScanning);
	    }
	    
	    private void checkBLE(){
	        // Only writes placeholder text; the adapter lookup and scan are still attempted
	        // afterwards.
	        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	            heartrate.setText("n/a");
	            heartrate_max.setText("no device found.");
	            heartrate_max2.setText("...searching...");
	        }
	        
	    }
	    
	    private boolean enableBLE()
	    {
	    	boolean ret = true;
	    	// Either a missing adapter or disabled Bluetooth launches the system enable request
	    	// and returns false.
	    	if (mBluetoothAdapter == null || ! mBluetoothAdapter.isEnabled())
	    	{
            	Log.d("Bluetooth",getCtx() + " enableBLE either mBluetoothAdapter == null or disabled:" + mBluetoothAdapter);

	            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	            
	            ret = false;
	        }
	    	return ret;
	    }
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
        	// Only an accepted enable request with this request code starts scanning; a refusal
        	// leaves no scan running.
        	Log.d("Bluetooth",getCtx() + " onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", Intent:" + data);

	    	// Start scanning once the user has enabled Bluetooth.
	        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK)
	        {
	            startScan(true);
	        }
	    }

	    protected String HRAvg()
	    {
	    	// Returns "0" while the history is empty; otherwise the mean with one decimal and a
	    	// dot separator, so 120, 130 and 125 give 125.0.
	    	String ret = "0";
	    	double avg = 0d;
	    	int size = history.size();
	    	if (size == 0)
	    	{
	    		ret = "0";
	    	} else
	    	{
	    		for (String h: history)
	    		{
	    			avg += Integer.parseInt(h);
	    		}
	    		avg = avg / size;
	            DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
	    		ret=df1.format(avg);
	    		
	    	}
	    	return ret;
	    }
	    protected boolean realCount(Integer count)
	    {
	    	// Both bounds are exclusive: 50 and 220 are rejected, while 51 and 219 are accepted.
	    	return (count > 50 && count < 220);
	    }


}//END OF SJOGGING ACTIVITY
