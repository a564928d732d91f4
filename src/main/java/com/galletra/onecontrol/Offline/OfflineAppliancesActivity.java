/*
 * Controls one room's appliances over a plain TCP socket to the address given in the launching
 * intent. onCreate reads the room and address, wires eight appliance views and three mode buttons,
 * then runs ConnectedIPsTask, whose onPostExecute starts mConnectAndPoll to open the socket, start
 * WinInputThread and queue a state request. Button presses and two menu items become
 * pipe-separated commands that sendMessage writes on AsyncTask's serial executor. WinInputThread
 * posts every chunk it reads to the main thread, where UpdateResponseRunnable splits it into
 * characters for setViews to redraw the buttons. sock, pw and isTriggered are shared across these
 * threads, and onDestroy closes the socket to end reading.
 */
package com.galletra.onecontrol.Offline;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class OfflineAppliancesActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = OfflineAppliancesActivity.class.getSimpleName();
    /**
     * Shown only when a received state has exactly 24 characters; see setViews.
     */
    LinearLayout layout4;
    /**
     * The eight appliance controls: setViews sets their text and colour, and onClick sends one
     * command per view.
     */
    TextView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
    /**
     * btnMode1 to btnMode3 send the W commands 1 to 3 rather than appliance commands.
     */
    Button btnMode1, btnMode2, btnMode3;
    String roomName, roomId;
    /**
     * Each keeps its last mapped value between updates, so a state with an unmapped type character
     * leaves the previous text on that button, or null before any match.
     */
    String applianceType1, applianceType2, applianceType3, applianceType4, applianceType5, applianceType6, applianceType7, applianceType8;
    Vibrator vibrator;
    /**
     * Bound to the main looper so that WinInputThread can hand received data to code that touches
     * views, which must run on the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    Toolbar toolbar;

    /**
     * sock, br and pw are set once by connect on the mConnectAndPoll thread and then used by the
     * serial executor, WinInputThread and onDestroy.
     */
    private Socket sock;
    private BufferedReader br = null;
    private PrintWriter pw = null;
    /**
     * Replaced in onCreate by the OFF_LINE_IP extra before any connection is made.
     */
    private String ip = "10.10.10.68";
    /**
     * Fixed port for every connection; only the address comes from the intent.
     */
    private int port = 4000;
    /**
     * Set by WinInputThread on the first chunk received and never cleared; from then on every
     * button press is followed by a state request.
     */
    boolean isTriggered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_appliances);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Extras are read before setToolBar, which puts roomName in the title, and roomId goes
        // into every command sent.
        roomName = getIntent().getStringExtra("OFF_LINE_ROOM_NAME");
        roomId = getIntent().getStringExtra("OFF_LINE_ROOM_ID");
        ip = getIntent().getStringExtra("OFF_LINE_IP");
        Log.v("room id", roomId + ", room name : " + roomName + "ip : " + ip);

        initializingViews();
        setToolBar();

        // Started last, once every view exists, since the connection it leads to ends in setViews
        // drawing on those views.
        new ConnectedIPsTask().execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the socket ends the reader thread's blocking read.
        try {
            // sock is null if connect never ran or its Socket constructor failed, so the check
            // keeps onDestroy from throwing when no connection exists.
            if (sock != null) {
                sock.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close : " + e.getMessage());
        }
    }

    public void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar is read after setSupportActionBar so that it refers to this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  " + roomName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializingViews() {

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

        // All eleven clickable views share this activity's onClick, which tells them apart by view
        // id.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_applinace_control, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button, finishing the activity and so
                // reaching onDestroy, which closes the socket.
                onBackPressed();
                break;
            case R.id.action_master:
                vibrator.vibrate(150);
                // Sends A|roomId|M, so room 5 gives A|5|M; the room-all item below sends A|5|R the
                // same way.
                sendMessage("A|" + roomId + "|M");
                break;
            case R.id.action_room_all:
                vibrator.vibrate(150);
                sendMessage("A|" + roomId + "|R");
                break;
            case R.id.action_auto_revoke:
                vibrator.vibrate(150);
                // Vibrates only; no command is sent for this item.
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {

        // The shake animation is loaded anew and the device vibrates for 150 ms on every click,
        // before the id is checked.
        Animation myAnim = AnimationUtils.loadAnimation(OfflineAppliancesActivity.this, R.anim.shake);
        vibrator.vibrate(150);
        switch (view.getId()) {
            case R.id.btn1:
                btn1.startAnimation(myAnim);
                // Appliance buttons send A|roomId|n with n from 1 to 8, so btn1 in room 5 sends
                // A|5|1. Once any reply has arrived, C|roomId follows to ask for the new state,
                // and the stream carries A|5|1C|5 with no separator between the two.
                sendMessage("A|" + roomId + "|1");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btn2:
                btn2.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|2");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btn3:
                btn3.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|3");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btn4:
                btn4.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|4");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btn5:
                btn5.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|5");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }

                break;

            case R.id.btn6:
                btn6.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|6");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btn7:
                btn7.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|7");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btn8:
                btn8.startAnimation(myAnim);
                sendMessage("A|" + roomId + "|8");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btnMode1:
                btnMode1.startAnimation(myAnim);
                // Mode buttons use the W prefix instead: btnMode1 in room 5 sends W|5|1, then C|5
                // once isTriggered is set.
                sendMessage("W|" + roomId + "|1");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btnMode2:
                btnMode2.startAnimation(myAnim);
                sendMessage("W|" + roomId + "|2");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            case R.id.btnMode3:
                btnMode3.startAnimation(myAnim);
                sendMessage("W|" + roomId + "|3");
                if (isTriggered) {
                    sendMessage("C|" + roomId);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Writes on AsyncTask's serial executor, off the main thread and in the order of the calls. A
     * command sent while connect() has not succeeded, so pw is null, is dropped. The command is
     * written with no terminator, and flush pushes it out at once instead of leaving it in the
     * writer's buffer.
     */
    private void sendMessage(final String message) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                if (pw == null) {
                    Log.e(TAG, "Not connected to " + ip + ", " + message + " not sent");
                    return;
                }
                pw.print(message);
                pw.flush();
            }
        });
    }

    /**
     * Runs on the mConnectAndPoll thread because the Socket constructor blocks while connecting
     * and Android rejects network calls on the main thread. On an IOException, such as a refused
     * or unreachable address, the stack trace is printed, pw stays null and no reader starts, so
     * sendMessage drops later commands.
     */
    private void connect() {
        try {
            sock = new Socket(ip, port);
            pw = new PrintWriter(new OutputStreamWriter(sock.getOutputStream()));
            br = new BufferedReader(new InputStreamReader(sock.getInputStream()));
            new WinInputThread(sock, br).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects to the controller and requests the room's current state.
     */
    private final Thread mConnectAndPoll = new Thread(new Runnable() {
        // connect returns before the request is queued, so when the serial executor runs it, pw is
        // set if the connection succeeded; otherwise the request is logged and dropped. A Thread
        // can be started only once, so this relies on ConnectedIPsTask running once per activity,
        // as onCreate does.
        public void run() {
            connect();
            Log.v("Inital command", "C|" + roomId);
            sendMessage("C|" + roomId);
        }
    });


    /**
     * Reads raw chunks from the controller until end of stream or an error, handing each chunk to
     * the main thread.
     */
    class WinInputThread extends Thread {
        private Socket sock = null;
        private BufferedReader br = null;

        public WinInputThread(Socket s, BufferedReader br) {
            this.sock = s;
            this.br = br;
        }

        public void run() {
            try {
                // Receive data from the server
                char[] buf = new char[4096];
                // sb is cleared for each chunk, so each post holds only that chunk followed by
                // "\n". Chunks "ab" then "cd" post "ab\n" and then "cd\n".
                StringBuilder sb = new StringBuilder();
                int rv;
                while (true) {
                    // read blocks until at least one character arrives and returns how many were
                    // read, at most 4096, or -1 at end of stream. A reply split across two reads
                    // is handled as two separate chunks, and two replies in one read are handled
                    // as one.
                    rv = br.read(buf);
                    // End of stream (-1) closes the socket and leaves the loop; a count of 0 does
                    // the same.
                    if (rv != 0 && rv != -1) {
                        System.out.println("insert to try \n");
                        sb.setLength(0);
                        sb.append(new String(buf, 0, rv));
                        sb.append("\n");
                        Log.e("Final result is : ", sb.toString());
                        // sb always holds at least the appended \n here, so any chunk sets
                        // isTriggered.
                        if (!sb.toString().equals("")) {
                            isTriggered = true;
                        }
                        // The chunk is passed as its own String, so clearing sb for the next read
                        // does not change what the main thread sees.
                        UI_HANDLER.post(new UpdateResponseRunnable(sb.toString()));
                        continue;
                    } else {
                        sock.close();
                        break;
                    }
                }

            } catch (Exception ex) {
                // A read error lands here, including the one raised when onDestroy closes the
                // socket; the socket is closed again and the thread ends.
                try {
                    ex.printStackTrace();
                    System.out.println("insert to catch \n");
                    sock.close();
                } catch (
                        IOException e
                        )

                {
                    e.printStackTrace();
                }
            } finally {
                // br is closed on every exit path; errors from this close are ignored.
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs on the main thread through UI_HANDLER and turns one received chunk into one-character
     * strings for setViews.
     */
    private class UpdateResponseRunnable
            implements Runnable {
        private final String mValue;

        public UpdateResponseRunnable(String value) {
            this.mValue = value;
        }

        public void run() {
            Log.v("Value in UI", this.mValue + "");
            // Removing the separator leaves the chunk itself: "ab\n" becomes "ab", length 2.
            String txt = this.mValue.replace("\n", "");
            String[] data = getStringArray(txt);
            setViews(data);
        }
    }

    /**
     * Splits s into one-character strings, so A1B becomes A, 1 and B; an empty string gives an
     * empty array, which setViews treats as incomplete.
     */
    private String[] getStringArray(String s) {
        String[] items = new String[s.length()];
        for (int i = 0; i < s.length(); i++) {
            items[i] = String.valueOf(s.charAt(i));
        }
        return items;
    }

    /**
     * Expects a room state in which appliance k, from 1 to 8, has its type character at index 3k-2
     * and its on flag at index 3k-1; indices 0, 3, 6 and so on up to 21 are not read. For
     * appliance 3, k=3 puts the type at 7 and the flag at 8.
     */
    private void setViews(String[] data) {

        // layout4 is shown only for exactly 24 characters. A longer string hides it but its
        // first 24 characters are still drawn.
        if (data.length == 24) {
            layout4.setVisibility(View.VISIBLE);
        } else {
            layout4.setVisibility(View.GONE);
        }
        if (data.length < 24) {
            Log.e(TAG, "Incomplete room state received, length : " + data.length);
            return;
        }
        /**
         * Appliance Type - 1
         */
        if (data[1].equals("A")) {
            applianceType1 = "G";
        } else if (data[1].equals("B")) {
            applianceType1 = "Q";
        } else if (data[1].equals("C")) {
            applianceType1 = "h";
        } else if (data[1].equals("D")) {
            applianceType1 = "K";
        } else if (data[1].equals("E")) {
            applianceType1 = "M";
        } else if (data[1].equals("F")) {
            applianceType1 = "l";
        } else if (data[1].equals("G")) {
            applianceType1 = "b";
        } else if (data[1].equals("H")) {
            applianceType1 = "q";
        } else if (data[1].equals("I")) {
            applianceType1 = "B";
        } else if (data[1].equals("@")) {
            applianceType1 = "|";
        }
        /**
         * Appliance Type - 2
         */
        if (data[4].equals("A")) {
            applianceType2 = "G";
        } else if (data[4].equals("B")) {
            applianceType2 = "Q";
        } else if (data[4].equals("C")) {
            applianceType2 = "h";
        } else if (data[4].equals("D")) {
            applianceType2 = "K";
        } else if (data[4].equals("E")) {
            applianceType2 = "M";
        } else if (data[4].equals("F")) {
            applianceType2 = "l";
        } else if (data[4].equals("G")) {
            applianceType2 = "b";
        } else if (data[4].equals("H")) {
            applianceType2 = "q";
        } else if (data[4].equals("I")) {
            applianceType2 = "B";
        } else if (data[4].equals("@")) {
            applianceType2 = "|";
        }
        /**
         * Appliance Type - 3
         */
        if (data[7].equals("A")) {
            applianceType3 = "G";
        } else if (data[7].equals("B")) {
            applianceType3 = "Q";
        } else if (data[7].equals("C")) {
            applianceType3 = "h";
        } else if (data[7].equals("D")) {
            applianceType3 = "K";
        } else if (data[7].equals("E")) {
            applianceType3 = "M";
        } else if (data[7].equals("F")) {
            applianceType3 = "l";
        } else if (data[7].equals("G")) {
            applianceType3 = "b";
        } else if (data[7].equals("H")) {
            applianceType3 = "q";
        } else if (data[7].equals("I")) {
            applianceType3 = "B";
        } else if (data[7].equals("@")) {
            applianceType3 = "|";
        }
        /**
         * Appliance Type - 4
         */
        if (data[10].equals("A")) {
            applianceType4 = "G";
        } else if (data[10].equals("B")) {
            applianceType4 = "Q";
        } else if (data[10].equals("C")) {
            applianceType4 = "h";
        } else if (data[10].equals("D")) {
            applianceType4 = "K";
        } else if (data[10].equals("E")) {
            applianceType4 = "M";
        } else if (data[10].equals("F")) {
            applianceType4 = "l";
        } else if (data[10].equals("G")) {
            applianceType4 = "b";
        } else if (data[10].equals("H")) {
            applianceType4 = "q";
        } else if (data[10].equals("I")) {
            applianceType4 = "B";
        } else if (data[10].equals("@")) {
            applianceType4 = "|";
        }
        /**
         * Appliance Type - 5
         */
        if (data[13].equals("A")) {
            applianceType5 = "G";
        } else if (data[13].equals("B")) {
            applianceType5 = "Q";
        } else if (data[13].equals("C")) {
            applianceType5 = "h";
        } else if (data[13].equals("D")) {
            applianceType5 = "K";
        } else if (data[13].equals("E")) {
            applianceType5 = "M";
        } else if (data[13].equals("F")) {
            applianceType5 = "l";
        } else if (data[13].equals("G")) {
            applianceType5 = "b";
        } else if (data[13].equals("H")) {
            applianceType5 = "q";
        } else if (data[13].equals("I")) {
            applianceType5 = "B";
        } else if (data[13].equals("@")) {
            applianceType5 = "|";
        }
        /**
         * Appliance Type - 6
         */
        if (data[16].equals("A")) {
            applianceType6 = "G";
        } else if (data[16].equals("B")) {
            applianceType6 = "Q";
        } else if (data[16].equals("C")) {
            applianceType6 = "h";
        } else if (data[16].equals("D")) {
            applianceType6 = "K";
        } else if (data[16].equals("E")) {
            applianceType6 = "M";
        } else if (data[16].equals("F")) {
            applianceType6 = "l";
        } else if (data[16].equals("G")) {
            applianceType6 = "b";
        } else if (data[16].equals("H")) {
            applianceType6 = "q";
        } else if (data[16].equals("I")) {
            applianceType6 = "B";
        } else if (data[16].equals("@")) {
            applianceType6 = "|";
        }
        /**
         * Appliance Type - 7
         */
        if (data[19].equals("A")) {
            applianceType7 = "G";
        } else if (data[19].equals("B")) {
            applianceType7 = "Q";
        } else if (data[19].equals("C")) {
            applianceType7 = "h";
        } else if (data[19].equals("D")) {
            applianceType7 = "K";
        } else if (data[19].equals("E")) {
            applianceType7 = "M";
        } else if (data[19].equals("F")) {
            applianceType7 = "l";
        } else if (data[19].equals("G")) {
            applianceType7 = "b";
        } else if (data[19].equals("H")) {
            applianceType7 = "q";
        } else if (data[19].equals("I")) {
            applianceType7 = "B";
        } else if (data[19].equals("@")) {
            applianceType7 = "|";
        }
        /**
         * Appliance Type - 8
         */
        if (data[22].equals("A")) {
            applianceType8 = "G";
        } else if (data[22].equals("B")) {
            applianceType8 = "Q";
        } else if (data[22].equals("C")) {
            applianceType8 = "h";
        } else if (data[22].equals("D")) {
            applianceType8 = "K";
        } else if (data[22].equals("E")) {
            applianceType8 = "M";
        } else if (data[22].equals("F")) {
            applianceType8 = "l";
        } else if (data[22].equals("G")) {
            applianceType8 = "b";
        } else if (data[22].equals("H")) {
            applianceType8 = "q";
        } else if (data[22].equals("I")) {
            applianceType8 = "B";
        } else if (data[22].equals("@")) {
            applianceType8 = "|";
        }


        // The typeface is loaded from the app's assets on every update and applied to all eight
        // buttons before their text is set.
        Typeface t = Typeface.createFromAsset(getAssets(), "uifont.ttf");
        btn1.setTypeface(t);
        btn2.setTypeface(t);
        btn3.setTypeface(t);
        btn4.setTypeface(t);
        btn5.setTypeface(t);
        btn6.setTypeface(t);
        btn7.setTypeface(t);
        btn8.setTypeface(t);

        btn1.setText(applianceType1);
        btn2.setText(applianceType2);
        btn3.setText(applianceType3);
        btn4.setText(applianceType4);
        btn5.setText(applianceType5);
        btn6.setText(applianceType6);
        btn7.setText(applianceType7);
        btn8.setText(applianceType8);

        // Each button turns cyan when its flag is "1". Any other value gives gray.
        if (data[2].equals("1")) {
            // cyan2 is read from resources on each update, and the flag compares the whole
            // one-character string, so only the character 1 counts.
            btn1.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn1.setTextColor(Color.GRAY);
        }

        if (data[5].equals("1")) {
            btn2.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn2.setTextColor(Color.GRAY);
        }
        if (data[8].equals("1")) {
            btn3.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn3.setTextColor(Color.GRAY);
        }
        if (data[11].equals("1")) {
            btn4.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn4.setTextColor(Color.GRAY);
        }
        if (data[14].equals("1")) {
            btn5.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn5.setTextColor(Color.GRAY);
        }
        if (data[17].equals("1")) {
            btn6.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn6.setTextColor(Color.GRAY);
        }
        if (data[20].equals("1")) {
            btn7.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn7.setTextColor(Color.GRAY);
        }
        if (data[23].equals("1")) {
            btn8.setTextColor(getResources().getColor(R.color.cyan2));
        } else {
            btn8.setTextColor(Color.GRAY);
        }
    }

    /**
     * For connected IPs
     */
    public class ConnectedIPsTask extends AsyncTask<String, Void, String> {
        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute, both on the main
         * thread.
         */
        TransparentProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new TransparentProgressDialog(OfflineAppliancesActivity.this, R.drawable.progress);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returns an empty string at once; onPostExecute does not use the result.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The connect thread starts only after the dialog is dismissed, so the dialog is not
            // up while the socket connects.
            mConnectAndPoll.start();

        }
    }
}
