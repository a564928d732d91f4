/*
 * Starts an MQTT connection service and receives its replies through a result receiver. onCreate
 * loads a font from assets onto a text view and wraps this activity in a receiver bound to a
 * main-thread Handler. It then starts the service with that receiver and the message "H" as
 * extras. onReceiveResult only logs what arrives. parseMqttResponse splits a header followed by
 * brace-delimited records into fields.
 */
package com.galletra.onecontrol.mqtt.mymqtt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.mqtt.MqttConnectionManagerService;
import com.galletra.onecontrol.mqtt.MyResultReceiver;
import com.galletra.onecontrol.mqtt.model.MqttRoomStatusModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Main4Activity extends AppCompatActivity implements MyResultReceiver.Receiver {

    private static final String TAG = Main4Activity.class.getSimpleName();
    TextView textView;
    Typeface tf;
    private MyResultReceiver mReceiver;
    private String mStrResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);

        // The Handler is created on the main thread in onCreate, so onReceiveResult is delivered
        // on that thread.
        mReceiver = new MyResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        tf = Typeface.createFromAsset(getAssets(), "uifont.ttf");
        textView = (TextView) findViewById(R.id.tvv);
        textView.setTypeface(tf);

        Intent mqttIntent = new Intent(Intent.ACTION_SYNC, null, this, MqttConnectionManagerService.class);
        mqttIntent.putExtra("receiver", mReceiver);
        mqttIntent.putExtra("msg", "H");

        startService(mqttIntent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String stringBody = resultData.getString("result");

        Log.e(TAG, "stringBody:-:" + stringBody);

        Log.e(TAG, "resultCode:-:" + resultCode);

    }

    private void parseMqttResponse(String stringBody) {

        // Pattern.quote is needed because "{" is a regex metacharacter. For example,
        // "ReceiverStatus:{1;A;abcdef}" splits into "ReceiverStatus:" and "1;A;abcdef}".
        String[] arrS = stringBody.split(Pattern.quote("{"));

        // One model is reused for every record, so each later record overwrites the room id and
        // autoRevoke of the earlier one.
        MqttRoomStatusModel mqttRoomStatusModel = new MqttRoomStatusModel();

        for (int i = 0; i < arrS.length; i++) {

            if (i == 0) {
                // The first piece becomes the header after all colons are removed and it is
                // trimmed. If the text starts with "{", the header is empty and no record matches.
                mStrResult = arrS[i].replace(":", "").trim();
            } else {

                if (mStrResult.equals("ReceiverStatus")) {

                    String temp;

                    if (arrS[i].contains("}")) {
                        // replace removes every "}", not just the trailing one.
                        temp = arrS[i].replace("}", "");
                    } else {
                        temp = arrS[i];
                    }

                    // Each record needs at least three ";"-separated fields, or the indexing
                    // fails. The first field must be an integer, or parseInt throws
                    // NumberFormatException.
                    String[] strInfo = temp.split(Pattern.quote(";"));

                    mqttRoomStatusModel.setRoomId(Integer.parseInt(strInfo[0]));

                    mqttRoomStatusModel.setAutoRevoke(strInfo[1]);


                    // the third field is split into chunks of three characters
                    ArrayList<String> arr = new ArrayList<>();

                    for (int index = 0; index < strInfo[2].length(); index += 3) {
                        // Math.min shortens the last chunk when the length is not a multiple of
                        // three, so "abcdefg" gives "abc", "def", "g".
                        String str = strInfo[2].substring(index, Math.min(index + 3, strInfo[2].length()));
                        arr.add(str);
                    }


                    // The chunks are only logged and are not stored on the model.
                    for (String arrS1 : arr) {
                        Log.e(TAG, "arrS1:-:" + arrS1);
                    }

                }


            }


        }


    }


}
