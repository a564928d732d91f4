/*
 * Shows one room's switch panel, chosen by position from a serialized list of RoomsModel, and
 * drives it through background tasks. newInstance packs the position and list into the arguments,
 * and onCreateView reads them back, takes the room id and relay count, and wires the switch
 * buttons and title to onClick. Between onResume and the lifecycle callbacks that cancel it, a
 * Timer posts Timer_Tick to the UI thread every second, which starts GetRoomStatusTask and passes
 * its result to setViews. Tapping a switch or the title starts InvokeSwitchTask with a code, then
 * CallReceiversStatusCInServerTask, which schedules a delayed query on the same shared timer.
 */
package com.galletra.onecontrol.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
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

/**
 * Most fields are filled in onCreateView, so nothing here may touch the views before that runs.
 * The timer field is shared by the polling loop and by CallReceiversStatusCInServerTask.
 */
public class ApplianceFragment extends Fragment implements View.OnClickListener {

    /**
     * onCreateView reads this key with a default of -1. If the key is missing, listData.get(-1)
     * throws an IndexOutOfBoundsException.
     */
    private static final String KEY_POSITION = "position";
    List<RoomsModel> listData;
    private Activity mActivity;
    int mainPosition;
    View rootView;
    TextView tvTitle;
    String TAG = ApplianceFragment.class.getSimpleName();
    ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
    TextView ibMaster, ibRoomAll, ibAutoRevoke;
    ImageView ivMaster;
    /**
     * Both come from the selected room. setViews parses noOfRelays with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException on the first status result.
     */
    String roomId, noOfRelays;
    LinearLayout layout4;
    public TransparentProgressDialog progressFirst;
    /**
     * Written by GetRoomStatusTask on its background thread and read in its onPostExecute. Each
     * poll replaces the previous list.
     */
    List<RoomStatusModel> statusData;
    String applianceType1, applianceType2, applianceType3, applianceType4, applianceType5, applianceType6,
            applianceType7,applianceType8;

    /**
     * Replaced on every onResume. Because CallReceiversStatusCInServerTask schedules on whatever
     * instance this field holds at the time, that instance must not have been cancelled yet.
     */
    Timer timer;

    /**
     * The list is cast to Serializable here and cast back to ArrayList in onCreateView, so callers
     * must pass an ArrayList. For example, newInstance(2, rooms) builds the panel for
     * rooms.get(2).
     */
    public static ApplianceFragment newInstance(int position, List<RoomsModel> listData) {
        ApplianceFragment frag = new ApplianceFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position); // this is your fragment number
        args.putSerializable("Data_serialize", (Serializable) listData);
        frag.setArguments(args);
        return (frag);
    }

    /**
     * Returns the room name at position from the given list. A position outside the list throws.
     */
    public static String getTitle(Context ctxt, int position, List<RoomsModel> listData) {
        return (listData.get(position).getRoomName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreate runs before onCreateView, and the tasks, dialogs and
        // Timer_Tick all use this reference later.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appliance, container, false);
        // The unchecked cast needs the argument to be an ArrayList, as newInstance expects.
        listData = (ArrayList<RoomsModel>) getArguments().getSerializable("Data_serialize");
        mainPosition = getArguments().getInt(KEY_POSITION, -1);
        Log.e(TAG, "Position : " + mainPosition);
        roomId = listData.get(mainPosition).getRoomId();
        noOfRelays = listData.get(mainPosition).getNumOfRelays();
        // Must run after the inflate above, because initializingViews looks up every view through
        // rootView.
        initializingViews();
        progressFirst = new TransparentProgressDialog(mActivity, R.drawable.progress);

        TextView tvFonts = (TextView) rootView.findViewById(R.id.tvFonts);
        //Creating the Typeface
        Typeface tf1 = Typeface.createFromAsset(mActivity.getAssets(), "uifont.ttf");
        //Setting the TextField's Font
        tvFonts.setTypeface(tf1);

        // Puts each upper-case and lower-case letter on its own line, rendered in the typeface
        // loaded from assets.
        tvFonts.setText("A\nB\nC\nD\nE\nF\nG\nH\nI\nJ\nK\nL\nM\nN\nO\nP\nQ\nR\nS\nT\nU\nV\nW\nX\nY\nZ\na\nb\nc\nd\ne\nf\ng\nh\ni\nj\nk\nl\nm\nn\no\np\nq\nr\ns\nt\nu\nv\nw\nx\ny\nz");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "Present Position : "+mainPosition);
        Log.v(TAG, "Present Room : "+listData.get(mainPosition).getRoomName());

        // A cancelled Timer cannot be reused, so every resume creates a new one.
        timer = new Timer();
        // Polls the room status every 1000 ms, starting 1000 ms from now. Each tick hands
        // Timer_Tick to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own background thread, so it only posts work to the UI
                // thread.
                getReceiverStatus();
            }
        }, 1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Timer.cancel() can be called again without effect, so every lifecycle callback here may
        // call it. onResume starts polling again on a new Timer.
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

    private void getReceiverStatus() {
        // Called every second by the timer, so while offline this shows the message dialog on each
        // tick. The dialog and the task need the UI thread, so Timer_Tick runs there.
        mActivity.runOnUiThread(Timer_Tick);
    }

    /**
     * mActivity is read each time the Runnable runs, not when the field is created. Since API 11,
     * execute runs AsyncTasks one at a time on a shared serial executor. If a status request takes
     * longer than a second, later ticks wait in line behind it.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {

            if (Utils.isNetworkAvailable(mActivity)) {
                new GetRoomStatusTask().execute(roomId);
            } else
                Utils.showMessageDialog("No Internet.", mActivity);
        }

    };

    /**
     * Registers this fragment as the click listener for thirteen views. onClick only has cases for
     * btn1 to btn8 and tvTitle, so taps on ibMaster, ibRoomAll, ibAutoRevoke and ivMaster match no
     * case.
     */
    private void initializingViews() {


        layout4 = (LinearLayout) rootView.findViewById(R.id.layout4);

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ivMaster = (ImageView) rootView.findViewById(R.id.ivMaster);
        ibMaster = (TextView) rootView.findViewById(R.id.ibMaster);
        ibRoomAll = (TextView) rootView.findViewById(R.id.ibRoomAll);
        ibAutoRevoke = (TextView) rootView.findViewById(R.id.ibAutoRevoke);

        btn1 = (ImageButton) rootView.findViewById(R.id.btn1);
        btn2 = (ImageButton) rootView.findViewById(R.id.btn2);
        btn3 = (ImageButton) rootView.findViewById(R.id.btn3);

        btn4 = (ImageButton) rootView.findViewById(R.id.btn4);
        btn5 = (ImageButton) rootView.findViewById(R.id.btn5);
        btn6 = (ImageButton) rootView.findViewById(R.id.btn6);

        btn7 = (ImageButton) rootView.findViewById(R.id.btn7);
        btn8 = (ImageButton) rootView.findViewById(R.id.btn8);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);

        ibMaster.setOnClickListener(this);
        ibRoomAll.setOnClickListener(this);
        ibAutoRevoke.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        ivMaster.setOnClickListener(this);



    }

    /**
     * Each switch button sends its own number as the second parameter, and the title sends "R".
     * Both tasks go to the serial executor in this order, so the switch command is sent first.
     * After that, CallReceiversStatusCInServerTask schedules its query. For example, tapping btn3
     * executes InvokeSwitchTask with (roomId, "3", Utils.MACID).
     */
    @Override
    public void onClick(View view) {
        // Loaded for every click and started only on the tapped switch button. The title case does
        // not animate.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom);
        switch (view.getId()) {

            case R.id.btn1:
                btn1.startAnimation(animation);
                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "1", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);


                break;
            case R.id.btn2:
                btn2.startAnimation(animation);
                if (Utils.isNetworkAvailable(mActivity)) {

                    new InvokeSwitchTask().execute(roomId, "2", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);

                break;
            case R.id.btn3:
                btn3.startAnimation(animation);
                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "3", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);
                break;

            case R.id.btn4:
                btn4.startAnimation(animation);

                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "4", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);
                break;


            case R.id.btn5:
                btn5.startAnimation(animation);

                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "5", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);
                break;
            case R.id.btn6:
                btn6.startAnimation(animation);
                if (Utils.isNetworkAvailable(mActivity)) {

                    new InvokeSwitchTask().execute(roomId, "6", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);
                break;
            case R.id.btn7:
                btn7.startAnimation(animation);

                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "7", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);
                break;
            case R.id.btn8:
                btn8.startAnimation(animation);

                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "8", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                } else
                    Utils.showMessageDialog("No Internet.", mActivity);
                break;
            // The title uses the code "R" where the buttons use a digit. It shows no animation.
            case R.id.tvTitle:
                if (Utils.isNetworkAvailable(mActivity)) {
                    new InvokeSwitchTask().execute(roomId, "R", Utils.MACID);
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                }
                else
                    Utils.showMessageDialog("No Internet.", mActivity);

                break;
        }
    }

    /**
     * Called on the UI thread from GetRoomStatusTask.onPostExecute with a non-empty list. layout4
     * is shown only when noOfRelays parses to 8, so "8" shows it and "4" hides it. The title is
     * set once per entry, so the last entry's room name is the one left on screen.
     */
    private void setViews(List<RoomStatusModel> model) {
        for (int i = 0; i < model.size(); i++) {

            if(Integer.parseInt(noOfRelays) == 8)
            {
                layout4.setVisibility(View.VISIBLE);
            }
            else
            {
                layout4.setVisibility(View.GONE);
            }
            tvTitle.setText(model.get(i).getRoomName());


            if (model.get(i).getStatus1().equals("true")) {
            }
            if (model.get(i).getStatus2().equals("true")) {
            }
            if (model.get(i).getStatus3().equals("true")) {
            }
            if (model.get(i).getStatus4().equals("true")) {
            }
            if (model.get(i).getStatus5().equals("true")) {
            }
            if (model.get(i).getStatus6().equals("true")) {
            }
            if (model.get(i).getStatus7().equals("true")) {
            }
            if (model.get(i).getStatus8().equals("true")) {
            }
        }
    }

    /**
     * status is written in doInBackground and read in onPostExecute. The return value is always
     * null, so status is the only way the outcome gets through. AsyncTask makes writes from
     * doInBackground visible in onPostExecute.
     */
    private class InvokeAutoRevokeTask extends AsyncTask<String, Void, String> {
        String status = "";
        /**
         * Built when the task is constructed, using getActivity(). The task must therefore be
         * created while the fragment is attached.
         */
        private TransparentProgressDialog pd = new TransparentProgressDialog(getActivity(), R.drawable.progress);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(mActivity);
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

    /**
     * doInBackground returns as soon as the query is scheduled. The server call happens on the
     * Timer thread two seconds later, so onPostExecute has already run by the time statusC is
     * assigned.
     */
    private class CallReceiversStatusCInServerTask extends AsyncTask<String, Void, String> {
        String status = "", statusC = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            final RoomsProvider provider = new RoomsProvider(mActivity);

            // Query the receiver status two seconds after the switch command
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Runs on the same single Timer thread as the one-second polling ticks. A slow
                    // call here delays those ticks until it returns.
                    statusC = provider.CallReceiversStatusCInServer(params[0], params[1]);
                }
            }, 2000);


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (status.equals("Success")) {
            }
        }
    }


    /**
     * Takes three parameters: room id, switch code and Utils.MACID. status is set in the
     * background and compared on the UI thread after the call.
     */
    private class InvokeSwitchTask extends AsyncTask<String, Void, String> {
        String status = "", statusC = "";
        private TransparentProgressDialog pd = new TransparentProgressDialog(getActivity(), R.drawable.progress);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(mActivity);
            status = provider.getInvokeSwitchFromServer(params[0], params[1], params[2]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // pd is dismissed here. onPreExecute does not show it.
            pd.dismiss();
            if (status.equals("Success")) {
            }
        }

    }

    /**
     * Each execution overwrites the shared statusData field. Only the tick that created this task
     * reads the field afterwards, in onPostExecute.
     */
    private class GetRoomStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(mActivity);
            statusData = provider.getRoomStatusFromServer(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses progressFirst once, on the first result that finds it showing.
            if (progressFirst.isShowing()) {
                progressFirst.dismiss();
            }
            // A null or empty result leaves the views showing whatever the last successful poll
            // set.
            if (statusData == null || statusData.size() == 0) {
            } else {
                setViews(statusData);
            }
        }
    }
}
