/*
 * Shows the relays of one room as up to eight glyph buttons and keeps them in step with the server
 * by polling once a second while the activity is resumed. Each tick of the Timer created in
 * onResume reaches getReceiverStatus, which starts a GetRoomStatusTask; its result becomes
 * statusData and setViews draws it. A tap on a relay button reads the appliance type from
 * statusData. A plain relay is toggled with InvokeSwitchTask and then
 * CallReceiversStatusCInServerTask, which schedules a server-side status refresh two seconds later
 * on the same timer; a TV, AC or music player type opens its IR screen instead. The mode buttons,
 * menu actions and sync button use the same command-then-delayed-refresh pairing, and anything
 * that schedules on timer relies on onResume having created it first.
 */
package com.galletra.onecontrol.Child.ChildAdapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.Child.ChildModels.ChildRoomsModel;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.IRBlasterACActivity;
import com.galletra.onecontrol.IRBlasterMusicPlayerActivity;
import com.galletra.onecontrol.IRBlasterTVActivity;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the single click listener for the relay, mode and sync views, and onClick tells them
 * apart by view id.
 */
public class ChildAppliancesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * deviceLl is the button panel: it is hidden in onCreate and shown once the first poll
     * finishes. layout4 is shown only when the room has exactly eight relays.
     */
    LinearLayout deviceLl, layout4;
    /**
     * Relay buttons 1 to 8. The text of each is a letter drawn as a glyph of uifont.ttf, chosen
     * from the appliance type, and its colour follows the relay status.
     */
    TextView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
    Vibrator vibrator;
    Button btnMode1, btnMode2, btnMode3;
    ImageView btnSync;
    /**
     * Created anew in every onResume, because a cancelled java.util.Timer rejects new tasks. It
     * runs both the one-second poll and the two-second delayed refreshes on its single thread, so
     * a slow refresh call holds up the following poll ticks.
     */
    Timer timer;
    /**
     * Set to whatever each poll returns, on the UI thread in GetRoomStatusTask.onPostExecute. A
     * null or empty result clears it too, which makes onClick ignore relay taps again until a
     * later poll brings data.
     */
    List<RoomStatusModel> statusData;
    /**
     * Shown from onCreate and dismissed by the first poll that finishes, whatever that poll
     * returned.
     */
    public TransparentProgressDialog progressFirst;
    String TAG = ChildAppliancesActivity.class.getSimpleName();
    Toolbar toolbar;
    /**
     * Glyph letters chosen by setViews for buttons 1 to 8. They persist across polls, so a type
     * code that setViews does not recognise keeps the letter from an earlier poll; before any
     * match the field is still null.
     */
    String applianceType1;
    String applianceType2;
    String applianceType3;
    String applianceType4;
    String applianceType5;
    String applianceType6;
    String applianceType7;
    String applianceType8;
    /**
     * Rooms passed in by the caller. The entry at mainPosition is the room shown here, and the
     * master menu action walks every entry.
     */
    List<ChildRoomsModel> listData;
    /**
     * roomId is the room number of the shown room. uid comes from the USER_UID extra and is sent
     * as MacId in mode requests and as the id in the menu actions, relay 2 and the mode refreshes.
     */
    String roomId, uid;
    /**
     * noOfRelays decides whether layout4 is shown. mainPosition falls back to 0 when the
     * ROOM_POSITION extra is absent.
     */
    int noOfRelays, mainPosition;
    boolean noInternetShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_appliances);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The caller must pass Data_serialize with an entry at ROOM_POSITION. roomId and
        // noOfRelays are read from that entry once and kept for the life of the activity.
        mainPosition = getIntent().getIntExtra("ROOM_POSITION", 0);
        listData = getIntent().getParcelableArrayListExtra("Data_serialize");
        roomId = listData.get(mainPosition).getRoomNumber();

        uid = getIntent().getStringExtra("USER_UID");
        noOfRelays = listData.get(mainPosition).getNoOfRelays();

        initializingViews();
        setToolBar();
        // GetRoomStatusTask.onPostExecute makes the panel visible, so the buttons stay hidden
        // until the first poll finishes, at least a second after onResume.
        deviceLl.setVisibility(View.INVISIBLE);
        // The dialog stays up until a poll finishes. While offline no poll starts, so it remains
        // on screen together with the "No Internet." dialog from getReceiverStatus.
        progressFirst = new TransparentProgressDialog(ChildAppliancesActivity.this, R.drawable.progress);
        progressFirst.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer is needed here because onPause cancelled the previous one, and scheduling on
        // a cancelled Timer throws IllegalStateException.
        timer = new Timer();
        // poll the room status every second while visible
        timer.scheduleAtFixedRate(new TimerTask() {

            // Runs on the timer's background thread, so getReceiverStatus hands the work to the UI
            // thread. With scheduleAtFixedRate, a late tick is followed by catch-up ticks that
            // keep the average at one per second.
            @Override
            public void run() {
                getReceiverStatus();
            }
        }, 1000, 1000);
    }


    /**
     * Titles the bar with the shown room's name preceded by two spaces and puts the MacName
     * preference underneath. The up arrow arrives in onOptionsItemSelected as android.R.id.home.
     */
    public void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  " + listData.get(mainPosition).getRoomName());
        getSupportActionBar().setSubtitle(MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_applinace_control, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch ends by returning the superclass result, so the return value does not show
        // whether an item was handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_master:
                vibrator.vibrate(150);
                if (Utils.isNetworkAvailable(this)) {
                    // Sends the code "R" to every room in listData with uid as the id, one
                    // InvokeSwitchTask per room, and then asks for a delayed status refresh of the
                    // shown room only. With three rooms, three switch tasks and one refresh task
                    // are started.
                    for (int i = 0; i < listData.size(); i++) {
                        new InvokeSwitchTask().execute(listData.get(i).getRoomNumber(), "R", uid);
                    }
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);
                } else {
                    Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);

                }
                break;


            case R.id.action_room_all:
                vibrator.vibrate(150);
                if (Utils.isNetworkAvailable(this)) {
                    // Same "R" code as the master action, but for the shown room only.
                    new InvokeSwitchTask().execute(roomId, "R", uid);
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);

                } else {
                    Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                }

                break;


            case R.id.action_auto_revoke:
                vibrator.vibrate(150);
                if (Utils.isNetworkAvailable(this)) {
                    // The auto-revoke call and the delayed refresh both target the shown room.
                    new InvokeAutoRevokeTask().execute(roomId, uid);
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);
                } else {
                    Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);

                }
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll while the activity is not in the foreground and drops any delayed refresh
        // that has not yet run.
        timer.cancel();

    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop and onDestroy cancel the timer again. Timer.cancel has no effect after the first
        // call, so the repeated calls change nothing.
        timer.cancel();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Runs once per timer tick, on the UI thread. While offline, the "No Internet." dialog is shown
     * once, and again only after the network has come back in between.
     */
    private void getReceiverStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                    noInternetShown = false;
                    // Each tick starts a new GetRoomStatusTask. AsyncTask.execute runs tasks one
                    // at a time on a shared serial executor, so if a poll takes longer than a
                    // second, later polls and switch commands wait behind it.
                    new GetRoomStatusTask().execute(roomId, uid);
                } else if (!noInternetShown) {
                    noInternetShown = true;
                    Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                }
            }
        });
    }

    private void initializingViews() {
        deviceLl = (LinearLayout) findViewById(R.id.device_ll);

        btnSync = (ImageView) findViewById(R.id.btnSync);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        btn1 = (TextView) findViewById(R.id.btn1);
        btn2 = (TextView) findViewById(R.id.btn2);
        btn3 = (TextView) findViewById(R.id.btn3);
        btn4 = (TextView) findViewById(R.id.btn4);
        btn5 = (TextView) findViewById(R.id.btn5);
        btn6 = (TextView) findViewById(R.id.btn6);
        btn7 = (TextView) findViewById(R.id.btn7);
        btn8 = (TextView) findViewById(R.id.btn8);
        btnSync.setOnClickListener(this);
        btnMode1 = (Button) findViewById(R.id.btnMode1);
        btnMode2 = (Button) findViewById(R.id.btnMode2);
        btnMode3 = (Button) findViewById(R.id.btnMode3);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btnMode1.setOnClickListener(this);
        btnMode2.setOnClickListener(this);
        btnMode3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The animation and the three intents below are built on every click, even for taps that
        // end up neither animating nor starting an activity.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // The vibration comes before the empty-status check, so relay taps that are ignored still
        // vibrate.
        vibrator.vibrate(150);
        Intent intentTV = new Intent(this, IRBlasterTVActivity.class);
        Intent intentAC = new Intent(this, IRBlasterACActivity.class);
        Intent intentMP = new Intent(this, IRBlasterMusicPlayerActivity.class);

        // Until a poll has returned the room, the relay buttons have no type to act on.
        if ((statusData == null || statusData.isEmpty())
                && Arrays.asList(btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8).contains(v)) {
            return;
        }
        // types C, D and H are IR appliances (TV, AC, music player); the rest are plain relays
        switch (v.getId()) {
            case R.id.btn1:
                btn1.startAnimation(shake);
                // Only entry 0 of the latest poll result is consulted here. The check is
                // case-insensitive, so a lowercase code such as "c" also opens an IR screen.
                if (!statusData.get(0).getType1().equalsIgnoreCase("C")
                        && !statusData.get(0).getType1().equalsIgnoreCase("D")
                        && !statusData.get(0).getType1().equalsIgnoreCase("H")) {

                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        // Relay 1 is sent as the code "1" with Utils.MACID as the id, and the
                        // delayed refresh uses the same id.
                        new InvokeSwitchTask().execute(roomId, "1", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                    } else {
                        // Unlike the other relay branches, the dialog call here is wrapped in
                        // try/catch, and a failure is logged under the AppCntrlActivity tag.
                        try {
                            Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                        } catch (Exception e) {
                            Log.e("AppCntrlActivity", "Exception:-:" + e.getMessage());
                        }

                    }
                } else {

                    // The outer test lets through only C, D and H, ignoring case, so the final
                    // else below is taken for H alone and opens the music player screen.
                    if (statusData.get(0).getType1().equalsIgnoreCase("C")) {

                        // APPLIANCE_POS is 1-based and equals the button number. ROOM_NAME comes
                        // from the room at mainPosition.
                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 1);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType1().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 1);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 1);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btn2:
                btn2.startAnimation(shake);
                if (!statusData.get(0).getType2().equalsIgnoreCase("C")
                        && !statusData.get(0).getType2().equalsIgnoreCase("D")
                        && !statusData.get(0).getType2().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        // Relay 2 passes uid for both the switch and the refresh, while relays 1
                        // and 3 to 8 pass Utils.MACID.
                        new InvokeSwitchTask().execute(roomId, "2", uid);
                        new CallReceiversStatusCInServerTask().execute(roomId, uid);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }

                } else {

                    if (statusData.get(0).getType2().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 2);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType2().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 2);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 2);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btn3:
                btn3.startAnimation(shake);
                if (!statusData.get(0).getType3().equalsIgnoreCase("C")
                        && !statusData.get(0).getType3().equalsIgnoreCase("D")
                        && !statusData.get(0).getType3().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        // Relays 3 to 8 follow the same steps as relay 1, using their own number
                        // as the relay code and as APPLIANCE_POS; for btn3 these are "3" and 3.
                        new InvokeSwitchTask().execute(roomId, "3", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }
                } else {

                    if (statusData.get(0).getType3().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 3);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType3().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 3);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 3);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btn4:
                btn4.startAnimation(shake);
                if (!statusData.get(0).getType4().equalsIgnoreCase("C")
                        && !statusData.get(0).getType4().equalsIgnoreCase("D")
                        && !statusData.get(0).getType4().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        // For btn4 the type comes from getType4 of entry 0, and a plain relay
                        // sends the code "4".
                        new InvokeSwitchTask().execute(roomId, "4", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }

                } else {

                    if (statusData.get(0).getType4().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 4);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType4().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 4);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 4);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }

                }
                break;

            case R.id.btn5:
                btn5.startAnimation(shake);
                // A plain relay here sends the code "5"; an IR type opens its screen with
                // APPLIANCE_POS 5.
                if (!statusData.get(0).getType5().equalsIgnoreCase("C")
                        && !statusData.get(0).getType5().equalsIgnoreCase("D")
                        && !statusData.get(0).getType5().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        new InvokeSwitchTask().execute(roomId, "5", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }
                } else {

                    if (statusData.get(0).getType5().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 5);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType5().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 5);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 5);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btn6:
                btn6.startAnimation(shake);
                // A plain relay here sends the code "6"; an IR type opens its screen with
                // APPLIANCE_POS 6.
                if (!statusData.get(0).getType6().equalsIgnoreCase("C")
                        && !statusData.get(0).getType6().equalsIgnoreCase("D")
                        && !statusData.get(0).getType6().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        new InvokeSwitchTask().execute(roomId, "6", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }
                } else {

                    if (statusData.get(0).getType6().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 6);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType6().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 6);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 6);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btn7:
                btn7.startAnimation(shake);
                // A plain relay here sends the code "7"; an IR type opens its screen with
                // APPLIANCE_POS 7.
                if (!statusData.get(0).getType7().equalsIgnoreCase("C")
                        && !statusData.get(0).getType7().equalsIgnoreCase("D")
                        && !statusData.get(0).getType7().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        new InvokeSwitchTask().execute(roomId, "7", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }
                } else {

                    if (statusData.get(0).getType7().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 7);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType7().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 7);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 7);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btn8:
                btn8.startAnimation(shake);
                // Type 8 is read from entry 0 like the others, whatever the room's noOfRelays.
                if (!statusData.get(0).getType8().equalsIgnoreCase("C")
                        && !statusData.get(0).getType8().equalsIgnoreCase("D")
                        && !statusData.get(0).getType8().equalsIgnoreCase("H")) {
                    if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                        new InvokeSwitchTask().execute(roomId, "8", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);

                    } else {
                        Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                    }
                } else {

                    if (statusData.get(0).getType8().equalsIgnoreCase("C")) {

                        intentTV.putExtra("CONTROLLING", "Control");
                        intentTV.putExtra("ROOM_ID", roomId);
                        intentTV.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentTV.putExtra("APPLIANCE_POS", 8);
                        intentTV.putExtra("APPLIANCE_TYPE", "TV");
                        startActivity(intentTV);

                    } else if (statusData.get(0).getType8().equalsIgnoreCase("D")) {

                        intentAC.putExtra("CONTROLLING", "Control");
                        intentAC.putExtra("ROOM_ID", roomId);
                        intentAC.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentAC.putExtra("APPLIANCE_POS", 8);
                        intentAC.putExtra("APPLIANCE_TYPE", "AC");
                        startActivity(intentAC);

                    } else {
                        intentMP.putExtra("CONTROLLING", "Control");
                        intentMP.putExtra("ROOM_ID", roomId);
                        intentMP.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                        intentMP.putExtra("APPLIANCE_POS", 8);
                        intentMP.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                        startActivity(intentMP);

                    }


                }
                break;

            case R.id.btnSync:
                btnSync.startAnimation(shake);

                try {
                    // syncProcess declares throws Exception, so the call must be wrapped. Any
                    // exception is logged under TAG and the click otherwise ends quietly.
                    syncProcess();
                } catch (Exception e) {
                    Log.e(TAG, "Exception:-:" + e.getMessage());

                }

                break;

            case R.id.tvTitle:
                if (Utils.isNetworkAvailable(ChildAppliancesActivity.this)) {
                    // Sends "R" for the shown room with uid, the same request that action_room_all
                    // makes.
                    new InvokeSwitchTask().execute(roomId, "R", uid);
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);

                } else {
                    Utils.showMessageDialog("No Internet.", ChildAppliancesActivity.this);
                }
                break;


            case R.id.btnMode1:
                if (Utils.isNetworkAvailable(this)) {
                    // The mode number goes out as RelayNumber through Volley rather than an
                    // AsyncTask, and the delayed refresh that follows uses uid.
                    invokeModeMRequest(roomId, "1");
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);
                } else {
                    Utils.showMessageDialog("No Internet.", this);
                }
                break;


            case R.id.btnMode2:
                if (Utils.isNetworkAvailable(this)) {
                    invokeModeMRequest(roomId, "2");
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);
                } else {
                    Utils.showMessageDialog("No Internet.", this);
                }
                break;

            case R.id.btnMode3:
                if (Utils.isNetworkAvailable(this)) {
                    invokeModeMRequest(roomId, "3");
                    new CallReceiversStatusCInServerTask().execute(roomId, uid);
                } else {
                    Utils.showMessageDialog("No Internet.", this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Requests a delayed server status refresh and also polls immediately. While offline, two
     * dialogs are requested: one here and one from getReceiverStatus, unless that one already
     * shows.
     */
    private void syncProcess() throws Exception {

        if (Utils.isNetworkAvailable(this)) {
            new CallReceiversStatusCInServerTask().execute(roomId, uid);
        } else {
            Utils.showMessageDialog("No Internet.", this);
        }

        getReceiverStatus();
    }


    /**
     * Sends a mode command as an HTTP GET through the app-wide Volley queue and ignores the reply
     * body. The roomId parameter shadows the field, and every caller passes the field itself.
     */
    private void invokeModeMRequest(String roomId, String modeVal) {
        Utils.showProgressDialog(this);

        // For mode "2" in room 5 this builds baseUrl + "InvokeMode?MacId=" + uid + "&IMEI=" +
        // Utils.IMEI + "&RoomId=5&RelayNumber=2".
        final String url = ServiceHandler.baseUrl + "InvokeMode?" +
                "MacId=" + uid + "&" +
                "IMEI=" + Utils.IMEI + "&" +
                "RoomId=" + roomId + "&" +
                "RelayNumber=" + modeVal;

        Log.v("Appliance Control", "url : " + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    // Volley delivers both listeners on the main thread, and each one hides the
                    // Utils progress dialog, so either outcome closes it.
                    @Override
                    public void onResponse(String response) {
                        Utils.hideProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Appliance Control", "Error : " + error.getMessage());
                        Utils.hideProgressDialog();
                    }
                });


        AppController.getInstance().addToRequestQueue(strRequest);


    }


    // maps appliance type codes to glyphs of uifont.ttf and colours each button by its relay status
    private void setViews(List<RoomStatusModel> model) {

        // Every entry redraws all eight buttons, so with a two-entry list the second entry's types
        // and statuses are what remain on screen.
        for (int i = 0; i < model.size(); i++) {

            // The result is the same on every pass: exactly 8 shows layout4, and any other count,
            // such as 4 or 6, hides it.
            if (noOfRelays == 8) {
                layout4.setVisibility(View.VISIBLE);
            } else {
                layout4.setVisibility(View.GONE);
            }
            if (model.get(i).getType1().equals("A")) {
                applianceType1 = "G";
            } else if (model.get(i).getType1().equals("B")) {
                applianceType1 = "Q";
            } else if (model.get(i).getType1().equals("C")) {
                applianceType1 = "h";
            } else if (model.get(i).getType1().equals("D")) {
                applianceType1 = "K";
            } else if (model.get(i).getType1().equals("E")) {
                applianceType1 = "M";
            } else if (model.get(i).getType1().equals("F")) {
                applianceType1 = "l";
            } else if (model.get(i).getType1().equals("G")) {
                applianceType1 = "b";
            } else if (model.get(i).getType1().equals("H")) {
                applianceType1 = "q";
            } else if (model.get(i).getType1().equals("I")) {
                applianceType1 = "B";
            } else if (model.get(i).getType1().equals("@")) {
                applianceType1 = "|";
            }

            if (model.get(i).getType2().equals("A")) {
                applianceType2 = "G";
            } else if (model.get(i).getType2().equals("B")) {
                applianceType2 = "Q";
            } else if (model.get(i).getType2().equals("C")) {
                applianceType2 = "h";
            } else if (model.get(i).getType2().equals("D")) {
                applianceType2 = "K";
            } else if (model.get(i).getType2().equals("E")) {
                applianceType2 = "M";
            } else if (model.get(i).getType2().equals("F")) {
                applianceType2 = "l";
            } else if (model.get(i).getType2().equals("G")) {
                applianceType2 = "b";
            } else if (model.get(i).getType2().equals("H")) {
                applianceType2 = "q";
            } else if (model.get(i).getType2().equals("I")) {
                applianceType2 = "B";
            } else if (model.get(i).getType2().equals("@")) {
                applianceType2 = "|";
            }

            if (model.get(i).getType3().equals("A")) {
                applianceType3 = "G";
            } else if (model.get(i).getType3().equals("B")) {
                applianceType3 = "Q";
            } else if (model.get(i).getType3().equals("C")) {
                applianceType3 = "h";
            } else if (model.get(i).getType3().equals("D")) {
                applianceType3 = "K";
            } else if (model.get(i).getType3().equals("E")) {
                applianceType3 = "M";
            } else if (model.get(i).getType3().equals("F")) {
                applianceType3 = "l";
            } else if (model.get(i).getType3().equals("G")) {
                applianceType3 = "b";
            } else if (model.get(i).getType3().equals("H")) {
                applianceType3 = "q";
            } else if (model.get(i).getType3().equals("I")) {
                applianceType3 = "B";
            } else if (model.get(i).getType3().equals("@")) {
                applianceType3 = "|";
            }

            if (model.get(i).getType4().equals("A")) {
                applianceType4 = "G";
            } else if (model.get(i).getType4().equals("B")) {
                applianceType4 = "Q";
            } else if (model.get(i).getType4().equals("C")) {
                applianceType4 = "h";
            } else if (model.get(i).getType4().equals("D")) {
                applianceType4 = "K";
            } else if (model.get(i).getType4().equals("E")) {
                applianceType4 = "M";
            } else if (model.get(i).getType4().equals("F")) {
                applianceType4 = "l";
            } else if (model.get(i).getType4().equals("G")) {
                applianceType4 = "b";
            } else if (model.get(i).getType4().equals("H")) {
                applianceType4 = "q";
            } else if (model.get(i).getType4().equals("I")) {
                applianceType4 = "B";
            } else if (model.get(i).getType4().equals("@")) {
                applianceType4 = "|";
            }

            if (model.get(i).getType5().equals("A")) {
                applianceType5 = "G";
            } else if (model.get(i).getType5().equals("B")) {
                applianceType5 = "Q";
            } else if (model.get(i).getType5().equals("C")) {
                applianceType5 = "h";
            } else if (model.get(i).getType5().equals("D")) {
                applianceType5 = "K";
            } else if (model.get(i).getType5().equals("E")) {
                applianceType5 = "M";
            } else if (model.get(i).getType5().equals("F")) {
                applianceType5 = "l";
            } else if (model.get(i).getType5().equals("G")) {
                applianceType5 = "b";
            } else if (model.get(i).getType5().equals("H")) {
                applianceType5 = "q";
            } else if (model.get(i).getType5().equals("I")) {
                applianceType5 = "B";
            } else if (model.get(i).getType5().equals("@")) {
                applianceType5 = "|";
            }

            if (model.get(i).getType6().equals("A")) {
                applianceType6 = "G";
            } else if (model.get(i).getType6().equals("B")) {
                applianceType6 = "Q";
            } else if (model.get(i).getType6().equals("C")) {
                applianceType6 = "h";
            } else if (model.get(i).getType6().equals("D")) {
                applianceType6 = "K";
            } else if (model.get(i).getType6().equals("E")) {
                applianceType6 = "M";
            } else if (model.get(i).getType6().equals("F")) {
                applianceType6 = "l";
            } else if (model.get(i).getType6().equals("G")) {
                applianceType6 = "b";
            } else if (model.get(i).getType6().equals("H")) {
                applianceType6 = "q";
            } else if (model.get(i).getType6().equals("I")) {
                applianceType6 = "B";
            } else if (model.get(i).getType6().equals("@")) {
                applianceType6 = "|";
            }

            if (model.get(i).getType7().equals("A")) {
                applianceType7 = "G";
            } else if (model.get(i).getType7().equals("B")) {
                applianceType7 = "Q";
            } else if (model.get(i).getType7().equals("C")) {
                applianceType7 = "h";
            } else if (model.get(i).getType7().equals("D")) {
                applianceType7 = "K";
            } else if (model.get(i).getType7().equals("E")) {
                applianceType7 = "M";
            } else if (model.get(i).getType7().equals("F")) {
                applianceType7 = "l";
            } else if (model.get(i).getType7().equals("G")) {
                applianceType7 = "b";
            } else if (model.get(i).getType7().equals("H")) {
                applianceType7 = "q";
            } else if (model.get(i).getType7().equals("I")) {
                applianceType7 = "B";
            } else if (model.get(i).getType7().equals("@")) {
                applianceType7 = "|";
            }

            // Type 8 is mapped even when noOfRelays is below 8 and layout4 is hidden.
            if (model.get(i).getType8().equals("A")) {
                applianceType8 = "G";
            } else if (model.get(i).getType8().equals("B")) {
                applianceType8 = "Q";
            } else if (model.get(i).getType8().equals("C")) {
                applianceType8 = "h";
            } else if (model.get(i).getType8().equals("D")) {
                applianceType8 = "K";
            } else if (model.get(i).getType8().equals("E")) {
                applianceType8 = "M";
            } else if (model.get(i).getType8().equals("F")) {
                applianceType8 = "l";
            } else if (model.get(i).getType8().equals("G")) {
                applianceType8 = "b";
            } else if (model.get(i).getType8().equals("H")) {
                applianceType8 = "q";
            } else if (model.get(i).getType8().equals("I")) {
                applianceType8 = "B";
            } else if (model.get(i).getType8().equals("@")) {
                applianceType8 = "|";
            }


            // The letters set below render as glyphs only because of this typeface, which is
            // created anew on every pass of every poll.
            Typeface tf1 = Typeface.createFromAsset(getAssets(), "uifont.ttf");
            btn1.setTypeface(tf1);
            btn2.setTypeface(tf1);
            btn3.setTypeface(tf1);
            btn4.setTypeface(tf1);
            btn5.setTypeface(tf1);
            btn6.setTypeface(tf1);
            btn7.setTypeface(tf1);
            btn8.setTypeface(tf1);


            // A field that is still null clears the button's text, which happens for any position
            // whose type has never matched a code.
            btn1.setText(applianceType1);
            btn2.setText(applianceType2);
            btn3.setText(applianceType3);
            btn4.setText(applianceType4);
            btn5.setText(applianceType5);
            btn6.setText(applianceType6);
            btn7.setText(applianceType7);
            btn8.setText(applianceType8);


            // Only the exact string "true" colours a button cyan2; "TRUE", "1" or any other value
            // shows it grey.
            if (model.get(i).getStatus1().equals("true")) {
                btn1.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn1.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus2().equals("true")) {
                btn2.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn2.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus3().equals("true")) {
                btn3.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn3.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus4().equals("true")) {
                btn4.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn4.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus5().equals("true")) {
                btn5.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn5.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus6().equals("true")) {
                btn6.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn6.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus7().equals("true")) {
                btn7.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn7.setTextColor(Color.GRAY);
            }

            if (model.get(i).getStatus8().equals("true")) {
                btn8.setTextColor(getResources().getColor(R.color.cyan2));
            } else {
                btn8.setTextColor(Color.GRAY);
            }

        }
    }

    /**
     * Runs the auto-revoke call for one room on a background thread behind its own progress
     * dialog, which is shown in onPreExecute and dismissed in onPostExecute whatever the reply.
     */
    private class InvokeAutoRevokeTask extends AsyncTask<String, Void, String> {


        /**
         * Holds the provider's reply. doInBackground returns null, so the reply is read from this
         * field and not from the result parameter.
         */
        String status = "";
        private TransparentProgressDialog pd = new TransparentProgressDialog(ChildAppliancesActivity.this, R.drawable.progress);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(ChildAppliancesActivity.this);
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
     * Does its real work on the activity's timer. doInBackground only schedules a one-shot task
     * that calls the provider two seconds later on the timer thread, so the AsyncTask itself
     * finishes at once.
     */
    private class CallReceiversStatusCInServerTask extends AsyncTask<String, Void, String> {

        String status = "";
        String statusC = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            final RoomsProvider provider = new RoomsProvider(ChildAppliancesActivity.this);
            // ask the server for the receiver status two seconds later
            try {
                // Reads the timer field when it runs, so the task lands on whichever Timer
                // onResume created last. When the task follows an InvokeSwitchTask, the refresh
                // call comes about two seconds after that switch was queued.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the timer thread between poll ticks. A slow reply here postpones
                        // the following ticks, which then catch up at the fixed rate.
                        statusC = provider.CallReceiversStatusCInServer(params[0], params[1]);
                    }
                }, 2000);
            } catch (IllegalStateException e) {
                // onPause cancelled the timer before this task ran, so this refresh is dropped;
                // onResume starts the poll again.
                Log.e(TAG, "status C not scheduled : " + e.getMessage());
            }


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
     * Sends one switch code for a room on a background thread. The code is a relay number from "1"
     * to "8", or "R", and is sent together with an id.
     */
    private class InvokeSwitchTask extends AsyncTask<String, Void, String> {

        String status = "";
        String statusC = "";
        private TransparentProgressDialog pd = new TransparentProgressDialog(ChildAppliancesActivity.this, R.drawable.progress);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            RoomsProvider provider = new RoomsProvider(ChildAppliancesActivity.this);
            // Every caller passes the parameters in the order room id, code, id.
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


    /**
     * One poll: fetches the room's status list in the background, then on the UI thread publishes
     * it to statusData, closes the startup dialog and redraws the buttons.
     */
    private class GetRoomStatusTask extends AsyncTask<String, Void, String> {
        List<RoomStatusModel> data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(ChildAppliancesActivity.this);
            // The poll's list is kept in the task and handed to statusData on the UI thread, so a
            // later poll never replaces the list onClick and setViews are reading.
            data = provider.getRoomStatusFromServer(params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            statusData = data;

            // Checked on every poll, but only the first poll to finish still finds the dialog
            // showing.
            if (progressFirst.isShowing()) {
                progressFirst.dismiss();
            }

            // The provider result can be null or an empty list; either leaves the buttons as they
            // were.
            if (statusData != null) {
                if (statusData.size() != 0) {
                    setViews(statusData);
                }
            }
            // Runs even when the poll returned null or an empty list, so after the first finished
            // poll the panel is visible with whatever the buttons already held.
            deviceLl.setVisibility(View.VISIBLE);
        }
    }
}
