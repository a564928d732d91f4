/*
 * Shows one room's relay switches and talks to the server about them. onCreate reads the room id,
 * relay count and a serialized room list from the launching intent, then hosts a PagerFragment
 * over that list. A click on a relay button or the title runs InvokeSwitchTask off the UI thread,
 * which sends a switch command through RoomsProvider and then uses the shared timer to make a
 * second provider call two seconds later. GetRoomStatusTask stores the fetched status list in
 * statusData, and setViews turns it into button glyphs and on/off colours. All AsyncTask starts go
 * through the UI thread: clicks arrive there, and Timer_Tick is posted with runOnUiThread.
 */
package com.galletra.onecontrol.UI;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.fragments.PagerFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the room identity, view references and status fields that the click handler, the
 * background tasks and setViews read and write.
 */
public class RoomActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "RoomsActivity";
    /**
     * Shared with GetRoomStatusTask, which dismisses it after a status fetch if it is showing.
     */
    ProgressDialog progressFirst;

    LinearLayout layout4;
    ImageButton ibMaster, ibRoomAll, ibAutoRevoke;
    TextView tvTitle;
    ImageView ivMaster;
    Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;

    Bundle extras, args;

    /**
     * Room list from the "Data" bundle, handed on unchanged to PagerFragment.
     */
    List<RoomsModel> listData;
    /**
     * Written by GetRoomStatusTask in the background and read in its onPostExecute on the UI
     * thread.
     */
    List<RoomStatusModel> statusData;
    /**
     * Glyph letters picked by setViews, one per relay button; a type code outside "1" to "6"
     * leaves the previous letter, which is null before the first match.
     */
    String applianceType1, applianceType2, applianceType3, applianceType4, applianceType5, applianceType6, applianceType7, applianceType8;
    /**
     * noOfRelays is kept as text and parsed only in setViews, so a non-numeric value fails there
     * with NumberFormatException rather than here.
     */
    String noOfRelays, roomName, roomId;
    int totalRooms;

    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts this only before content is added, so it comes before the fragment
        // transaction below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The launching intent must carry extras and a "Data" bundle; without them the reads below
        // dereference null.
        extras = getIntent().getExtras();

        roomName = extras.getString("Room_Name");
        roomId = extras.getString("Room_Id");
        noOfRelays = extras.getString("No_Of_Relays");
        // getInt gives 0 when the key is absent.
        totalRooms = extras.getInt("Total_Rooms");
        args = getIntent().getBundleExtra("Data");
        // The unchecked cast holds only if the sender stored an ArrayList of RoomsModel under
        // "Data_serialize".
        listData = (ArrayList<RoomsModel>) args.getSerializable("Data_serialize");
        progressFirst = new ProgressDialog(this);
        // Carries the switch task's follow-up status call until onDestroy cancels it.
        timer = new Timer();

        // After a configuration change the fragment manager restores the existing fragment into
        // the content view, so a new PagerFragment is added only on a fresh start.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            // This local bundle shadows the args field and carries the list plus the start page to
            // the fragment.
            Bundle args = new Bundle();
            args.putSerializable("Data_serialize", (Serializable) listData);
            // Defaults to page 0 when the caller gave no position.
            args.putInt("ROOM_POSITION", getIntent().getIntExtra("ROOM_POSITION", 0));

            PagerFragment pagerFragment = new PagerFragment();
            pagerFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pagerFragment).commit();

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any follow-up status call still waiting out its two-second delay, and
        // Timer refuses new schedules after this.
        super.onDestroy();
        timer.cancel();
    }

    /**
     * runOnUiThread runs the Runnable at once when called on the UI thread and posts it otherwise,
     * so the AsyncTask inside always starts on the UI thread.
     */
    private void getReceiverStatus() {
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Starts one status fetch for roomId when a network is available, or shows a "No Internet."
     * dialog and fetches nothing.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (Utils.isNetworkAvailable(RoomActivity.this)) {
                GetRoomStatusTask getRoomStatusTask = new GetRoomStatusTask();
                getRoomStatusTask.execute(roomId);
            } else {
                Utils.showMessageDialog("No Internet.", RoomActivity.this);
            }
        }
    };

    /**
     * Created during construction on the main thread, so the no-argument Handler is bound to the
     * UI looper; a message with what 1 calls onResume, and any other value is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    onResume();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * findViewById returns null unless a layout holding these ids is already set, so this must run
     * after that layout is in place and before the click handler or setViews use the fields.
     */
    private void initializingViews() {
        layout4 = (LinearLayout) findViewById(R.id.layout4);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivMaster = (ImageView) findViewById(R.id.ivMaster);

        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);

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

        TextView tvFonts = (TextView) findViewById(R.id.tvFonts);
    }

    /**
     * Relay buttons send their own number as the switch code, and the title sends "R"; for
     * example, tapping btn3 runs InvokeSwitchTask with roomId, "3" and Utils.MACID. Any other view
     * id matches no case and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn1:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "1", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;
            case R.id.btn2:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "2", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }
                break;
            case R.id.btn3:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "3", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;
            case R.id.btn4:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "4", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;
            case R.id.btn5:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "5", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;
            case R.id.btn6:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "6", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;
            case R.id.btn7:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "7", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;
            case R.id.btn8:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "8", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }

                break;

            // The title sends "R" in place of a relay number.
            case R.id.tvTitle:
                if (Utils.isNetworkAvailable(RoomActivity.this)) {
                    InvokeSwitchTask invokeSwitchTask = new InvokeSwitchTask();
                    invokeSwitchTask.execute(roomId, "R", Utils.MACID);
                } else {
                    Utils.showMessageDialog("No Internet.", RoomActivity.this);
                }
                break;

        }
    }

    /**
     * Expects three params in order: room id, switch code and MAC id. status and statusC carry the
     * two provider replies, because doInBackground itself returns null.
     */
    private class InvokeSwitchTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;
        String status = "", statusC = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the network call and closed in
            // onPostExecute.
            progress = ProgressDialog.show(RoomActivity.this, null, "Loading...");
        }

        @Override
        protected String doInBackground(String... params) {

            RoomsProvider roomsProvider = new RoomsProvider(RoomActivity.this);
            status = roomsProvider.getInvokeSwitchFromServer(params[0], params[1], params[2]);

            // doInBackground returns without waiting for this, so onPostExecute runs first and
            // statusC is filled on the timer's thread about two seconds later; roomsProvider and
            // params are captured by the anonymous task.
            timer.schedule(new TimerTask() {
                public void run() {
                    statusC = roomsProvider.CallReceiversStatusCInServer(params[0], params[1]);
                }
            }, 2000);


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The isShowing check means the dialog is dismissed only while it is still on screen.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            // Only the exact, case-sensitive reply "Success" matches.
            if (status.equals("Success")) {
            }
        }
    }

    /**
     * Takes a single param, which is passed to InvokeAutoRevokeMToServer; the reply is kept in
     * status.
     */
    private class InvokeAutoRevokeTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(RoomActivity.this, null, "Loading...");
        }

        @Override
        protected String doInBackground(String... params) {

            RoomsProvider roomsProvider = new RoomsProvider(RoomActivity.this);
            status = roomsProvider.InvokeAutoRevokeMToServer(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Here the dialog is dismissed without checking isShowing first.
            progress.dismiss();
            if (status.equals("Success")) {
            }
        }
    }

    /**
     * Has no dialog of its own and relies on the activity's progressFirst.
     */
    private class GetRoomStatusTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RoomsProvider roomsProvider = new RoomsProvider(RoomActivity.this);
            // The field is assigned off the UI thread; AsyncTask makes this write visible to
            // onPostExecute.
            statusData = roomsProvider.getRoomStatusFromServer(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed only if something showed it, so a fetch that nobody was waiting on leaves
            // the screen as it is.
            if (progressFirst.isShowing()) {
                progressFirst.dismiss();
            }

            // A null or empty result leaves every view as it was.
            if (statusData != null && statusData.size() != 0) {
                setViews(statusData);
            }
        }
    }

    /**
     * Each pass of the loop writes the same views, so with several records the last one decides
     * what is shown; with two records, the buttons end up showing the second.
     */
    private void setViews(List<RoomStatusModel> tempStatusData) {


        for (int i = 0; i < tempStatusData.size(); i++) {
            // Exactly 8 relays shows layout4, which holds the extra buttons, and any other count
            // hides it; the value is parsed again on every pass.
            if (Integer.parseInt(noOfRelays) == 8) {
                // microcontroller with 8 relays
                layout4.setVisibility(View.VISIBLE);
            } else {
                layout4.setVisibility(View.GONE);
            }
            tvTitle.setText(tempStatusData.get(i).getRoomName());

            // appliance type codes map to glyphs of the settings font
            if (tempStatusData.get(i).getType1().equals("1")) {
                applianceType1 = "D";
            } else if (tempStatusData.get(i).getType1().equals("2")) {
                applianceType1 = "b";
            } else if (tempStatusData.get(i).getType1().equals("3")) {
                applianceType1 = "c";
            } else if (tempStatusData.get(i).getType1().equals("4")) {
                applianceType1 = "d";
            } else if (tempStatusData.get(i).getType1().equals("5")) {
                applianceType1 = "e";
            } else if (tempStatusData.get(i).getType1().equals("6")) {
                applianceType1 = "f";
            }

            // The same code-to-glyph mapping, repeated for each of relays 2 to 8.
            if (tempStatusData.get(i).getType2().equals("1")) {
                applianceType2 = "D";
            } else if (tempStatusData.get(i).getType2().equals("2")) {
                applianceType2 = "b";
            } else if (tempStatusData.get(i).getType2().equals("3")) {
                applianceType2 = "c";
            } else if (tempStatusData.get(i).getType2().equals("4")) {
                applianceType2 = "d";
            } else if (tempStatusData.get(i).getType2().equals("5")) {
                applianceType2 = "e";
            } else if (tempStatusData.get(i).getType2().equals("6")) {
                applianceType2 = "f";
            }

            if (tempStatusData.get(i).getType3().equals("1")) {
                applianceType3 = "D";
            } else if (tempStatusData.get(i).getType3().equals("2")) {
                applianceType3 = "b";
            } else if (tempStatusData.get(i).getType3().equals("3")) {
                applianceType3 = "c";
            } else if (tempStatusData.get(i).getType3().equals("4")) {
                applianceType3 = "d";
            } else if (tempStatusData.get(i).getType3().equals("5")) {
                applianceType3 = "e";
            } else if (tempStatusData.get(i).getType3().equals("6")) {
                applianceType3 = "f";
            }

            if (tempStatusData.get(i).getType4().equals("1")) {
                applianceType4 = "D";
            } else if (tempStatusData.get(i).getType4().equals("2")) {
                applianceType4 = "b";
            } else if (tempStatusData.get(i).getType4().equals("3")) {
                applianceType4 = "c";
            } else if (tempStatusData.get(i).getType4().equals("4")) {
                applianceType4 = "d";
            } else if (tempStatusData.get(i).getType4().equals("5")) {
                applianceType4 = "e";
            } else if (tempStatusData.get(i).getType4().equals("6")) {
                applianceType4 = "f";
            }

            if (tempStatusData.get(i).getType5().equals("1")) {
                applianceType5 = "D";
            } else if (tempStatusData.get(i).getType5().equals("2")) {
                applianceType5 = "b";
            } else if (tempStatusData.get(i).getType5().equals("3")) {
                applianceType5 = "c";
            } else if (tempStatusData.get(i).getType5().equals("4")) {
                applianceType5 = "d";
            } else if (tempStatusData.get(i).getType5().equals("5")) {
                applianceType5 = "e";
            } else if (tempStatusData.get(i).getType5().equals("6")) {
                applianceType5 = "f";
            }

            if (tempStatusData.get(i).getType6().equals("1")) {
                applianceType6 = "D";
            } else if (tempStatusData.get(i).getType6().equals("2")) {
                applianceType6 = "b";
            } else if (tempStatusData.get(i).getType6().equals("3")) {
                applianceType6 = "c";
            } else if (tempStatusData.get(i).getType6().equals("4")) {
                applianceType6 = "d";
            } else if (tempStatusData.get(i).getType6().equals("5")) {
                applianceType6 = "e";
            } else if (tempStatusData.get(i).getType6().equals("6")) {
                applianceType6 = "f";
            }

            if (tempStatusData.get(i).getType7().equals("1")) {
                applianceType7 = "D";
            } else if (tempStatusData.get(i).getType7().equals("2")) {
                applianceType7 = "b";
            } else if (tempStatusData.get(i).getType7().equals("3")) {
                applianceType7 = "c";
            } else if (tempStatusData.get(i).getType7().equals("4")) {
                applianceType7 = "d";
            } else if (tempStatusData.get(i).getType7().equals("5")) {
                applianceType7 = "e";
            } else if (tempStatusData.get(i).getType7().equals("6")) {
                applianceType7 = "f";
            }

            // Relay 8 gets its glyph even when layout4 is hidden, so showing the layout later
            // needs no re-mapping.
            if (tempStatusData.get(i).getType8().equals("1")) {
                applianceType8 = "D";
            } else if (tempStatusData.get(i).getType8().equals("2")) {
                applianceType8 = "b";
            } else if (tempStatusData.get(i).getType8().equals("3")) {
                applianceType8 = "c";
            } else if (tempStatusData.get(i).getType8().equals("4")) {
                applianceType8 = "d";
            } else if (tempStatusData.get(i).getType8().equals("5")) {
                applianceType8 = "e";
            } else if (tempStatusData.get(i).getType8().equals("6")) {
                applianceType8 = "f";
            }

            // The font is loaded from the assets again on every pass, and settings_font.ttf must
            // exist there or this call throws.
            Typeface tf1 = Typeface.createFromAsset(getAssets(), "settings_font.ttf");
            btn1.setTypeface(tf1);
            btn2.setTypeface(tf1);
            btn3.setTypeface(tf1);
            btn4.setTypeface(tf1);
            btn5.setTypeface(tf1);
            btn6.setTypeface(tf1);
            btn7.setTypeface(tf1);
            btn8.setTypeface(tf1);

            // A null appliance type shows as empty text on its button.
            btn1.setText(applianceType1);
            btn2.setText(applianceType2);
            btn3.setText(applianceType3);
            btn4.setText(applianceType4);
            btn5.setText(applianceType5);
            btn6.setText(applianceType6);
            btn7.setText(applianceType7);
            btn8.setText(applianceType8);

            // Only the exact string "true" lights the button green; anything else, such as "True"
            // or "1", shows it gray.
            if (tempStatusData.get(i).getStatus1().equals("true")) {
                btn1.setTextColor(Color.GREEN);
            } else {
                btn1.setTextColor(Color.GRAY);
            }

            if (tempStatusData.get(i).getStatus2().equals("true")) {
                btn2.setTextColor(Color.GREEN);
            } else {
                btn2.setTextColor(Color.GRAY);
            }

            if (tempStatusData.get(i).getStatus3().equals("true")) {
                btn3.setTextColor(Color.GREEN);
            } else {
                btn3.setTextColor(Color.GRAY);
            }

            if (tempStatusData.get(i).getStatus4().equals("true")) {
                btn4.setTextColor(Color.GREEN);
            } else {
                btn4.setTextColor(Color.GRAY);
            }

            if (tempStatusData.get(i).getStatus5().equals("true")) {
                btn5.setTextColor(Color.GREEN);
            } else {
                btn5.setTextColor(Color.GRAY);
            }

            if (tempStatusData.get(i).getStatus6().equals("true")) {
                btn6.setTextColor(Color.GREEN);
            } else {
                btn6.setTextColor(Color.GRAY);
            }

            if (tempStatusData.get(i).getStatus7().equals("true")) {
                btn7.setTextColor(Color.GREEN);
            } else {
                btn7.setTextColor(Color.GRAY);
            }

            // Relay 8 is coloured the same way whether or not its row is visible.
            if (tempStatusData.get(i).getStatus8().equals("true")) {
                btn8.setTextColor(Color.GREEN);
            } else {
                btn8.setTextColor(Color.GRAY);
            }
        }
    }
}
