/*
 * Lists the user's stored workouts and lets a clicked row open its detail screen. Creating the
 * view cancels notification 1 and starts TheTask, which reads every workout, copies each with its
 * "mode" config value ("n/a" when absent) into CustomListViewValuesArr, and then binds that list
 * to a WorkoutAdapter. A row click stores the workout id and row position in tmp_id and tmp_index.
 * openHsMenu's popup reads these for its delete and map buttons, and it anchors to the list field,
 * which is only set once the task has found data.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import drarivex.sjogging.adapter.WorkoutAdapter;
import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.Config;
import drarivex.sjogging.database.ConfigHandler;
import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.workouts;

public class WorkoutlistFragment extends Fragment {

	public WorkoutlistFragment CustomListView = null;
	/**
	 * Shared with the adapter as the same list object. It is filled by TheTask and shrunk by the
	 * popup's delete button.
	 */
	public ArrayList<workouts> CustomListViewValuesArr = new ArrayList<workouts>();
	WorkoutAdapter adapter;
	View gview; 
	ListView list;
	/**
	 * Hold the workout id and list position of the last clicked row. tmp_index stays null until a
	 * click, and while it is null the delete button only dismisses the popup.
	 */
	private Integer tmp_id = 0;
	private Integer tmp_index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.workout, container, false);
		
		gview = rootView;
                
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification id 1 whenever this list's view is created.
		notificationManager.cancel(1);
		
		// The activity serves as both context and activity. The root view is passed so
		// onPostExecute can find the ListView in it.
		new TheTask(getActivity(), getActivity(), gview).execute();
		return rootView;
	}
	
    /***** Popup with workout details and delete / map actions ****/
    private void openHsMenu(workouts v) {
        
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View pop = layoutInflater.inflate(R.layout.op_workout, null);
        final PopupWindow popup = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        TextView title = (TextView) pop.findViewById(R.id.workout_title);
		TextView distance = (TextView) pop.findViewById(R.id.workout_distance);
		TextView time = (TextView) pop.findViewById(R.id.workout_time);		
		TextView sequences = (TextView) pop.findViewById(R.id.workout_sequences);
		TextView steps = (TextView) pop.findViewById(R.id.workout_steps);		
		TextView speedaverage = (TextView) pop.findViewById(R.id.workout_speedaverage);		
		TextView calories = (TextView) pop.findViewById(R.id.workout_calories);
		
		String t_title = getString(R.string.workout_title);
		String t_dist = getString(R.string.workout_distance);
		String t_time = getString(R.string.workout_time);
		String t_sq = getString(R.string.workout_sequences);
		String t_steps = getString(R.string.workout_steps);		
		String t_sav = getString(R.string.workout_speedaverage);
		String t_cal = getString(R.string.workout_calories);	
		
		String disttype = getString(R.string.sys_dist_type);
		String speedtype = getString(R.string.sys_speed_type);
		
		DecimalFormat df = new DecimalFormat("###,##0.00");
		workouts tempValues = (workouts) v;
		
		// Average speed is distance divided by seconds converted to hours. For example, "5.0" and
		// 1800 seconds give 5.0 / 0.5 = 10.00.
		Double speedaverage_t = Double.parseDouble(tempValues.getDistance());
		Double speedaverage_h = Double.parseDouble(tempValues.getSeconds().toString()) / 60 / 60;
		Double speedaveragev = speedaverage_t / speedaverage_h;
		
		// Calories are a flat 0.03 per step, so 4000 steps show as "~120.00 Kcal".
		Double kcalperstep = 0.03;
		Double kcal = kcalperstep * tempValues.getSteps();
		
		Double minutes = Double.parseDouble(tempValues.getSeconds().toString()) / 60;
		
		title.setText(t_title + "\n" + tempValues.getDate());
		distance.setText(
				t_dist + "\n" + 
						tempValues.getDistance() + "" +
						disttype);
		
		sequences.setText(t_sq + "\n" + tempValues.getSequences());
		steps.setText(t_steps + "\n" + tempValues.getSteps());
		speedaverage.setText(t_sav + "\n" + df.format(speedaveragev) + speedtype);
		calories.setText(t_cal + "\n" + "~" + df.format(kcal) + " Kcal");
		
		// format seconds
		Toolbox toolbox = new Toolbox();
		String Timeformer = toolbox.TimeFormer("" + tempValues.getSeconds());
		Log.d("Timeformer", "Seconds: " + tempValues.getSeconds() + ", Formatted:" + Timeformer);
		
		time.setText(t_time + "\n" + Timeformer);
		
		// check mode, if free change icon
		ConfigHandler checkmode = new ConfigHandler(getActivity());
		// Mode is stored as a config entry keyed by "mode" and the workout id as a string. Only
		// "free" adds the small icon left of the title.
		Config mode = checkmode.getConfig("mode", ""+tempValues.getID());	
		checkmode.close();
		if(mode != null) {
		    if(mode.getValue().equals("free")) {
		    	title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_free_small, 0, 0, 0);
		    }
		}
		
        TextView btnDel = (TextView) pop.findViewById(R.id.workout_list_del); 
        btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) { 
                	if(tmp_index != null) {
                    	// Fetching the element first makes this call remove(Object) with a
                    	// workout. Passing the Integer tmp_index directly would also pick
                    	// remove(Object) and match nothing.
                    	CustomListViewValuesArr.remove(CustomListViewValuesArr.get(tmp_index));
                        // Setting the adapter again makes the list redraw from the now shorter
                        // shared array.
                        list.setAdapter(adapter);
                        
                        db_workouts db = new db_workouts(getActivity());
                		// Deletes the workout row, then its tracking points, then its config
                		// entries, all keyed by tmp_id.
                		db.deleteWorkout(new workouts(tmp_id));
                		db.close();
                		
                		db_tracking tdb = new db_tracking(getActivity());
                		tdb.deleteTracking(tmp_id);
                		tdb.close();
                		
                		ConfigHandler deldb = new ConfigHandler(getActivity());
                    	deldb.deleteWorkoutConfig(""+String.valueOf(tmp_id));
                		deldb.close();
                		
                		// The adapter reports one row even for empty data, so the list is hidden
                		// rather than left showing a blank row.
                		if(CustomListViewValuesArr.size() == 0) { // Empty List
                			list.setVisibility(View.GONE);
                		}
                	}          
                    Log.d("Menu", "Del " + String.valueOf(tmp_index));
                    popup.dismiss();
                }
        });
        
        TextView btnCancel = (TextView) pop.findViewById(R.id.workout_list_cancel); 
        btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) { 
                	Log.d("Menu", "Click Cancel");
                    popup.dismiss();
                }
        });
        
        TextView btnloc = (TextView) pop.findViewById(R.id.workout_list_place); 
        db_tracking checktrack = new db_tracking(getActivity());
        // check if we have tracking data!
		if(checktrack.getTracking(tmp_id) == null) {
			btnloc.setVisibility(View.GONE);
		}
        btnloc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	Log.d("Menu", "Click loc");
				    String item = ""+String.valueOf(tmp_id);
				    Intent i;
				    // GMapActivity receives the workout id as a string extra named "workoutid".
				    i = new Intent(getActivity(), GMapActivity.class);
				    i.putExtra("workoutid", item);
				    startActivity(i);
                    popup.dismiss();
                }
        });

        // The popup fills the screen from the bottom and needs list to be non-null, which requires
        // TheTask to have loaded at least one workout.
        popup.showAtLocation(list, Gravity.BOTTOM, 0, 0);
    }
    
	class TheTask extends AsyncTask<Void, Void, Void> {
		public Activity activity;
		public View view;
		private Context mContext;	
		public TheTask(Context context, Activity a, View v) {
			mContext = context;
			activity = a;
			view = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// List Workout-Data
			Log.d("Reading: ", "Reading all Workouts..");
			// Uses the fragment's getActivity(), so the fragment must still be attached while this
			// runs off the UI thread.
			db_workouts db = new db_workouts(getActivity());
			
			int i = 0;
			int total_sqs = 0;
			int total_seconds = 0;
			int total_steps = 0;
			double total_dist = 0;
			
			List<workouts> wks = db.getAllWorkouts();
			db.close();
			for (workouts out : wks) {
				Log.d("List-ID: ", "" + out.getID());
				// Each database row is copied into a fresh workouts object so the mode, which
				// lives in the config store, can be attached.
				workouts sched = new workouts();
				sched.setID(out.getID());
				sched.setSequences(out.getSequences());
				sched.setSeconds(out.getSeconds());
				sched.setSteps(out.getSteps());
				sched.setDistance(out.getDistance());
				sched.setDate(out.getDate());
				
				// check mode, if free change icon
				ConfigHandler checkmode = new ConfigHandler(getActivity());
				// A config handler is opened and closed for each workout to look up its mode.
				Config mode = checkmode.getConfig("mode", ""+out.getID());
				if(mode != null) {
				    sched.setMode(mode.getValue());
				}else{
					sched.setMode("n/a");
				}
				checkmode.close();
				
				total_sqs += out.getSequences();
				total_seconds += out.getSeconds();
				total_steps += out.getSteps();
				total_dist += Double.parseDouble(out.getDistance());
				
				// Add workouts to the Arraylist!
				CustomListViewValuesArr.add(sched);

				i++;

			}
			// List Workout-Data - DONE
									
			return null;
		}// end doInBackground

		@Override
		protected void onPostExecute(Void result) {
			// With no workouts the adapter and click listener are never set, and list stays null.
			if(CustomListViewValuesArr.size() > 0) {
				Log.d("Listsize", ""+CustomListViewValuesArr.size());
                /******** Take Resources from Activity ***********/
                Resources res =activity.getResources();
                list = (ListView) view.findViewById(R.id.workoutlist);
                /**************** Create Custom Adapter *********/
				adapter=new WorkoutAdapter( activity, CustomListViewValuesArr,res );
                list.setAdapter( adapter );
                
                /******************* Add OnItemClickListener  ************************/
                list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        	// arg2 is the clicked row's position and indexes the shared array
                        	// directly.
                        	if(CustomListViewValuesArr.size() > 0) {
	                        	workouts v = CustomListViewValuesArr.get(arg2);
	                        	
	                    		//handle id
	                    		Integer id = v.getID();
	                    		// Saved for the popup actions, which read these fields instead of
	                    		// taking arguments.
	                    		tmp_id = id;
	                    		
	                    		// index used for list actions
	                    		tmp_index = arg2;
	                    		
	                    		Intent intent = new Intent(
	                    				(MainActivity) getActivity(), DetailActivity.class);
	                    		// DetailActivity receives the id as a string extra named "wid".
	                    		intent.putExtra("wid", "" + id); // pass the workout id to detailactivity
	                    		startActivity(intent);
	                    		
	                        }
                        }

                    }

                    );
			} // if data
			super.onPostExecute(result);
		}

	}// end TheTask
	
}
