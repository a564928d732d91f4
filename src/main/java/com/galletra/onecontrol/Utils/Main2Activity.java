/*
 * Shows eight appliance states for one room and sends a control message when one of them is
 * tapped. A tap builds an ACTION_SYNC intent for MqttConnectionManagerService carrying the message
 * and this activity's MyResultReceiver. Replies come back through onReceiveResult, which passes
 * the "result" text to parseMqttResponse. That method splits the text into 3-character chunks and
 * hands them to setDataToTxtViews in order, so chunk position n drives view tv(n+1). Each view
 * shows a single letter drawn in the uifont.ttf asset, coloured by the on/off flag.
 */
package com.galletra.onecontrol.Utils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.mqtt.MqttConnectionManagerService;
import com.galletra.onecontrol.mqtt.MyResultReceiver;
import com.galletra.onecontrol.mqtt.model.MqttRoomStatusModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Main2Activity extends AppCompatActivity implements MyResultReceiver.Receiver {
    /**
     * Position matters: tvN sends a message ending in N and shows chunk N-1 of the appliance
     * string in a reply.
     */
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    /**
     * Holds the header of the reply being parsed. It is reset from the first "{" segment each
     * time, so a value from an earlier reply never leaks into the next.
     */
    private String mStrResult;
    private MyResultReceiver mReceiver;
    private static final String TAG = "Main2Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The Handler is created on the UI thread in onCreate, and the receiver is then attached
        // to every intent onClick1 sends.
        mReceiver = new MyResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        initilizeViews();
    }

    private void initilizeViews() {
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        // Loaded once from assets and shared by all eight views. The letters set in
        // setDataToTxtViews are drawn with this typeface.
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "uifont.ttf");
        tv1.setTypeface(tf1);
        tv2.setTypeface(tf1);
        tv3.setTypeface(tf1);
        tv4.setTypeface(tf1);
        tv5.setTypeface(tf1);
        tv6.setTypeface(tf1);
        tv7.setTypeface(tf1);
        tv8.setTypeface(tf1);
    }

    /**
     * Shared click handler for tv1 to tv8. The message differs only in its last field, which is
     * the tapped view's position, e.g. tv5 sends "A|3|5".
     */
    public void onClick1(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, MqttConnectionManagerService.class);
            intent.putExtra("receiver", mReceiver);
            switch (view.getId()) {
                case R.id.tv1:
                    intent.putExtra("msg", "A|3|1");
                    break;
                case R.id.tv2:
                    intent.putExtra("msg", "A|3|2");
                    break;
                case R.id.tv3:
                    intent.putExtra("msg", "A|3|3");
                    break;
                case R.id.tv4:
                    intent.putExtra("msg", "A|3|4");
                    break;
                case R.id.tv5:
                    intent.putExtra("msg", "A|3|5");
                    break;
                case R.id.tv6:
                    intent.putExtra("msg", "A|3|6");
                    break;
                case R.id.tv7:
                    intent.putExtra("msg", "A|3|7");
                    break;
                case R.id.tv8:
                    intent.putExtra("msg", "A|3|8");
                    break;
            }
            // The service is started even if no case matched, and then the intent carries no "msg"
            // extra.
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The text under "result" goes straight to the parser, which catches any exception it
        // throws.
        String stringBody = resultData.getString("result");
        parseMqttResponse(stringBody);
    }

    /**
     * Example: "ReceiverStatus:{4;N;0B10A0}" splits on "{" into "ReceiverStatus:" and
     * "4;N;0B10A0}". The header matches, the "}" is dropped, and splitting on ";" gives "4", "N"
     * and "0B10A0". Those chunk into "0B1" and "0A0", which update tv1 and tv2. Segments after any
     * other header are skipped.
     */
    private void parseMqttResponse(String mqttMessage) {
        try {
            String[] arrS = mqttMessage.split(Pattern.quote("{"));
            MqttRoomStatusModel mqttRoomStatusModel = new MqttRoomStatusModel();
            for (int i = 0; i < arrS.length; i++) {
                if (i == 0) {
                    // Only the first segment sets the header. Removing ":" lets "ReceiverStatus:"
                    // compare equal.
                    mStrResult = arrS[i].replace(":", "").trim();
                } else if (mStrResult.equals("ReceiverStatus")) {
                    String rooms;
                    if (arrS[i].contains("}")) {
                        rooms = arrS[i].replace("}", "");
                    } else {
                        rooms = arrS[i];
                    }
                    String[] strInfo = rooms.split(Pattern.quote(";"));
                    // A non-numeric id throws NumberFormatException. The catch below logs it and
                    // stops parsing, and no view is changed for this segment.
                    mqttRoomStatusModel.setRoomId(Integer.parseInt(strInfo[0]));
                    mqttRoomStatusModel.setAutoRevoke(strInfo[1]);
                    // the appliance states come as 3-character chunks, one per text view
                    ArrayList<String> arr = new ArrayList<>();
                    // With "0B10A" the chunks are "0B1" and "0A". The short last chunk makes
                    // charAt(2) throw in setDataToTxtViews, so tv1 is already updated when the
                    // exception ends the loop.
                    for (int index = 0; index < strInfo[2].length(); index += 3) {
                        String str = strInfo[2].substring(index, Math.min(index + 3, strInfo[2].length()));
                        arr.add(str);
                    }
                    // With fewer than eight chunks, the remaining views keep their previous state.
                    // Chunks past the eighth are ignored.
                    for (int j = 0; j < arr.size(); j++) {
                        switch (j) {
                            case 0:
                                setDataToTxtViews(tv1, arr.get(j));
                                break;
                            case 1:
                                setDataToTxtViews(tv2, arr.get(j));
                                break;
                            case 2:
                                setDataToTxtViews(tv3, arr.get(j));
                                break;
                            case 3:
                                setDataToTxtViews(tv4, arr.get(j));
                                break;
                            case 4:
                                setDataToTxtViews(tv5, arr.get(j));
                                break;
                            case 5:
                                setDataToTxtViews(tv6, arr.get(j));
                                break;
                            case 6:
                                setDataToTxtViews(tv7, arr.get(j));
                                break;
                            case 7:
                                setDataToTxtViews(tv8, arr.get(j));
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure ends here. Views updated before the failure keep their new text.
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }
    }

    /**
     * The chunk's first character is never read. The second character selects the appliance type
     * and the third is the state: "1" gives the on letter in cyan2, anything else gives the off
     * letter in gray. For example, "0B1" sets "Q" in cyan2 and "0B0" sets "P" in gray.
     */
    private void setDataToTxtViews(TextView tv, String strAppType) {

        switch (String.valueOf(strAppType.charAt(1))) {
            case "B":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("Q");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("P");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "@":
                // Only the text is set here, so the view keeps whatever colour an earlier state
                // gave it.
                tv.setText("|");
                break;
            case "A":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("G");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("H");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "C":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("h");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("f");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "D":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("k");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("a");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "E":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("i");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("j");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "F":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("l");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("x");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "G":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("b");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("d");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "H":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("q");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("p");
                    tv.setTextColor(Color.GRAY);
                }
                break;
            case "I":
                if (String.valueOf(strAppType.charAt(2)).equals("1")) {
                    tv.setText("B");
                    tv.setTextColor(getResources().getColor(R.color.cyan2));
                } else {
                    tv.setText("C");
                    tv.setTextColor(Color.GRAY);
                }
                break;
        }
    }
}
