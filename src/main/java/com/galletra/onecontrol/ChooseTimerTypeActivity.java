/*
 * Offers three cards that set the scope of a new timer: building, room or appliance. It starts the
 * next screen for the card chosen. onCreate copies the current type from the shared
 * Utils.getTimerModelObj into Utils.timerTypeFromJson. onClick then writes the new type, 1, 2 or
 * 3, into that model. Building goes straight to CreateTimerActivity marked "Master". Rooms and
 * appliances both open RoomWiseTimerActivity and differ only in the "From" extra.
 */
package com.galletra.onecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.Utils;

public class ChooseTimerTypeActivity extends AppCompatActivity {
    Toolbar toolBar;
    CardView mBuildingCV, mRoomCV, mAppliancesCV;
    String macNameStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_timer_type);

        macNameStr = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        mBuildingCV = (CardView) findViewById(R.id.building_cv);
        mRoomCV = (CardView) findViewById(R.id.rooms_cv);
        mAppliancesCV = (CardView) findViewById(R.id.appliances_cv);

        // Copies the stored type before onClick can overwrite it; with no shared model,
        // timerTypeFromJson is left as it was.
        if (Utils.getTimerModelObj != null) {
            Utils.timerTypeFromJson = Utils.getTimerModelObj.getTimertype();
        }

        setToolBar();

    }

    public void onClick(View view) {
        // Only the three card cases assign timerType and intent.
        int timerType = 0;
        Intent intent = null;
        switch (view.getId()) {
            case R.id.building_cv:
                timerType = 1;
                intent = new Intent(this, CreateTimerActivity.class);
                intent.putExtra("From", "Master");
                break;
            case R.id.rooms_cv:
                timerType = 2;
                intent = new Intent(this, RoomWiseTimerActivity.class);
                intent.putExtra("From", "RoomWiseTimer");
                break;
            case R.id.appliances_cv:
                timerType = 3;
                intent = new Intent(this, RoomWiseTimerActivity.class);
                intent.putExtra("From", "ApplianceWiseTimer");
                break;

        }

        // The choice is recorded only on the shared model; no type extra is put on the intent.
        if (Utils.getTimerModelObj != null) {
            Utils.getTimerModelObj.setTimertype(timerType);
        }

        startActivity(intent);

    }

    private void setToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("New timer_home");
        getSupportActionBar().setSubtitle(macNameStr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
