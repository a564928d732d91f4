/*
 * Shows one room's appliance buttons and keeps them in step with the server by polling the room's
 * status once a second while the screen is in the foreground. onCreate picks the room out of the
 * list passed in the intent. onResume starts a java.util.Timer whose ticks each launch a
 * GetRoomStatusTask; its result goes into statusData and is painted by setViews as font glyphs and
 * colours. A tap on an appliance button reads the type code from element 0 of statusData: TV, AC
 * and music types open an IR blaster screen, possibly through a Learn or Control dialog, and every
 * other type sends a switch request followed by a status call. The menu switches the whole room or
 * the master relay and toggles auto-revoke, whose icon follows the status flag of each poll.
 */
package com.galletra.onecontrol.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.IRBlasterACActivity;
import com.galletra.onecontrol.IRBlasterKeysActivity;
import com.galletra.onecontrol.IRBlasterMusicPlayerActivity;
import com.galletra.onecontrol.IRBlasterTVActivity;
import com.galletra.onecontrol.Model.RoomCountModel;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Call this activity when click on room you need to display all devices for that room
 */
public class ApplianceControlActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index into listData of the room being shown, taken from the ROOM_POSITION extra; every
     * room-specific value (id, name, relay count) is read at this index.
     */
    int mainPosition;
    /**
     * Rooms passed in through the Data_serialize extra; only the entry at mainPosition is used,
     * for its id, name and relay count.
     */
    List<RoomsModel> listData;
    /**
     * Glyph letters for slots 1 to 8, set by setViews from each slot's type and status. They are
     * fields rather than locals, so a slot whose type code matches no case keeps the glyph from
     * the previous poll.
     */
    String applianceType1, applianceType2, applianceType3, applianceType4, applianceType5, applianceType6, applianceType7, applianceType8;
    ImageView btnSync;
    Toolbar toolbar;
    Vibrator vibrator;
    String macNameStr;
    LinearLayout deviceLl, layout4;
    /**
     * Latest poll result, replaced on the UI thread by GetRoomStatusTask. onClick reads the type
     * codes of element 0, and the menu methods read its status flag; it is null before the first
     * poll finishes.
     */
    List<RoomStatusModel> statusData;
    Button btnMode1, btnMode2, btnMode3;
    /**
     * Fixed for the life of the activity once onCreate sets them; roomId goes into every server
     * call, and noOfRelays decides in setViews whether the fourth row of buttons shows.
     */
    String roomId, noOfRelays;
    /**
     * Created in onCreate and dismissed by the first poll result if it is showing at that point.
     */
    public TransparentProgressDialog progressFirst;
    TextView tvFonts, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
    /**
     * Menu saved by onCreateOptionsMenu so that each poll result can update the auto-revoke icon
     * without waiting for the menu to be rebuilt.
     */
    Menu menu;
    String TAG = "ApplianceControlActivity";
    /**
     * Polling timer; a fresh one is made in each onResume because a cancelled java.util.Timer
     * cannot be scheduled again.
     */
    Timer timer;

    private List<RoomCountModel> dataCount = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_control);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A missing extra falls back to 0, the first room in the list.
        mainPosition = getIntent().getIntExtra("ROOM_POSITION", 0);
        // Precondition: the caller must pass a non-null list that has an entry at mainPosition, or
        // the next line throws and onCreate fails.
        listData = getIntent().getParcelableArrayListExtra("Data_serialize");
        roomId = listData.get(mainPosition).getRoomId();
        noOfRelays = listData.get(mainPosition).getNumOfRelays();
        // Shown as the toolbar subtitle by setToolBar.
        macNameStr = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());

        // setToolBar has to come after the lines above, because it reads listData, mainPosition
        // and macNameStr; initializingViews must come before the next line, which uses deviceLl.
        initializingViews();
        setToolBar();

        // The button grid stays hidden until GetRoomStatusTask makes it visible, so the user never
        // sees the buttons before a poll has run.
        deviceLl.setVisibility(View.INVISIBLE);

        progressFirst = new TransparentProgressDialog(this, R.drawable.progress);

        tvFonts = (TextView) findViewById(R.id.tvFonts);
    }

    /**
     * Puts the toolbar in as the action bar, titled with the room name and subtitled with the
     * stored MAC name, and turns on the up arrow that onOptionsItemSelected handles as back.
     */
    public void setToolBar() {
        // Set a toolbar to replace the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The two spaces put a gap between the title text and whatever comes before it in the
        // toolbar.
        getSupportActionBar().setTitle("  " + listData.get(mainPosition).getRoomName());
        getSupportActionBar().setSubtitle(macNameStr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Short-lived spinner, shown each time the screen resumes and removed after a fixed
            // 2000 ms by the handler below, whether or not any poll has returned by then.
            final TransparentProgressDialog progressDialog = new TransparentProgressDialog(this, R.drawable.progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Created here on the UI thread, so the Handler posts to the main looper and the
            // dismiss runs on the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 2000);
            // Calling method to get Device status calls from server
            if (Utils.isNetworkAvailable(this)) {
                // One status call for the room as the screen comes up; the arguments are room id
                // then MAC id, in the order the task reads params.
                new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
            } else {
                Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
            }
            // Call GetReceiverStatus Method after every 1 sec
            timer = new Timer();
            // scheduleAtFixedRate with a delay of 1000 ms and a period of 1000 ms: the first poll
            // starts one second after resume and then one per second, each tick running on the
            // Timer's own background thread rather than the UI thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    getReceiverStatus();
                }
            }, 1000, 1000);
        } catch (Exception ee) {
            Log.e("AppCntrlActivity", "Exception:-:" + ee.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling as soon as the screen loses the foreground; onResume builds a new Timer
        // when it comes back.
        timer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop and onDestroy cancel again; a second call to Timer.cancel has no effect, so the
        // repeats do no harm.
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Last chance to stop the timer before the activity goes away, so no tick starts a task
        // against a destroyed screen.
        timer.cancel();
    }

    // Method to get all devices status from server in interval of 1 sec
    private void getReceiverStatus() {
        // Called from each timer tick and from syncProcess. Each call starts a new
        // GetRoomStatusTask without checking whether the previous one has finished, so slow
        // responses let polls queue up behind one another.
        try {
            // Check for Internet Connection
            if (Utils.isNetworkAvailable(this)) {
                new GetRoomStatusTask().execute(roomId);
            } else {
                Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
            }
        } catch (Exception ee) {
            Log.e("AppCntrlActivity", "Exception:-:" + ee.getMessage());
        }
    }

    /**
     * Reads a count through RoomsProvider.GetActiveCount off the UI thread and stores it under
     * LIGHT_FRAG_COUNT in preferences.
     */
    private class GetActiveCountTask extends AsyncTask<Integer, Void, String> {
        int count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {

            RoomsProvider provider = new RoomsProvider(ApplianceControlActivity.this);
            // The count is kept in a field and doInBackground returns null, so onPostExecute reads
            // the field rather than its argument.
            count = provider.GetActiveCount();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // -1 is taken as no result: the stored count is left as it was instead of being
            // overwritten.
            if (count != -1) {
                MyPreferences.add(MyPreferences.PrefType.LIGHT_FRAG_COUNT, count, ApplianceControlActivity.this);
            }
        }
    }

    // Finds the views and sets the click listeners
    private void initializingViews() {
        // Looks up every view that onClick and setViews use; this has to run before either of
        // them, because those fields start out null.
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

        btnMode1 = (Button) findViewById(R.id.btnMode1);
        btnMode2 = (Button) findViewById(R.id.btnMode2);
        btnMode3 = (Button) findViewById(R.id.btnMode3);


        // The activity is the single listener for all twelve views, and onClick tells them apart
        // by view id.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnMode1.setOnClickListener(this);
        btnMode2.setOnClickListener(this);
        btnMode3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The shake animation and the 150 ms vibration happen for every click, before the switch
        // picks a case.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator.vibrate(150);
        // All three intents are built on every click, but a case uses at most one of them, chosen
        // by the slot's type code.
        final Intent i1 = new Intent(this, IRBlasterTVActivity.class);
        final Intent i2 = new Intent(this, IRBlasterACActivity.class);
        final Intent i3 = new Intent(this, IRBlasterMusicPlayerActivity.class);
        Log.e("Appl", "View Id:-:" + v.getTag());

        try {

            // Each appliance case reads statusData.get(0). When statusData is null (before the
            // first poll, or after a poll that returned null) or empty, that call throws after the
            // button has started its shake, and the catch at the end of this method only logs it.
            switch (v.getId()) {

                // Click on index one  button
                case R.id.btn1:
                    btn1.startAnimation(anim);

                    // Type codes C, D and H are compared ignoring case. C opens the TV blaster
                    // screen, D the AC screen and H the music player screen, each via openIRBlaster
                    // with APPLIANCE_POS set to this button's index. Any other type toggles the
                    // relay through InvokeSwitchTask, with the index sent as a string.
                    if (statusData.get(0).getType1().equalsIgnoreCase("C") || statusData.get(0).getType1().equalsIgnoreCase("D") || statusData.get(0).getType1().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType1().equalsIgnoreCase("C")) {
                            // Control is the default mode; openIRBlaster may instead show a dialog
                            // that lets the user change it to Learn before the screen opens.
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            // Passed as an int; openIRBlaster reads it back with getIntExtra to
                            // ask whether this slot still has keys to learn.
                            i1.putExtra("APPLIANCE_POS", 1);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);

                        } else if (statusData.get(0).getType1().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 1);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);


                        } else {
                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 1);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);
                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // The position goes as the string "1". The status call on the next
                            // line is started right after it; with the platform's default serial
                            // executor for execute, the switch request finishes before the status
                            // call begins.
                            new InvokeSwitchTask().execute(roomId, "1", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            // Only this slot wraps the message dialog in its own try; in the other
                            // slots an exception from the dialog reaches the outer catch instead.
                            try {
                                Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                            } catch (Exception e) {
                                Log.e("AppCntrlActivity", "Exception:-:" + e.getMessage());
                            }
                        }
                    }

                    break;


                // Click on index two  button
                case R.id.btn2:
                    btn2.startAnimation(anim);
                    // Same routing as slot 1, using the type code from getType2 and position 2.
                    if (statusData.get(0).getType2().equalsIgnoreCase("C") || statusData.get(0).getType2().equalsIgnoreCase("D") || statusData.get(0).getType2().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType2().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            // Slot index 2 goes to the blaster screen, matching the "2" sent by
                            // the switch request below.
                            i1.putExtra("APPLIANCE_POS", 2);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);


                        } else if (statusData.get(0).getType2().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 2);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);

                        } else {
                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 2);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "2", sent as a string, followed by the status call
                            // for the room.
                            new InvokeSwitchTask().execute(roomId, "2", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }
                    break;


                // Click on index three  button
                case R.id.btn3:
                    btn3.startAnimation(anim);
                    // Same routing as slot 1, using getType3 and position 3.
                    if (statusData.get(0).getType3().equalsIgnoreCase("C") || statusData.get(0).getType3().equalsIgnoreCase("D") || statusData.get(0).getType3().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType3().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i1.putExtra("APPLIANCE_POS", 3);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);

                        } else if (statusData.get(0).getType3().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 3);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);

                        } else {

                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 3);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "3", followed by the status call for the room.
                            new InvokeSwitchTask().execute(roomId, "3", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }
                    break;


                // Click on index four  button
                case R.id.btn4:
                    btn4.startAnimation(anim);
                    // Same routing as slot 1, using getType4 and position 4.
                    if (statusData.get(0).getType4().equalsIgnoreCase("C") || statusData.get(0).getType4().equalsIgnoreCase("D") || statusData.get(0).getType4().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType4().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i1.putExtra("APPLIANCE_POS", 4);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);


                        } else if (statusData.get(0).getType4().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 4);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);


                        } else {

                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 4);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "4", followed by the status call for the room.
                            new InvokeSwitchTask().execute(roomId, "4", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }

                    break;


                // Click on index five  button
                case R.id.btn5:
                    btn5.startAnimation(anim);
                    // Same routing as slot 1, using getType5 and position 5; slots 5 to 8 sit in
                    // rows that the layout may show or hide.
                    if (statusData.get(0).getType5().equalsIgnoreCase("C") || statusData.get(0).getType5().equalsIgnoreCase("D") || statusData.get(0).getType5().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType5().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i1.putExtra("APPLIANCE_POS", 5);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);


                        } else if (statusData.get(0).getType5().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 5);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);


                        } else {

                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 5);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "5", followed by the status call for the room.
                            new InvokeSwitchTask().execute(roomId, "5", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }

                    break;

                // Click on index six  button
                case R.id.btn6:
                    btn6.startAnimation(anim);
                    // Same routing as slot 1, using getType6 and position 6.
                    if (statusData.get(0).getType6().equalsIgnoreCase("C") || statusData.get(0).getType6().equalsIgnoreCase("D") || statusData.get(0).getType6().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType6().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i1.putExtra("APPLIANCE_POS", 6);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);


                        } else if (statusData.get(0).getType6().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 6);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);

                        } else {

                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 6);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "6", followed by the status call for the room.
                            new InvokeSwitchTask().execute(roomId, "6", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }
                    break;


                // Click on index seven  button
                case R.id.btn7:
                    btn7.startAnimation(anim);
                    // Same routing as slot 1, using getType7 and position 7; setViews hides
                    // layout4 unless the room has 8 relays.
                    if (statusData.get(0).getType7().equalsIgnoreCase("C") || statusData.get(0).getType7().equalsIgnoreCase("D") || statusData.get(0).getType7().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType7().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i1.putExtra("APPLIANCE_POS", 7);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);


                        } else if (statusData.get(0).getType7().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 7);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);


                        } else {

                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 7);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "7", followed by the status call for the room.
                            new InvokeSwitchTask().execute(roomId, "7", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }

                    break;


                // Click on index eight  button
                case R.id.btn8:
                    btn8.startAnimation(anim);
                    // Same routing as slot 1, using getType8 and position 8.
                    if (statusData.get(0).getType8().equalsIgnoreCase("C") || statusData.get(0).getType8().equalsIgnoreCase("D") || statusData.get(0).getType8().equalsIgnoreCase("H")) {

                        if (statusData.get(0).getType8().equalsIgnoreCase("C")) {
                            i1.putExtra("CONTROLLING", "Control");
                            i1.putExtra("ROOM_ID", roomId);
                            i1.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i1.putExtra("APPLIANCE_POS", 8);
                            i1.putExtra("APPLIANCE_TYPE", "TV");
                            openIRBlaster(i1);


                        } else if (statusData.get(0).getType8().equalsIgnoreCase("D")) {
                            i2.putExtra("CONTROLLING", "Control");
                            i2.putExtra("ROOM_ID", roomId);
                            i2.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i2.putExtra("APPLIANCE_POS", 8);
                            i2.putExtra("APPLIANCE_TYPE", "AC");
                            openIRBlaster(i2);


                        } else {

                            i3.putExtra("CONTROLLING", "Control");
                            i3.putExtra("ROOM_ID", roomId);
                            i3.putExtra("ROOM_NAME", listData.get(mainPosition).getRoomName());
                            i3.putExtra("APPLIANCE_POS", 8);
                            i3.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                            openIRBlaster(i3);

                        }

                    } else {

                        if (Utils.isNetworkAvailable(this)) {
                            // Relay position "8", followed by the status call for the room.
                            new InvokeSwitchTask().execute(roomId, "8", Utils.MACID);
                            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                        } else {
                            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                        }
                    }
                    break;


                // Click on Sync button
                case R.id.btnSync:
                    btnSync.startAnimation(anim);
                    // Starts a status call and then polls at once, instead of waiting up to a
                    // second for the next timer tick.
                    syncProcess();
                    break;

                // Click on title: switch the whole room
                case R.id.tvTitle:
                    // Sends "R" in place of a slot number, the same request as the room-all menu
                    // item, so it needs no statusData and cannot throw on an empty poll.
                    if (Utils.isNetworkAvailable(this)) {
                        new InvokeSwitchTask().execute(roomId, "R", Utils.MACID);
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                    } else {
                        Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                    }
                    break;

                // Invoke one mode request for mode 1
                case R.id.btnMode1:
                    if (Utils.isNetworkAvailable(this)) {
                        // The mode request goes through Volley, on its own queue, while the status
                        // call below is an AsyncTask, so nothing fixes which of the two reaches
                        // the server first.
                        invokeModeMRequest(roomId, "1");
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                    } else {
                        Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                    }

                    break;


                // Invoke one mode request for mode 2
                case R.id.btnMode2:
                    if (Utils.isNetworkAvailable(this)) {
                        // Mode 2 is sent the same way as mode 1, as RelayNumber=2 in the
                        // InvokeMode URL.
                        invokeModeMRequest(roomId, "2");
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                    } else {
                        Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                    }

                    break;


                // Invoke one mode request for mode 3
                case R.id.btnMode3:
                    if (Utils.isNetworkAvailable(this)) {
                        // Mode 3 is sent the same way, as RelayNumber=3.
                        invokeModeMRequest(roomId, "3");
                        new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
                    } else {
                        Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                    }

                    break;
            }

        } catch (Exception ee) {
            // Any exception from the cases, including the statusData lookups, ends here and is
            // only logged; the click then has no further effect.
            Log.e("", "Exception:-:" + ee.getMessage());
        }
    }

    // Method called on sync button click
    private void syncProcess() {

        // Starts the room's status call, or shows the no-network message; either way the poll
        // below runs next.
        if (Utils.isNetworkAvailable(this)) {
            new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);
        } else {
            Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
        }

        // getReceiverStatus checks the network again itself, so with no connection the message can
        // appear twice.
        getReceiverStatus();
    }

    // An IR appliance whose blaster still has keys to learn offers Learn or Control first
    private void openIRBlaster(Intent intent) {
        // Position and type are read back from the extras the caller just set; a missing position
        // comes back as 0.
        int pos = intent.getIntExtra("APPLIANCE_POS", 0);
        String type = intent.getStringExtra("APPLIANCE_TYPE");
        // When IRBlasterKeysActivity.hasKeysToLearn returns true for this room, slot and type, the
        // user picks Learn or Control first; otherwise the screen opens straight away in the
        // Control mode the caller set.
        if (IRBlasterKeysActivity.hasKeysToLearn(this, roomId, pos, type)) {
            showIRBlasterConfigDialog(intent, roomId, pos, type);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Builds a two-row chooser by hand: Learn and Control rows, each followed by a gray divider.
     * Both rows start the same intent and differ only in the CONTROLLING extra.
     */
    private void showIRBlasterConfigDialog(final Intent intent, final String roomId, final int appl_pos, final String appl_type) {
        final Dialog dialog = new Dialog(this);
        // A touch outside the dialog does not close it, so the user has to pick a row; the back
        // key is not changed here.
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature has to be called before setContentView below, or the window refuses the
        // feature; it removes the dialog's title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(paramsLayout);
        TextView tvLearn = new TextView(this);
        TextView tvControl = new TextView(this);

        // Each row is full width and 100 pixels high; LayoutParams sizes are raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                100
        );
        View view1 = new View(this);
        View view2 = new View(this);
        // The 1-pixel-high views serve as dividers, coloured gray just below.
        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        view1.setLayoutParams(paramsView);
        view2.setLayoutParams(paramsView);
        view1.setBackgroundColor(getResources().getColor(R.color.gray));
        view2.setBackgroundColor(getResources().getColor(R.color.gray));
        tvLearn.setLayoutParams(params);
        tvControl.setLayoutParams(params);
        // setTextSize with a single argument uses scaled pixels, so the row text follows the
        // user's font-size setting.
        tvLearn.setTextSize(20);
        tvLearn.setGravity(Gravity.CENTER);
        tvControl.setTextSize(20);
        tvControl.setGravity(Gravity.CENTER);
        tvLearn.setText("Learn");
        tvControl.setText("Control");
        tvLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the Control default set by onClick; the room id, position and type
                // are written again with the same values the caller put in.
                intent.putExtra("CONTROLLING", "Learn");
                intent.putExtra("ROOM_ID", roomId);
                intent.putExtra("APPLIANCE_POS", appl_pos);
                intent.putExtra("APPLIANCE_TYPE", appl_type);
                startActivity(intent);
                // The dialog closes only after the activity has been started, whichever row was
                // tapped.
                dialog.dismiss();
            }
        });

        tvControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps Control but runs through the same steps as the Learn row, so both paths
                // hand the blaster screen identical extras apart from the mode.
                intent.putExtra("CONTROLLING", "Control");
                intent.putExtra("ROOM_ID", roomId);
                intent.putExtra("APPLIANCE_POS", appl_pos);
                intent.putExtra("APPLIANCE_TYPE", appl_type);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // The order of these calls sets the order on screen: Learn, divider, Control, divider.
        layout.addView(tvLearn);
        layout.addView(view1);
        layout.addView(tvControl);
        layout.addView(view2);
        dialog.setContentView(layout);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_applinace_control, menu);

        // Saved for GetRoomStatusTask, which updates the auto-revoke icon after each poll.
        this.menu = menu;
        MenuItem itemAutoRevoke = menu.findItem(R.id.action_auto_revoke);

        // Before the first poll statusData is null, and after a failed poll it is empty; either
        // way the item keeps the icon it has.
        if (statusData != null && statusData.size() != 0) {
            Log.e("statusData1", "statusData" + statusData.get(0).getStatus());
            if (statusData.get(0).getStatus().equals("true")) {
                // The icon is set on the item at index 2 of the inflated menu, not on
                // itemAutoRevoke, so reordering the menu resource changes which item gets it. A
                // status of "true" gets revoke_f and any other value gets revoke_t.
                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.revoke_f));
            } else {
                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.revoke_t));
            }
        }


        // The base call's return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases fall through to the super call at the end; none of them returns true itself.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow enabled in setToolBar behaves like the back button.
                onBackPressed();
                break;

            case R.id.action_master:
                vibrator.vibrate(150);
                if (Utils.isNetworkAvailable(this)) {
                    // "M" takes the place of a slot number in the same switch request the
                    // appliance buttons use.
                    new InvokeSwitchTask().execute(roomId, "M", Utils.MACID);        // Room id, Appliance Position ,MacId of User
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);         // Invoke to get In time Status call from C Button
                } else {
                    Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                }
                break;

            case R.id.action_room_all:
                vibrator.vibrate(150);
                if (Utils.isNetworkAvailable(this)) {
                    // "R" is the whole-room request, the same one the tvTitle case sends.
                    new InvokeSwitchTask().execute(roomId, "R", Utils.MACID);        // Room id, Appliance Position ,MacId of User
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);         // Invoke to get In time Status call from C Button
                } else {
                    Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                }
                break;

            case R.id.action_auto_revoke:
                vibrator.vibrate(150);
                if (Utils.isNetworkAvailable(this)) {
                    // The MAC id is passed, but InvokeAutoRevokeTask sends only params[0], the
                    // room id. The icon changes only once a later poll reports the new status.
                    new InvokeAutoRevokeTask().execute(roomId, Utils.MACID);        // Room id, MacId of User
                    new CallReceiversStatusCInServerTask().execute(roomId, Utils.MACID);         // Invoke to get In time Status call from C Button
                } else {
                    Utils.showMessageDialog("No Internet.", ApplianceControlActivity.this);
                }
                break;
        }

        // The base class gets every item as well, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show, so the icon follows the latest poll even when
        // the menu was built before any data came in; as in onCreateOptionsMenu, index 2 is the
        // item changed.
        MenuItem itemAutoRevoke = menu.findItem(R.id.action_auto_revoke);
        if (statusData != null && statusData.size() != 0) {
            if (statusData.get(0).getStatus().equals("true")) {
                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.revoke_f));
            } else {
                menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.revoke_t));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Sets the devices status on views
    // Each appliance type maps to an icon glyph of uifont.ttf, one for on and one for off
    private void setViews(List<RoomStatusModel> model) {
        // Each element repaints the same eight buttons, so when the list has several elements the
        // last one decides what shows, while onClick reads element 0.
        for (int i = 0; i < model.size(); i++) {
            // parseInt throws on a relay count that is not a number. Exactly 8 shows the fourth
            // row; any other count hides it with INVISIBLE, which keeps its space in the layout.
            if (Integer.parseInt(noOfRelays) == 8) {
                layout4.setVisibility(View.VISIBLE);
            } else {
                layout4.setVisibility(View.INVISIBLE);
            }
            // Unlike onClick, this switch is case-sensitive. Example: type "C" with status1 "true"
            // sets "h", and with any other status sets "f"; a type code with no case leaves
            // applianceType1 as it was from the last poll, or null before any has been set.
            switch (model.get(i).getType1()) {
                case "A":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "G";
                    } else {
                        applianceType1 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "Q";
                    } else {
                        applianceType1 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "h";
                    } else {
                        applianceType1 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "K";
                    } else {
                        applianceType1 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "i";
                    } else {
                        applianceType1 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "l";
                    } else {
                        applianceType1 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "b";
                    } else {
                        applianceType1 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "q";
                    } else {
                        applianceType1 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus1().equals("true")) {
                        applianceType1 = "B";
                    } else {
                        applianceType1 = "C";
                    }
                    break;
                // "@" gets the same glyph whatever the status, so the button looks the same on or
                // off, though its text colour below still follows status1.
                case "@":
                    applianceType1 = "|";
                    break;
            }

            // Slot 2 uses the same type-to-glyph table as slot 1, keyed by getType2 and
            // getStatus2.
            switch (model.get(i).getType2()) {
                case "A":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "G";
                    } else {
                        applianceType2 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "Q";
                    } else {
                        applianceType2 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "h";
                    } else {
                        applianceType2 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "K";
                    } else {
                        applianceType2 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "i";
                    } else {
                        applianceType2 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "l";
                    } else {
                        applianceType2 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "b";
                    } else {
                        applianceType2 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "q";
                    } else {
                        applianceType2 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus2().equals("true")) {
                        applianceType2 = "B";
                    } else {
                        applianceType2 = "C";
                    }
                    break;
                case "@":
                    applianceType2 = "|";
                    break;
            }

            // Slot 3, same table, keyed by getType3 and getStatus3.
            switch (model.get(i).getType3()) {
                case "A":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "G";
                    } else {
                        applianceType3 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "Q";
                    } else {
                        applianceType3 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "h";
                    } else {
                        applianceType3 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "K";
                    } else {
                        applianceType3 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "i";
                    } else {
                        applianceType3 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "l";
                    } else {
                        applianceType3 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "b";
                    } else {
                        applianceType3 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "q";
                    } else {
                        applianceType3 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus3().equals("true")) {
                        applianceType3 = "B";
                    } else {
                        applianceType3 = "C";
                    }
                    break;
                case "@":
                    applianceType3 = "|";
                    break;
            }

            // Slot 4, same table, keyed by getType4 and getStatus4.
            switch (model.get(i).getType4()) {
                case "A":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "G";
                    } else {
                        applianceType4 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "Q";
                    } else {
                        applianceType4 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "h";
                    } else {
                        applianceType4 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "K";
                    } else {
                        applianceType4 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "i";
                    } else {
                        applianceType4 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "l";
                    } else {
                        applianceType4 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "b";
                    } else {
                        applianceType4 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "q";
                    } else {
                        applianceType4 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus4().equals("true")) {
                        applianceType4 = "B";
                    } else {
                        applianceType4 = "C";
                    }
                    break;
                case "@":
                    applianceType4 = "|";
                    break;
            }

            // Slot 5, same table; slots 5 to 8 are set even when the row holding them is hidden.
            switch (model.get(i).getType5()) {
                case "A":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "G";
                    } else {
                        applianceType5 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "Q";
                    } else {
                        applianceType5 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "h";
                    } else {
                        applianceType5 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "K";
                    } else {
                        applianceType5 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "i";
                    } else {
                        applianceType5 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "l";
                    } else {
                        applianceType5 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "b";
                    } else {
                        applianceType5 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "q";
                    } else {
                        applianceType5 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus5().equals("true")) {
                        applianceType5 = "B";
                    } else {
                        applianceType5 = "C";
                    }
                    break;
                case "@":
                    applianceType5 = "|";
                    break;
            }

            // Slot 6, same table, keyed by getType6 and getStatus6.
            switch (model.get(i).getType6()) {
                case "A":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "G";
                    } else {
                        applianceType6 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "Q";
                    } else {
                        applianceType6 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "h";
                    } else {
                        applianceType6 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "K";
                    } else {
                        applianceType6 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "i";
                    } else {
                        applianceType6 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "l";
                    } else {
                        applianceType6 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "b";
                    } else {
                        applianceType6 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "q";
                    } else {
                        applianceType6 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus6().equals("true")) {
                        applianceType6 = "B";
                    } else {
                        applianceType6 = "C";
                    }
                    break;
                case "@":
                    applianceType6 = "|";
                    break;
            }

            // Slot 7, same table, keyed by getType7 and getStatus7.
            switch (model.get(i).getType7()) {
                case "A":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "G";
                    } else {
                        applianceType7 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "Q";
                    } else {
                        applianceType7 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "h";
                    } else {
                        applianceType7 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "K";
                    } else {
                        applianceType7 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "i";
                    } else {
                        applianceType7 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "l";
                    } else {
                        applianceType7 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "b";
                    } else {
                        applianceType7 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "q";
                    } else {
                        applianceType7 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus7().equals("true")) {
                        applianceType7 = "B";
                    } else {
                        applianceType7 = "C";
                    }
                    break;
                case "@":
                    applianceType7 = "|";
                    break;
            }

            // Slot 8, same table, keyed by getType8 and getStatus8.
            switch (model.get(i).getType8()) {
                case "A":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "G";
                    } else {
                        applianceType8 = "H";
                    }
                    break;
                case "B":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "Q";
                    } else {
                        applianceType8 = "P";
                    }
                    break;
                case "C":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "h";
                    } else {
                        applianceType8 = "f";
                    }
                    break;
                case "D":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "K";
                    } else {
                        applianceType8 = "a";
                    }
                    break;
                case "E":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "i";
                    } else {
                        applianceType8 = "j";
                    }
                    break;
                case "F":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "l";
                    } else {
                        applianceType8 = "x";
                    }
                    break;
                case "G":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "b";
                    } else {
                        applianceType8 = "d";
                    }
                    break;
                case "H":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "q";
                    } else {
                        applianceType8 = "p";
                    }
                    break;
                case "I":
                    if (model.get(i).getStatus8().equals("true")) {
                        applianceType8 = "B";
                    } else {
                        applianceType8 = "C";
                    }
                    break;
                case "@":
                    applianceType8 = "|";
                    break;
            }

            // The glyph letters are only meaningful in this font, so it must be set on every
            // button whose text comes from the table; the typeface is loaded again from assets on
            // every element of every poll.
            Typeface tf1 = Typeface.createFromAsset(getAssets(), "uifont.ttf");
            btn1.setTypeface(tf1);
            btn2.setTypeface(tf1);
            btn3.setTypeface(tf1);
            btn4.setTypeface(tf1);
            btn5.setTypeface(tf1);
            btn6.setTypeface(tf1);
            btn7.setTypeface(tf1);
            btn8.setTypeface(tf1);

            // Text comes from the fields, not from this element alone, so a slot whose type
            // matched no case keeps showing its earlier glyph.
            btn1.setText(applianceType1);
            btn2.setText(applianceType2);
            btn3.setText(applianceType3);
            btn4.setText(applianceType4);
            btn5.setText(applianceType5);
            btn6.setText(applianceType6);
            btn7.setText(applianceType7);
            btn8.setText(applianceType8);
            // Only the exact string "true" counts as on and gets cyan2; "True", "1" or anything
            // else shows gray.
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


    // To get status from server for C Buttons
    private class CallReceiversStatusCInServerTask extends AsyncTask<String, Void, String> {
        /**
         * statusC holds the provider's reply; status is never assigned in this task.
         */
        String status = "";
        String statusC = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RoomsProvider provider = new RoomsProvider(ApplianceControlActivity.this);
            // Argument order is room id, then MAC id, matching every execute call in this
            // activity.
            statusC = provider.CallReceiversStatusCInServer(params[0], params[1]);      // Room id and Mac Address of User
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A "Success" reply is only logged; nothing on screen changes here, and the next poll
            // picks up any new state.
            if (statusC.equals("Success")) {
                Log.e("statusC", "statusC:-:" + statusC);
            }
        }
    }

    //To Call Invoke Shoot on button click from server //
    private class InvokeSwitchTask extends AsyncTask<String, Void, String> {
        /**
         * Sends one switch request: room id, then a slot position "1" to "8" or the room-wide
         * codes "R" and "M", then the MAC id.
         */
        String status = "";
        String statusC = "";
        private TransparentProgressDialog pd = new TransparentProgressDialog(ApplianceControlActivity.this, R.drawable.progress);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RoomsProvider provider = new RoomsProvider(ApplianceControlActivity.this);
            // The provider's reply is kept in status for onPostExecute; doInBackground returns
            // null, so the result argument is always null.
            status = provider.getInvokeSwitchFromServer(params[0], params[1], params[2]);      // Room id, ApplianceType Receiver and Mac Address of User

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // pd is dismissed here but is not shown anywhere in this task.
            pd.dismiss();

            // No branch acts on the reply; the button shows its new state only when a later poll
            // returns it.
            if (status.equals("Success")) {
                // do nothing for success
            }

        }
    }

    // To get the status from server for a particular roomID
    private class GetRoomStatusTask extends AsyncTask<String, Void, String> {
        /**
         * Filled on the background thread and handed over in onPostExecute; it stays null if the
         * provider returns null.
         */
        List<RoomStatusModel> data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(ApplianceControlActivity.this);
            // The poll's list is kept in the task and handed to statusData on the UI thread, so a
            // later poll never replaces the list the UI thread is reading. A null or empty result
            // leaves the buttons showing the previous state.
            data = provider.getRoomStatusFromServer(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // statusData is replaced even when the poll returned null, so until the next good poll
            // the appliance buttons' lookups in onClick throw and are only logged.
            statusData = data;
            // The first poll result to arrive takes down the startup spinner; later polls find it
            // already closed.
            if (progressFirst.isShowing()) {
                progressFirst.dismiss();
            }
            if (statusData != null) {
                if (statusData.size() != 0) {
                    setViews(statusData);
                    Log.e("statusData1", "statusData" + statusData.get(0).getStatus());
                    // Keeps the auto-revoke icon in step with the first element's status, with the
                    // same rule as the menu methods; it uses the menu field that
                    // onCreateOptionsMenu stores.
                    if (statusData.get(0).getStatus().equals("true")) {
                        menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.revoke_f));
                    } else {
                        menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.revoke_t));
                    }
                }
            }
            // The grid is shown after every poll, including a failed one, so the first poll to
            // complete reveals the buttons whatever it returned.
            deviceLl.setVisibility(View.VISIBLE);
        }
    }

    // Sends an InvokeMode request for the given room and mode
    private void invokeModeMRequest(String roomId, String modeVal) {
        // Shared progress dialog from Utils, hidden again by whichever listener Volley calls back.
        Utils.showProgressDialog(this);
        // The mode number goes in the RelayNumber parameter, next to the MAC id, IMEI and room id;
        // the values are added to the URL as they are.
        String url = ServiceHandler.baseUrl + "InvokeMode?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI
                + "&RoomId=" + roomId + "&RelayNumber=" + modeVal;
        Log.v("Appliance Control", "url : " + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is ignored; success only hides the dialog, and the new state
                // arrives with the next poll.
                Utils.hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is only logged and the dialog hidden, so the user sees no message when
                // a mode request fails.
                Log.e("Appliance Control", "Error : " + error.getMessage());
                Utils.hideProgressDialog();
            }
        }
        );
        // Sent through the app-wide Volley queue held by AppController; Volley delivers both
        // listeners on the main thread.
        AppController.getInstance().addToRequestQueue(strRequest);
    }


    // Revoke from server
    private class InvokeAutoRevokeTask extends AsyncTask<String, Void, String> {
        /**
         * The provider's reply is stored here, but onPostExecute does not look at it.
         */
        String status = "";
        private TransparentProgressDialog pd = new TransparentProgressDialog(ApplianceControlActivity.this, R.drawable.progress);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike InvokeSwitchTask, this task shows its spinner for the whole request, from
            // onPreExecute until onPostExecute.
            pd.show();
        }


        @Override
        protected String doInBackground(String... params) {

            RoomsProvider provider = new RoomsProvider(ApplianceControlActivity.this);
            // Only the room id is sent; the MAC id passed to execute as params[1] is not read.
            status = provider.InvokeAutoRevokeMToServer(params[0]);      // Room id

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner closes whatever the server replied; the menu icon is updated only by the
            // next poll or menu preparation.
            pd.dismiss();
        }
    }
}
