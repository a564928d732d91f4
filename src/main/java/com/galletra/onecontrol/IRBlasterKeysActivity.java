package com.galletra.onecontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galletra.onecontrol.Database.DatabaseHelper;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

/**
 * The keys of one IR appliance (TV, AC or music player) in a room's appliance slot, a plain
 * button each. The blaster chip bound to the slot in IRBlasterActivity is reached through the
 * gateway over MQTT. In "Control" a key sends its learned code ("I|chip|code", acknowledged with
 * "IRSent:chip;code"); in "Learn" a key asks the blaster for its code ("L|chip|key", answered with
 * "IRCode:chip;key;code"), which is stored for the key.
 */
public abstract class IRBlasterKeysActivity extends AppCompatActivity implements View.OnClickListener, MqttHelper.responseListener {
    private static final String TAG = "IRBlasterKeysActivity";
    String controlling, roomId, applPos, applianceType, chipId;
    DatabaseHelper db;
    MqttHelper helper;

    /** The keys of an appliance type: "TV", "AC" or "MusicPlayer". */
    static String[] keysOf(String applianceType) {
        switch (applianceType) {
            case "TV":
                return IRBlasterTVActivity.KEYS;
            case "AC":
                return IRBlasterACActivity.KEYS;
            default:
                return IRBlasterMusicPlayerActivity.KEYS;
        }
    }

    /**
     * True when a blaster is bound to the slot and a key of the type has no learned code yet. An
     * unlearned key's row holds a NULL code, which isKeyValueExists(.., true) does not count.
     */
    public static boolean hasKeysToLearn(Context context, String roomId, int applPos, String applianceType) {
        DatabaseHelper db = new DatabaseHelper(context);
        String chipId = db.getUUID(roomId, "" + applPos);
        boolean toLearn = false;
        if (chipId != null) {
            for (String key : keysOf(applianceType)) {
                toLearn = toLearn || !db.isKeyValueExists(chipId, key, true);
            }
        }
        db.close();
        return toLearn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_blaster_keys);
        controlling = getIntent().getStringExtra("CONTROLLING");
        roomId = getIntent().getStringExtra("ROOM_ID");
        applPos = "" + getIntent().getIntExtra("APPLIANCE_POS", 0);
        applianceType = getIntent().getStringExtra("APPLIANCE_TYPE");
        db = new DatabaseHelper(this);
        chipId = db.getUUID(roomId, applPos);
        helper = new MqttHelper(this, this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("ROOM_NAME"));
        getSupportActionBar().setSubtitle(applianceType + " " + controlling);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout keysLl = (LinearLayout) findViewById(R.id.keys_ll);
        for (String key : keysOf(applianceType)) {
            Button button = new Button(this);
            button.setText(key);
            button.setTag(key);
            button.setOnClickListener(this);
            keysLl.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        if (chipId == null) {
            Utils.showMessageDialog("No IR blaster is configured for this appliance.", this);
        } else if (controlling.equals("Learn")) {
            helper.sendMsg("L|" + chipId + "|" + key);
        } else {
            byte[] code = db.getIRDeviceKeyValue(chipId, key, roomId, applPos, applianceType);
            if (code == null) {
                Utils.showMessageDialog(key + " is not learned.", this);
            } else {
                helper.sendMsg("I|" + chipId + "|" + new String(code));
            }
        }
    }

    @Override
    public void onMqttResponse(String res) {
        Log.e(TAG, "res:-:" + res);
        if (res.startsWith("IRCode:" + chipId + ";")) {
            String[] keyCode = res.substring(("IRCode:" + chipId + ";").length()).split(";");
            db.updateIRDeviceKeyValue(chipId, roomId, applPos, applianceType, keyCode[0], keyCode[1].getBytes());
            Utils.showMessageDialog(keyCode[0] + " learned.", this);
        }
    }

    @Override
    public void onMqttFailure() {
        Log.e(TAG, "MQTT failure");
    }

    @Override
    public void onDeliveryComplete() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
