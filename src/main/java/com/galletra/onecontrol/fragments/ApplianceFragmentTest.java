/*
 * Displays one room's relays as eight glyph buttons, keeps them in step with the server by
 * polling, and sends switch commands on taps. newInstance packs the position and room list into
 * arguments. onCreate keeps the activity, onCreateView reads the arguments into roomId and
 * noOfRelays, and onResume starts a Timer that once a second posts Timer_Tick to the UI thread to
 * run GetRoomStatusTask. That task stores the reply in the shared statusData field and passes it
 * to setViews, which picks each button's glyph through getGlyph and its colour from the on/off
 * flag. A tap runs InvokeSwitchTask, then CallReceiversStatusCInServerTask, which uses the same
 * timer for a delayed refresh call.
 */
package com.galletra.onecontrol.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApplianceFragmentTest extends Fragment implements View.OnClickListener {

	/**
	 * Bundle key for the selected room's index; the room list itself travels under
	 * "Data_serialize".
	 */
	private static final String KEY_POSITION = "position";
	TextView ibAutoRevoke, tvTitle, ibMaster, ibRoomAll;
	Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
	ImageView ivMaster;
	LinearLayout layout4;
	View rootView;
	public TransparentProgressDialog progressFirst;
	Vibrator vibrator;
	private Activity mActivity;
	int mainPosition;
	/**
	 * Full room list from the arguments; mainPosition indexes into it to pick this fragment's
	 * room.
	 */
	List<RoomsModel> listData;

	/**
	 * Written by GetRoomStatusTask.doInBackground on a worker thread and read in its onPostExecute
	 * on the UI thread; each poll replaces the previous list.
	 */
	List<RoomStatusModel> statusData;
	String applianceType1, applianceType2, applianceType3, applianceType4, applianceType5, applianceType6, applianceType7, applianceType8;
	/**
	 * Both come from the selected room in onCreateView; noOfRelays must parse as an int because
	 * setViews calls Integer.parseInt on it.
	 */
	String roomId, noOfRelays;
	/**
	 * One Timer thread serves both the one-second status poll and the two-second delayed refresh
	 * calls scheduled by CallReceiversStatusCInServerTask.
	 */
	Timer timer;
	String TAG = "ApplianceFragment";

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			if (Utils.isNetworkAvailable(mActivity)) {
				new GetRoomStatusTask().execute(roomId);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
		}
	};

	/**
	 * The list is cast to Serializable, so the runtime list must implement it; onCreateView later
	 * casts it to ArrayList, so an ArrayList is what works end to end.
	 */
	public static ApplianceFragmentTest newInstance(int position, List<RoomsModel> allRooms) {
		ApplianceFragmentTest f = new ApplianceFragmentTest();
		Bundle b = new Bundle();
		b.putInt(KEY_POSITION, position);
		b.putSerializable("Data_serialize", (Serializable) allRooms);
		f.setArguments(b);
		return f;
	}


	/**
	 * Returns the name of the room at position; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public static String getTitle(Context ctxt, int position, List<RoomsModel> allRooms) {
		return (allRooms.get(position).getRoomName());
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept here because onCreateView, the click handler and every task use mActivity, and
		// onCreate runs before any of them.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.fragment_appliance_test, container, false);
		// The cast needs the list passed to newInstance to be an ArrayList; another List type
		// fails here with ClassCastException.
		listData = (ArrayList<RoomsModel>) getArguments().getSerializable("Data_serialize");
		vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// -1 is returned only when the argument is absent, and listData.get(-1) below would then
		// throw, so the fragment must be built through newInstance.
		mainPosition = getArguments().getInt(KEY_POSITION, -1);
		Log.e(TAG, "Position : " + mainPosition);
		roomId = listData.get(mainPosition).getRoomId();
		noOfRelays = listData.get(mainPosition).getNumOfRelays();

		initializingViews();

		// Not shown here; GetRoomStatusTask dismisses it only if something else has shown it.
		progressFirst = new TransparentProgressDialog(mActivity, R.drawable.progress);


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "Present Position : " + mainPosition);
		Log.v(TAG, "Present Room : " + listData.get(mainPosition).getRoomName());

		// A cancelled Timer cannot be reused, so every resume creates a new one.
		timer = new Timer();
		// Polls room status every 1000 ms, starting 1000 ms from now. Each tick hands Timer_Tick to
		// the UI thread, which starts a new GetRoomStatusTask; those tasks queue behind each other
		// rather than overlap.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, not the UI thread.
				getReceiverStatus();
			}
		}, 1000, 1000);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Polling stops at the first of onPause, onStop, onDestroy or onDetach; repeat cancels do
		// nothing. onResume starts it again on a new Timer.
		timer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
		timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		timer.cancel();
	}

	/*
	 * when requested device will reply the Status of Device so to get that
	 * data
	 * for that we going to call AsycTask for a particular URl
	 */

	private void getReceiverStatus() {
		// This is called from the timer thread once a second; the task and the "No Internet."
		// dialog need the UI thread, so Timer_Tick runs there. With no network, nothing is sent on
		// that tick, and the check runs again on the next one.
		mActivity.runOnUiThread(Timer_Tick);
	}

	/* initializing all views */

	private void initializingViews() {

		// Views must be looked up before listeners are attached below, and setViews relies on
		// these fields being set.
		layout4 = (LinearLayout) rootView.findViewById(R.id.layout4);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		ivMaster = (ImageView) rootView.findViewById(R.id.ivMaster);

		btn1 = (Button) rootView.findViewById(R.id.btn1);
		btn2 = (Button) rootView.findViewById(R.id.btn2);
		btn3 = (Button) rootView.findViewById(R.id.btn3);
		btn4 = (Button) rootView.findViewById(R.id.btn4);
		btn5 = (Button) rootView.findViewById(R.id.btn5);
		btn6 = (Button) rootView.findViewById(R.id.btn6);
		btn7 = (Button) rootView.findViewById(R.id.btn7);
		btn8 = (Button) rootView.findViewById(R.id.btn8);

		/* Click Listeners */

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		// ivMaster has no case in onClick, so a tap on it vibrates and then falls to the default
		// branch.
		ivMaster.setOnClickListener(this);


	}

	@Override
	public void onClick(View view) {

		// Loaded on every click, and the vibration below fires for any clicked view, including
		// tvTitle and ivMaster.
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);

		// Vibrate for 150 milliseconds
		vibrator.vibrate(150);

		// Each relay button sends its own number as a string; for btn3 the call is execute(roomId,
		// "3", Utils.MACID). With AsyncTask's default serial executor, the switch request finishes
		// before the refresh task schedules its delayed call.
		switch (view.getId()) {

		case R.id.btn1:
			btn1.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "1", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}

			break;

		case R.id.btn2:
			btn2.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "2", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}

			break;

		case R.id.btn3:
			btn3.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "3", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		case R.id.btn4:
			btn4.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "4", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		case R.id.btn5:
			btn5.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "5", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		case R.id.btn6:
			btn6.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "6", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		case R.id.btn7:
			btn7.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "7", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		case R.id.btn8:
			btn8.startAnimation(animation);
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "8", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		case R.id.tvTitle:
			// "R" switches the whole room
			if (Utils.isNetworkAvailable(mActivity)) {
				new InvokeSwitchTask().execute(roomId, "R", Utils.MACID);
				new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
			} else {
				Utils.showMessageDialog("No Internet.", mActivity);
			}
			break;

		default:
			break;

		}

	}

	/*
	 * Once we get the Status Data of particular Device, now we are going to
	 * display the data in that corresponding Menu(Based on device Status)
	 *
	 */
	private void setViews(List<RoomStatusModel> model) {

		// Every entry rewrites all eight buttons and the title, so with several entries only the
		// last one stays on screen.
		for (int i = 0; i < model.size(); i++) {

			// A noOfRelays of "8" shows layout4 and any other number hides it; a non-numeric value
			// throws NumberFormatException.
			if (Integer.parseInt(noOfRelays) == 8) {
				layout4.setVisibility(View.VISIBLE);
			} else {
				layout4.setVisibility(View.GONE);
			}
			tvTitle.setText(model.get(i).getRoomName());
			/* based on which type of device we are going to display their Status */
			applianceType1 = getGlyph(model.get(i).getType1(), model.get(i).getStatus1());
			applianceType2 = getGlyph(model.get(i).getType2(), model.get(i).getStatus2());
			applianceType3 = getGlyph(model.get(i).getType3(), model.get(i).getStatus3());
			applianceType4 = getGlyph(model.get(i).getType4(), model.get(i).getStatus4());
			applianceType5 = getGlyph(model.get(i).getType5(), model.get(i).getStatus5());
			applianceType6 = getGlyph(model.get(i).getType6(), model.get(i).getStatus6());
			applianceType7 = getGlyph(model.get(i).getType7(), model.get(i).getStatus7());
			applianceType8 = getGlyph(model.get(i).getType8(), model.get(i).getStatus8());

			// Loaded from assets on every iteration; the glyph letters only make sense in this
			// font.
			Typeface tf1 = Typeface.createFromAsset(mActivity.getAssets(), "uifont.ttf");
			btn1.setTypeface(tf1);
			btn2.setTypeface(tf1);
			btn3.setTypeface(tf1);
			btn4.setTypeface(tf1);
			btn5.setTypeface(tf1);
			btn6.setTypeface(tf1);
			btn7.setTypeface(tf1);
			btn8.setTypeface(tf1);

			btn1.setText(applianceType1);
			btn2.setText(applianceType2);
			btn3.setText(applianceType3);
			btn4.setText(applianceType4);
			btn5.setText(applianceType5);
			btn6.setText(applianceType6);
			btn7.setText(applianceType7);
			btn8.setText(applianceType8);

			// Only the exact string "true" gives the cyan colour; anything else, such as "True" or
			// "1", shows gray.
			if (model.get(i).getStatus1().equals("true")) {
				btn1.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn1.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus2().equals("true")) {
				btn2.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn2.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus3().equals("true")) {
				btn3.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn3.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus4().equals("true")) {
				btn4.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn4.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus5().equals("true")) {
				btn5.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn5.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus6().equals("true")) {
				btn6.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn6.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus7().equals("true")) {
				btn7.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn7.setTextColor(Color.GRAY);
			}

			if (model.get(i).getStatus8().equals("true")) {
				btn8.setTextColor(mActivity.getResources().getColor(R.color.cyan2));

			} else {
				btn8.setTextColor(Color.GRAY);
			}

		}

	}

	/**
	 * The glyph of a GetRoomStatus type letter ("A".."I", "@"), on or off, as
	 * ApplianceControlActivity draws it.
	 */
	private static String getGlyph(String type, String status) {
		// A null status or null type throws NullPointerException here or in the String switch. For
		// type "B" with status "false" the result is "P"; with "true" it is "Q".
		boolean on = status.equals("true");
		switch (type) {
			case "A":
				return on ? "G" : "H";
			case "B":
				return on ? "Q" : "P";
			case "C":
				return on ? "h" : "f";
			case "D":
				return on ? "K" : "a";
			case "E":
				return on ? "i" : "j";
			case "F":
				return on ? "l" : "x";
			case "G":
				return on ? "b" : "d";
			case "H":
				return on ? "q" : "p";
			case "I":
				return on ? "B" : "C";
			case "@":
				// "@" ignores the status and always shows the same glyph.
				return "|";
			default:
				return "";
		}
	}

	/*
	 * CallReceiversStatusCInServerTask :
	 * after switching ON/OFF, asks the server to refresh the receiver status
	 * with a delay of 2 seconds.
	 */

	private class CallReceiversStatusCInServerTask extends AsyncTask<String, Void, String> {
		String status = "";
		String statusC = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			final RoomsProvider provider = new RoomsProvider(mActivity);

			// params[0] is roomId and params[1] is Utils.MACID. The server call runs 2000 ms later
			// on the Timer thread, not on this worker, so it shares that thread with the status
			// polls and can delay them.
			timer.schedule(new TimerTask() {
				public void run() {
					statusC = provider.CallReceiversStatusCInServer(params[0], params[1]);
				}
			}, 2000);

			// Returns as soon as the call is scheduled, so onPostExecute runs before the delayed
			// server call has happened.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status.equals("Success")) {
			}
		}
	}

	private class InvokeAutoRevokeTask extends AsyncTask<String, Void, String> {
		String status = "";
		/**
		 * Built with getActivity() when the task object is created, so the task must be created
		 * while the fragment is attached.
		 */
		private TransparentProgressDialog pd = new TransparentProgressDialog(getActivity(), R.drawable.progress);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown for the length of the request and dismissed in onPostExecute, which runs after
			// doInBackground returns.
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			RoomsProvider provider = new RoomsProvider(mActivity);
			// params[0] is the only argument read; the provider's reply string is kept in status.
			status = provider.InvokeAutoRevokeMToServer(params[0]);


			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (status.equals("Success")) {
			}
		}
	}

	private class InvokeSwitchTask extends AsyncTask<String, Void, String> {

		String status = "";
		String statusC = "";
		private TransparentProgressDialog pd = new TransparentProgressDialog(getActivity(), R.drawable.progress);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			RoomsProvider provider = new RoomsProvider(mActivity);
			// Parameter order is roomId, switch id ("1".."8" or "R"), MAC id, matching the calls
			// in onClick.
			status = provider.getInvokeSwitchFromServer(params[0], params[1], params[2]);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();



			if (status.equals("Success")) {
			}
		}
	}

	/*
	 * To get which Device is on/off currently.
	 */
	private class GetRoomStatusTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			RoomsProvider provider = new RoomsProvider(mActivity);

			// Blocks this worker until the provider returns; the list may be null or empty, and
			// onPostExecute checks both.
			statusData = provider.getRoomStatusFromServer(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on every poll; once the dialog is dismissed, later polls skip it.
			if (progressFirst.isShowing()) {
				progressFirst.dismiss();
			}
			// A null or empty reply leaves the buttons as the previous successful poll left them.
			if (statusData != null) {
				if (statusData.size() != 0) {
					setViews(statusData);
				}

			}

		}
	}

}
