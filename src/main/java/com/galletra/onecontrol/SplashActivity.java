/*
 * Shows an animated splash for one second, then opens the control screen for the gateway saved by
 * the last selection, or the gateway selection screen when none is saved. Before the delay it
 * restores the shared gateway ID, PIN, device ID and MQTT topics from preferences. It also reads
 * the saved role, LOV and sub-user fields that the delayed runnable uses to choose the next
 * screen.
 */
package com.galletra.onecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.PlayGifView;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

public class SplashActivity extends Activity {
    Handler h;
    Runnable r;
    int lov = 0, childId = 0;
    String macId, userModeStr, macName, childUId;
    OneControlPreferences mPreferences;
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        OneControlPreferences pref = new OneControlPreferences(this);
        pref.setBGColor(false);

        // MAC_ID comes from MyPreferences, while Utils.MACID below comes from
        // OneControlPreferences. SelectionActivity.proceedNext writes the same ID to both, and the
        // Master and SuperUser branches switch Utils.MACID to this copy.
        macId = MyPreferences.getString(MyPreferences.PrefType.MAC_ID, getApplicationContext());
        mPreferences = new OneControlPreferences(SplashActivity.this);
        // Topics are rebuilt from the saved MAC address in the same "gateway/" and "mobile/" form
        // that proceedNext uses.
        Utils.MACID = mPreferences.getMACAddress();
        MqttHelper.mPublishTopic = "gateway/" + Utils.MACID;
        MqttHelper.mSubscribeTopic = "mobile/" + Utils.MACID;

        Log.e(TAG, "MqttHelper.mPublishTopic:-:" + MqttHelper.mPublishTopic);
        Log.e(TAG, "MqttHelper.mSubscribeTopic" + MqttHelper.mSubscribeTopic);
        Log.e(TAG, "MACID:-:" + Utils.MACID);
        Utils.MACPIN = mPreferences.getMACPin(Utils.MACID);
        Utils.IMEI = mPreferences.getIMEI();

        PlayGifView pGif = (PlayGifView) findViewById(R.id.playGIF);
        pGif.setImageResource(R.drawable.oc_gif2);

        userModeStr = mPreferences.getUserMode();
        macName = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());
        lov = MyPreferences.getInt(MyPreferences.PrefType.LOV, getApplicationContext());
        childId = MyPreferences.getInt(MyPreferences.PrefType.CHILD_ID, getApplicationContext());
        childUId = MyPreferences.getString(MyPreferences.PrefType.CHILD_UID, getApplicationContext());

        h = new Handler();
        r = new Runnable() {
            public void run() {
                // Routing needs a non-empty saved user mode. LOV 1 and 2 open MainActivity as
                // Master and SuperUser, and 3 opens it as SubUser with the saved child Id and UID
                // as extras. Any other LOV goes back to SelectionActivity, and the mode is
                // rewritten to match the LOV it follows.
                if (userModeStr != null && !TextUtils.isEmpty(userModeStr)) {
                    if (lov == 1) {
                        Utils.MACID = macId;
                        mPreferences.storeUserMode("Master");
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else if (lov == 2) {
                        Utils.MACID = macId;
                        mPreferences.storeUserMode("SuperUser");
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else if (lov == 3) {
                        mPreferences.storeUserMode("SubUser");
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("USER_ID", childId);
                        intent.putExtra("USER_UID", childUId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this, SelectionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(SplashActivity.this, SelectionActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the splash shows, the next screen follows after the delay.
        h.postDelayed(r, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable means that leaving the splash within the delay does not
        // open the next screen; onResume posts it again.
        h.removeCallbacks(r);
    }
}
