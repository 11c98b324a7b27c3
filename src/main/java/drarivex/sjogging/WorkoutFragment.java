/*
 * Lets the user pick a run mode and launch a workout. The start button stays disabled until one of
 * two mode buttons sets mode, highlights itself and swaps the header image. Stored config values,
 * where present, replace built-in defaults for the two sequence distances, the step counter and
 * the alert type and value. The start button passes these values, with the mode, as string extras
 * to SJoggingActivity.
 */
package drarivex.sjogging;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;

public class WorkoutFragment extends Fragment {

	/**
	 * Defaults used when the config store has no entry for a key. Each is overwritten by the
	 * stored string in onCreateView, even when that string is empty.
	 */
	String conf_sq1_distance = "0.08";
	String conf_sq2_distance = "0.12";	
	String conf_stepcounter = "off";
	String conf_halftime = "distance";
	String conf_halftime_val = "2";
	
	ToggleButton buttonLED;
	/**
	 * Null until a mode button is pressed. Start stays disabled until then, so RUN_MODE is always
	 * "sequences" or "free".
	 */
	String mode;
	View gview;
	Button menu_start;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {		
        View rootView = inflater.inflate(R.layout.start, container, false);
        gview = rootView;
        
        final LinearLayout simage = (LinearLayout) rootView.findViewById(R.id.simage);

        getActivity().getActionBar();

        final Button menu_config = (Button) rootView.findViewById(R.id.imageButton3);
        final Button menu_mode_sequences = (Button) rootView.findViewById(R.id.imageButton1);
        final Button menu_mode_free = (Button) rootView.findViewById(R.id.imageButton2);
        menu_start = (Button) rootView.findViewById(R.id.startit);
        

    	menu_config.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).startFragment(new ConfigFragment(),"Einstellungen");
			}
		});
    	menu_mode_sequences.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mode = "sequences";
				startButton(true);
				// The chosen mode button is set to one colour and the other to a second colour, so
				// only one looks selected.
				menu_mode_sequences.setBackgroundColor(Color.parseColor("#eeeeee"));
				menu_mode_free.setBackgroundColor(Color.parseColor("#ffffff"));
			    simage.setBackgroundResource(R.drawable.big_01);
			}
		});
    	menu_mode_free.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mode = "free";
				startButton(true);	
				menu_mode_free.setBackgroundColor(Color.parseColor("#eeeeee"));
				menu_mode_sequences.setBackgroundColor(Color.parseColor("#ffffff"));
			    simage.setBackgroundResource(R.drawable.big_02);
			}
		});
        // Must follow the binding of menu_start above, since startButton uses it.
        startButton(false);
	    
	    ConfigHandler default_values = new ConfigHandler(getActivity());
	    Config cd1 = default_values.getConfig("conf_sq1_distance", "0");
	    Config cd2 = default_values.getConfig("conf_sq2_distance", "0");
	    Config cd3 = default_values.getConfig("conf_stepcounter", "0");
	    Config cd4 = default_values.getConfig("conf_halftime", "0");
	    // Read from the key "conf_halftime_value", while the field is conf_halftime_val and the
	    // extra is ALERT_DIST.
	    Config cd5 = default_values.getConfig("conf_halftime_value", "0");
			if(cd1 != null) {
				conf_sq1_distance = cd1.getValue();
			}
			if(cd2 != null) {
				conf_sq2_distance = cd2.getValue();
			}
			Log.d ("SET STEPCOUNTER", ": " + (cd3 != null ? cd3.getValue() : null));
			if(cd3 != null) {
				conf_stepcounter = cd3.getValue();
			}
			if(cd4 != null) {
				conf_halftime = cd4.getValue();
			}
			if(cd5 != null) {
				conf_halftime_val = cd5.getValue();
			}
			Log.d ("Load Config", ": " + conf_sq1_distance);
			Log.d ("Load Config", ": " + conf_sq2_distance);
			Log.d ("Load Config", ": " + conf_stepcounter);
			Log.d ("Load Config", ": " + conf_halftime);
			Log.d ("Load Config", ": " + conf_halftime_val);
			
		default_values.close();
		
		// Has the same view id as menu_start, so this handler sits on the button that startButton
		// enables and disables.
		Button button_start = (Button) gview.findViewById(R.id.startit);
		button_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the values loaded in onCreateView. Config changes made after that take
				// effect only when this view is created again.
				Intent neuesIntent = new Intent(getActivity(), SJoggingActivity.class);
				neuesIntent.putExtra("KM_WALK", conf_sq1_distance);
				neuesIntent.putExtra("KM_RUN", conf_sq2_distance);
				neuesIntent.putExtra("ALERT_TYPE", conf_halftime);
				neuesIntent.putExtra("ALERT_DIST", conf_halftime_val);
				neuesIntent.putExtra("RUN_MODE", mode);
				// STEP_COUNTER is "on" only when the stored setting is exactly "on"; anything
				// else, including the default "off", sends "off".
				if(!conf_stepcounter.equals("on")) {	
					neuesIntent.putExtra("STEP_COUNTER", "off");
				} else {
					neuesIntent.putExtra("STEP_COUNTER", "on");
				}				
				startActivity(neuesIntent);
			}
		});

        return rootView;
    }

	/**
	 * Sets the enabled state and the background colour together, so the colour always shows
	 * whether a click will start the workout.
	 */
	public void startButton(boolean enable) {
		if(enable) {
		menu_start.setEnabled(true);
		menu_start.setBackgroundColor(Color.parseColor("#b4d421"));
		} else {
		menu_start.setEnabled(false);
		menu_start.setBackgroundColor(Color.parseColor("#999999"));
		}
	}
}
