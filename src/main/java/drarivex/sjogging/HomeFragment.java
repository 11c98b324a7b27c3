/*
 * Builds the app's home screen. It shows the total workout count, the stored user mail (or
 * "disconnected") and links that open a rewards feed or a social page in ContentActivity. It also
 * adds a banner ad and an overflow menu leading to the profile and feedback screens. While the
 * view is built, a CheckRewards task posts the user and the "check-awards" action to the API. On a
 * reply other than "0", "error" or "nouser", the task fills in the reward text, fades in the
 * reward panel and plays a sound. user_mail, nstatus, gview and ll_reward are set in onCreateView
 * and then read by the click handlers and the background task.
 */
package drarivex.sjogging;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import drarivex.sjogging.classes.Toolbox;
import drarivex.sjogging.database.db_workouts;

/**
 * Main Page Fragment Show the short description about the App and options
 * Provides Links for facebook feed for example
 */

public class HomeFragment extends Fragment {

	View gview;
	Toolbox toolbox;
	String user_mail;
	/**
	 * Network state sampled once when the view is created; CheckRewards only uses it to show a
	 * warning toast.
	 */
	boolean nstatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		this.gview = rootView;

		toolbox = new Toolbox(getActivity(), getActivity());
		user_mail = toolbox.getDefaults("user_mail");
		nstatus = ((MainActivity) getActivity()).isNetworkAvailable();

		CheckRewards exec = new CheckRewards(getActivity(), getActivity(),
				rootView);
		exec.execute();

		// Count all workouts and build the string
		db_workouts getallwks = new db_workouts(getActivity());
		// Appending "" turns the count into a String, so setText shows the number instead of
		// treating it as a resource id.
		String allwks = getallwks.getWkCount() + "";

		TextView totalworkouts = (TextView) rootView
				.findViewById(R.id.startpage);

		getallwks.close();

		totalworkouts.setText(allwks);

		TextView account = (TextView) rootView.findViewById(R.id.goto_online);

		if (user_mail == null) {
			account.setText("disconnected");

		} else {
			account.setText(user_mail);
		}
		account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a stored mail, tapping the account text does nothing.
				if (user_mail != null) {
					// link
					String reward_feed = getString(R.string.url_rewards)
							+ user_mail;

					// reward
					Intent intent = new Intent((MainActivity) getActivity(),
							ContentActivity.class);
					intent.putExtra("feed", reward_feed);
					startActivity(intent);
				}
			}
		});

		TextView fb = (TextView) rootView.findViewById(R.id.goto_facebook);
		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String facebook_link = "https://social.example/app-page";

				Intent intent = new Intent((MainActivity) getActivity(),
						ContentActivity.class);
				intent.putExtra("feed", facebook_link);
				startActivity(intent);
			}
		});

		getActivity().getActionBar();

		this.setHasOptionsMenu(true);
		getOverflowMenu();

		// build AdMob
		AdView adView = new AdView(getActivity());

		String bbkey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

		adView.setAdUnitId(bbkey);
		adView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout adLinLay = (LinearLayout) rootView.findViewById(R.id.gAd);

		adLinLay.addView(adView);

		AdRequest.Builder adReq = new AdRequest.Builder();
		AdRequest adRequest = adReq.build();

		adView.loadAd(adRequest);

		// The task was started above, before this assignment. Its onPostExecute runs later on the
		// main thread, after onCreateView returns, so ll_reward is already set when it is faded
		// in.
		ll_reward = (LinearLayout) rootView.findViewById(R.id.reward);
		ll_reward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This panel is only faded in after a reward reply, and "nouser" replies are
				// filtered out, so user_mail is set when it is tapped.
				toolbox.AnimationFadeOut(ll_reward);

				String reward_feed = getString(R.string.url_rewards)
						+ user_mail;

				// reward
				Intent intent = new Intent((MainActivity) getActivity(),
						ContentActivity.class);
				intent.putExtra("feed", reward_feed);
				startActivity(intent);
			}

		});

		return rootView;

	}

	// Rewards

	LinearLayout ll_reward;

	// Enhanced Menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means only this fragment's extended menu items are shown.
		menu.clear();
		inflater.inflate(R.menu.menu_extendet, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret_val = false;

		if (item.getItemId() == R.id.action_extendet_profile) {
			((MainActivity) getActivity()).startFragment(new ProfileFragment(),
					getString(R.string.profile));
			ret_val = true;
		} else if (item.getItemId() == R.id.action_extendet_feedback) {
			((MainActivity) getActivity()).startFragment(new AboutFragment(),
					"Feedback");
			ret_val = true;
		} else {
			// Items not handled here go to the default handling, and its result is returned.
			ret_val = super.onOptionsItemSelected(item);
		}

		return ret_val;
	}

	// Forces the overflow menu even on devices with a hardware menu key
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration
					.get(getActivity());
			// Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey flag to
			// false. Any failure is only printed, and the menu keeps its default behaviour.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class CheckRewards extends AsyncTask<String, String, String> {

		private Context mContext;
		public Activity activity;
		public View view;

		public CheckRewards(Context context, Activity activity, View v) {
			this.mContext = context;
			this.activity = activity;
			this.view = v;
		}

		@Override
		protected void onPreExecute() {
			// The request still runs without a network; the toast is only a warning.
			if (!nstatus) {
				Toast.makeText(mContext, "connection lost", Toast.LENGTH_LONG)
						.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {

			String res;

			// Without a stored mail no request is sent. The "nouser" result is ignored by
			// onPostExecute.
			if (user_mail == null) {
				res = "nouser";
			} else {
				// Postdata
				final String API_URL = getString(R.string.url_api);
				final String API_ACTION = "check-awards";

				final String API_PARAM_USER = user_mail;

				String query = null;

				try {
					query = String.format("user=%s&action=%s",
							URLEncoder.encode(API_PARAM_USER, "UTF-8"),
							URLEncoder.encode(API_ACTION, "UTF-8"));
				} catch (UnsupportedEncodingException uee) {
					return uee.getMessage();
				}
				try {
					{
						URL url = new URL(API_URL);
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Accept-Charset", "UTF-8");
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded;charset=UTF-8");

						try (OutputStream output = connection.getOutputStream()) {
							output.write(query.getBytes("UTF-8"));
						}

						// Reading the input stream completes the request. An HTTP error status
						// throws here and is handled by the catch below.
						connection.getInputStream();

						res = toolbox.readInputStreamToString(connection);

					}

				} catch (Exception e) {
					// On any failure, the result is "error", which onPostExecute leaves alone.
					res = "error";
				}
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Any other result is used as the value in the reward text. For example, a reply of
			// "3" is formatted into reward_desc before the panel fades in.
			if (!result.equals("0") && !result.equals("error")
					&& !result.equals("nouser")) {
				String rwd_txt = getResources().getString(R.string.reward_desc);
				String activity_txt = String.format(rwd_txt, result);
				TextView rwtext = (TextView) gview.findViewById(R.id.reward_desc);
				rwtext.setText(activity_txt);

				toolbox.AnimationFadeIn(ll_reward);
				toolbox.PlaySound(R.raw.award);

			}
			Log.d("Execute Result", "test:" + result);

		}

	}

}
