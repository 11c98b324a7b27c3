/*
 * Shows a settings form filled from stored config entries and writes the edited values back when
 * the save button is pressed. onCreateView reads five keys through ConfigHandler, uses built-in
 * defaults for any key that comes back null, fills the text fields, spinner and toggles, and then
 * closes the handler. The alert toggle drives toggle(), which shows or hides the three alert rows
 * together. Saving opens a new ConfigHandler, updates all five keys, closes it and asks
 * MainActivity to display view 2.
 */
package drarivex.sjogging;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;

public class ConfigFragment extends Fragment {
	
	View gview;
	/**
	 * Kept as a field so toggle() can read its checked state; it is assigned in onCreateView
	 * before the first toggle call.
	 */
	ToggleButton buttonLED;
	
    public ConfigFragment(){}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_config, container, false);
        gview = rootView;
        
        //Load Config Data
		ConfigHandler default_values = new ConfigHandler(getActivity());
		Config cd1 = default_values.getConfig("conf_sq1_distance", "0");
		Config cd2 = default_values.getConfig("conf_sq2_distance", "0");
		Config cd3 = default_values.getConfig("conf_stepcounter", "0");
		Config cd4 = default_values.getConfig("conf_halftime", "0"); 
		Config cd5 = default_values.getConfig("conf_halftime_value", "0");
		
		
		// Defaults are used when getConfig returns null for a key; on a first run, for example,
		// the form shows 0.08 and 0.12, alert type "distance" and alert value 2.
		String conf_sq1_distance = "0.08";
		String conf_sq2_distance = "0.12";
		String conf_stepcounter = "off"; 
		String conf_halftime = "distance";
		String conf_halftime_val = "2";
		
		if(cd1 != null){ conf_sq1_distance = cd1.getValue(); }
		if(cd2 != null){ conf_sq2_distance = cd2.getValue(); }
		Log.d("SET STEPCOUNTER",": "+(cd3 != null ? cd3.getValue() : null));
		if(cd3 != null){ conf_stepcounter = cd3.getValue(); }
		if(cd4 != null){ conf_halftime = cd4.getValue(); }
		if(cd5 != null){ conf_halftime_val = cd5.getValue(); }
		
		Log.d("Load Config", ": "+conf_sq1_distance );
		Log.d("Load Config", ": "+conf_sq2_distance );
		Log.d("Load Config", ": "+conf_stepcounter );
		Log.d("Load Config", ": "+conf_halftime );
		Log.d("Load Config", ": "+conf_halftime_val );
		default_values.close();
		
		//Update Form
		final TextView input_walk 	= (TextView) gview.findViewById(R.id.km_walk);
		final TextView input_run 	= (TextView) gview.findViewById(R.id.km_run);
		final EditText alert_val = (EditText) gview.findViewById(R.id.alert_distance);
		input_walk.setText(conf_sq1_distance);
		input_run.setText(conf_sq2_distance);
		
        LinearLayout l1=(LinearLayout) gview.findViewById(R.id.layout_spinner);
        // All three alert rows start hidden and become visible below only if the stored alert type
        // is not "none".
        l1.setVisibility( View.INVISIBLE);

        LinearLayout l2=(LinearLayout) gview.findViewById(R.id.layout_distance);
        l2.setVisibility( View.INVISIBLE);
        
        LinearLayout l3=(LinearLayout) gview.findViewById(R.id.layout_distance_t);
        l3.setVisibility( View.INVISIBLE);
        
        alert_val.setText(conf_halftime_val);

		buttonLED = (ToggleButton) rootView.findViewById(R.id.alert_status);
		
		// "none" is the only value that leaves the alert toggle unchecked; any other stored text,
		// including the default "distance", checks it and reveals the rows.
		if(!conf_halftime.equals("none")){
			buttonLED.setChecked(true);
    		toggle(gview);
		}
		ToggleButton buttonSTEP = (ToggleButton) rootView.findViewById(R.id.steps_toggle);
		// The step toggle starts checked only when the stored text is exactly "on".
		if(conf_stepcounter.equals("on")){
			buttonSTEP.setChecked(true);
		}
		SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);   

		buttonLED.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle(gview);
			}
		});	
		// The step toggle also calls toggle(), which only re-applies row visibility from the alert
		// toggle's state.
		buttonSTEP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle(gview);
			}
		});		

		final Spinner input_alerttype = (Spinner) gview.findViewById(R.id.alert_halftime);
		// Maps the stored alert text to a spinner position; text that matches no item selects
		// position 0.
		input_alerttype.setSelection(getIndex(input_alerttype, conf_halftime));
		
		//Save Button
		Button button_start = (Button) gview.findViewById(R.id.startit);
		button_start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Fields are looked up again from gview at click time, so the values saved are the
				// ones the user last edited.
				final TextView input_walk 	= (TextView) gview.findViewById(R.id.km_walk);
				final TextView input_run 	= (TextView) gview.findViewById(R.id.km_run);
				final ToggleButton input_stepcounter 	= (ToggleButton) gview.findViewById(R.id.steps_toggle);
				final TextView input_alertvalue = (TextView) gview.findViewById(R.id.alert_distance);

				ConfigHandler cf = new ConfigHandler(getActivity());
				cf.updateConfig(new Config("conf_sq1_distance",input_walk.getText().toString(), 0));
				cf.updateConfig(new Config("conf_sq2_distance",input_run.getText().toString(), 0));
				// The selected spinner item's text is stored as the alert type, so choosing "none"
				// leaves the rows hidden on the next load.
				cf.updateConfig(new Config("conf_halftime",input_alerttype.getSelectedItem().toString(), 0));
				cf.updateConfig(new Config("conf_halftime_value",input_alertvalue.getText().toString(), 0));
                if(input_stepcounter.isChecked()){ cf.updateConfig(new Config("conf_stepcounter","on", 0)); }else{ cf.updateConfig(new Config("conf_stepcounter","off", 0)); }
				cf.close();
				
				((MainActivity)getActivity()).displayView(2);
            }
        });		
        return rootView;
    }
    
    /**
     * The parameter is ignored and gview is always used, so this must only run after onCreateView
     * has set gview and buttonLED.
     */
    public void toggle(View v){
        if(buttonLED.isChecked()){
            LinearLayout l1=(LinearLayout) gview.findViewById(R.id.layout_spinner);
            l1.setVisibility( View.VISIBLE);

            LinearLayout l2=(LinearLayout) gview.findViewById(R.id.layout_distance);
            l2.setVisibility( View.VISIBLE);
            
            LinearLayout l3=(LinearLayout) gview.findViewById(R.id.layout_distance_t);
            l3.setVisibility( View.VISIBLE);
        }else{
            LinearLayout l1=(LinearLayout) gview.findViewById(R.id.layout_spinner);
            l1.setVisibility( View.INVISIBLE);

            LinearLayout l2=(LinearLayout) gview.findViewById(R.id.layout_distance);
            l2.setVisibility( View.INVISIBLE);
            
            LinearLayout l3=(LinearLayout) gview.findViewById(R.id.layout_distance_t);
            l3.setVisibility( View.INVISIBLE);            
        }
    }
    
  /**
   * A linear scan with no early exit, so if items repeat, the last match wins. Items are compared
   * with equals against the string, and no match returns 0.
   */
  private int getIndex(Spinner spinner, String myString){
  int index = 0;
  for (int i=0;i<spinner.getCount();i++){
   if (spinner.getItemAtPosition(i).equals(myString)){
     index = i;
   }
  }
  return index;
 } 
}
