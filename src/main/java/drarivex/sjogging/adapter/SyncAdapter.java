/*
 * Adapts a list of workouts to rows of listitem_sync, putting each workout's date into
 * workout_title and reusing recycled rows.
 */
package drarivex.sjogging.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import drarivex.sjogging.R;
import drarivex.sjogging.database.workouts;

/**
 * Binds the workouts not yet synced to rows of listitem_sync: the date and the storage icon that
 * the sync screen changes after an upload.
 */
public class SyncAdapter extends BaseAdapter {

    /**
     * This is a raw list, so each element must be a workouts object or the cast in getView throws
     * ClassCastException.
     */
    private ArrayList data;
    private LayoutInflater inflater;
    public Resources res;

    public SyncAdapter(Activity a, ArrayList d, Resources resLocal) {
        data = d;
        res = resLocal;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) { return data.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row already holds the inflated layout, so only a new row is inflated. Passing
        // false keeps the parent from attaching the row, because the list attaches it itself.
        if (vi == null) {
            vi = inflater.inflate(R.layout.listitem_sync, parent, false);
        }
        TextView title = (TextView) vi.findViewById(R.id.workout_title);
        title.setText(((workouts) data.get(position)).getDate());
        return vi;
    }
}
