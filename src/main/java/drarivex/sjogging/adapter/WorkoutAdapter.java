/*
 * Binds the shared workout list to ListView rows. getView inflates listitem_workout only when no
 * recycled row is given, caches its views in a ViewHolder tag, and fills in the date, raw
 * distance, Toolbox-formatted time and sequence count. It also shows an icon for the "free" mode.
 * getCount never reports fewer than one row, so an empty list yields a single row that getView
 * leaves as inflated. Items and ids are just positions.
 */
package drarivex.sjogging.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import drarivex.sjogging.R;
import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.workouts;

public class WorkoutAdapter extends BaseAdapter { 

    private Activity activity;
    private ArrayList data;
    /**
     * Static, so each new adapter replaces the inflater held for all instances.
     */
    private static LayoutInflater inflater=null;
    public Resources res;
    workouts tempValues=null;
    int i=0;

    public WorkoutAdapter(Activity a, ArrayList d, Resources resLocal) {
        activity = a;
        data=d;
        res = resLocal;
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
    	// For example, 0 workouts gives 1 row and 3 workouts give 3.
    	return data.size()<=0?1:data.size();
    }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) {  return position;  }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        ViewHolder holder;

        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its views are looked up once.
        if(convertView==null){

            /****** Inflate listitem_workout.xml file for each row *******/
            vi = inflater.inflate(R.layout.listitem_workout, null);

            /****** View Holder Object to contain listitem_workout.xml file elements ******/
            holder = new ViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.workout_title);
            holder.distance = (TextView) vi.findViewById(R.id.workout_distance);
            holder.time = (TextView) vi.findViewById(R.id.workout_time);
            holder.sequences = (TextView) vi.findViewById(R.id.workout_sequences);
            holder.ico = (ImageView) vi.findViewById(R.id.workout_ico);

            /************  Set holder with LayoutInflater ************/
            vi.setTag( holder );
        }else{
            holder=(ViewHolder)vi.getTag();
        }

        // Skips filling for the placeholder row that getCount adds when the data is empty.
        if(data.size()>0) {
            tempValues=null;
            // data is a raw ArrayList, so each element is cast to workouts.
            tempValues = ( workouts ) data.get( position );

    		String t_title = activity.getString(R.string.workout_title);
    		String t_dist = activity.getString(R.string.workout_distance);
            String t_time = activity.getString(R.string.workout_time);
            String t_sq = activity.getString(R.string.workout_sequences);
    		
    		String d_type = activity.getString(R.string.sys_dist_type);
    		
    		DecimalFormat df = new DecimalFormat("###,##0.00");
    		
    		Double speedaverage_t = Double.parseDouble(tempValues.getDistance());
    		Double speedaverage_h = Double.parseDouble(tempValues.getSeconds().toString()) / 60 / 60;
    		Double speedaverage = speedaverage_t / speedaverage_h;
    		
    		Double kcalperstep = 0.03;
    		Double kcal = kcalperstep * tempValues.getSteps();
    		
    		Double minutes = Double.parseDouble(tempValues.getSeconds().toString()) / 60;
            
            holder.title.setText(tempValues.getDate());
            holder.distance.setText(tempValues.getDistance());
            // Appending "" turns the int into text, so setText does not treat it as a string
            // resource id.
            holder.sequences.setText(tempValues.getSequences()+"");
            
            Toolbox toolbox = new Toolbox();
    		// TimeFormer takes the seconds as a string.
    		String Timeformer = toolbox.TimeFormer(""+tempValues.getSeconds());
    		Log.d("Timeformer", "Seconds: " + tempValues.getSeconds() + ", Formatted:" + Timeformer);
    		holder.time.setText(Timeformer);
    		
            // Shows the icon for "free" and clears it otherwise, so a recycled row keeps no icon
            // of its earlier workout.
            if(tempValues.getMode().equals("free")){
            	holder.ico.setImageResource(R.drawable.ic_free_small);
            } else {
            	holder.ico.setImageDrawable(null);
            }
            
        }
        return vi;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        public TextView title;
        public TextView distance;
        public TextView speedaverage;
        public TextView time;
        public TextView calories;
        public TextView sequences;
        public TextView steps;
        public ImageView ico;

    }


}
