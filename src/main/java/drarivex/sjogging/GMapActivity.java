/*
 * Shows every stored workout that has tracking data as an azure marker on a Google map, and draws
 * one workout's route as a green line. The map arrives asynchronously through onMapReady, which
 * then runs setUpMap to build the custom info window, add one marker per workout and fit the
 * camera around them. Each marker's snippet packs the workout id and its duration as "id#minutes",
 * and getInfoContents splits it again. The id goes into active_marker, which setPolyline reads to
 * redraw the route. Opening the screen with a "workoutid" extra draws that route at once, without
 * a tap.
 */
package drarivex.sjogging;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.List;

import drarivex.sjogging.database.db_tracking;
import drarivex.sjogging.database.db_workouts;
import drarivex.sjogging.database.tracking;
import drarivex.sjogging.database.workouts;

public class GMapActivity extends FragmentActivity implements
		OnMapReadyCallback {

	/**
	 * Counts the markers placed in setUpMap; the camera is fitted to the bounds only when it is
	 * above zero.
	 */
	int completeworkouts;
	private GoogleMap mMap;
	private ViewGroup infoWindow;
	private TextView infoTitle;
	private TextView infoSnippet;
	private ImageButton infoButton;
	private Google_InfoWindowTouch infoButtonListener;
	private TextView trackId;

	PolylineOptions pOptions;
	Polyline line;
	Marker markers;
	/**
	 * Workout id whose track setPolyline draws. It is set from a tapped marker's snippet or from
	 * the launch extra.
	 */
	int active_marker = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Runs from onResume only, so the map is asked for once. The local MapFragment variable
	 * shadows the field, which stays null until onMapReady assigns it.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapFragment.
			MapFragment mMap = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.mapx));
			mMap.getMapAsync(this);

		}
	}

	/** Map is ready to initiate after it finished loading **/
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		setUpMap();
	}

	private void setUpMap() {

		final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.maplayout);

		// The 59 dp value is converted to device pixels before it is handed to the wrapper layout
		// together with the map.
		mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59));

		this.infoWindow = (ViewGroup) getLayoutInflater().inflate(
				R.layout.google_infowindow, null);
		this.infoTitle = (TextView) infoWindow.findViewById(R.id.title);
		this.infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
		this.trackId = (TextView) infoWindow.findViewById(R.id.trackid);
		this.infoButton = (ImageButton) infoWindow.findViewById(R.id.button);

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
			}
		});

		// The button listener is told which marker is current in getInfoContents. A confirmed
		// click then zooms the camera to that marker at level 15.
		this.infoButtonListener = new Google_InfoWindowTouch(infoButton) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				// Zoom in on the marker whose info window button was clicked
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(marker.getPosition()) // Sets the target of the
														// camera
						.zoom(15) // Sets the zoom
						.build(); // Creates a CameraPosition from the builder
				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}
		};

		infoButton.setOnTouchListener(infoButtonListener);

		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the map's default window frame, so only the inner contents
				// come from getInfoContents.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {

				// Setting up the infoWindow with current's marker info

				String[] spt = marker.getSnippet().split("#");
				infoTitle.setText(marker.getTitle());
				infoSnippet.setText(spt[1]);

				trackId.setText(spt[0]);

				// We must call this to set the current marker and infoWindow
				// references
				// to the button

				infoButtonListener.setMarker(marker);
				// Opening an info window also switches the drawn route to that marker's workout.
				active_marker = Integer.parseInt(spt[0]);
				setPolyline();

				// Return info window contents

				mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
				return infoWindow;
			}
		});

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		db_workouts db = new db_workouts(getBaseContext());
		List<workouts> wks = db.getAllWorkouts();
		completeworkouts = 0;

		for (workouts out : wks) {
			// A new tracking database handle is opened and closed for each workout. Workouts
			// without a tracking row get no marker and are left out of the bounds.
			db_tracking tdb = new db_tracking(getBaseContext());
			tracking tdata = tdb.getTracking(out.getID());
			tdb.close();

			if (tdata != null) {

				int id = out.getID();
				String time = out.getSeconds().toString();
				String dist = out.getDistance();
				String workout_koords = tdata.getCoords();

				// Coordinates are stored as "lat,lng" pairs separated by "/". For
				// "52.1,13.4/52.2,13.5" the marker lands on 52.2, 13.5.
				String[] kosplit1 = workout_koords.split("/");

				// The marker is placed on the last recorded coordinate
				String[] kosplit = kosplit1[kosplit1.length - 1].split(",");

				// For example, 1530 seconds gives 25.5, which the format prints as "25.50".
				double secs = (Double.parseDouble(time)) / 60; // minutes
				DecimalFormat df = new DecimalFormat("###,##0.00");

				String disttype = getString(R.string.sys_dist_type);
				getString(R.string.workout_title);

				markers = mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(kosplit[0]),
										Double.parseDouble(kosplit[1])))
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
						.snippet(id + "#" + df.format(secs) + " min.")
						.title(out.getDate() + "\n" + dist + " " + disttype));

				// Each marker position widens the bounds that the camera is fitted to later.
				builder.include(new LatLng(Double.parseDouble(kosplit[0]),
						Double.parseDouble(kosplit[1])));

				Log.d("Koordstest", ":" + kosplit[0] + " / " + kosplit[1]);

				completeworkouts++;
			}
		}
		db.close();

		if (completeworkouts > 0) {
			final LatLngBounds bounds = builder.build();
			// The bounds move is deferred to the first camera change, when the map has been laid
			// out. The listener then removes itself, so later pans and zooms are not pulled back.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
							50));
					mMap.setOnCameraChangeListener(null);
				}
			});
		}

		// The launch extra carries the workout id as a string; it is parsed and its track drawn
		// right away.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			active_marker = Integer.parseInt(extras.getString("workoutid"));
			setPolyline();
		}

	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 59 dp at density
	 * 1.5 gives 88.5 + 0.5 = 89.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public void setPolyline() {

		// Removing the previous line keeps only one route on the map at a time.
		if (this.line != null) {
			line.remove();
		}

		db_tracking tdb = new db_tracking(getBaseContext());
		tracking Track = tdb.getTracking(active_marker);

		pOptions = new PolylineOptions().width(10).color(Color.GREEN)
				.geodesic(true);

		// Every "lat,lng" segment of the stored track becomes one vertex of the line, in recorded
		// order. The line is geodesic and 10 px wide.
		String[] splitlines = Track.getCoords().split("/");
		for (int sl = 0; sl < splitlines.length; sl++) {
			Log.d("Koors split2", ": " + splitlines[sl]);

			String[] slcoords = splitlines[sl].split(",");
			pOptions.add(new LatLng(Double.parseDouble(slcoords[0]), Double
					.parseDouble(slcoords[1])));
		}

		tdb.close();

		line = mMap.addPolyline(pOptions);

	}

	/**
	 * Shows a long "error" toast and closes the activity.
	 */
	public void errorClose() {
		Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG)
				.show();
		finish();
	}

}
