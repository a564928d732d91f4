/*
 * Lets the user tick appliances in one room for a timer and passes the ticked ones on to
 * CreateTimerActivity. onCreate reads the device name from preferences, and the appliance count
 * and room id from the launching intent. onResume rebuilds the row labels from that count each
 * time the screen shows. It hands them to a new adapter together with the relays string from the
 * shared Utils.getTimerModelObj. onClick works on the adapter's cbStatusArrLst flags: Next turns
 * the ticked rows into a comma list, and Cancel clears every flag.
 */
package com.galletra.onecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galletra.onecontrol.Adapter.ApplianceWiseTimerAdapter;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

public class ApplianceWiseTimerActivity extends AppCompatActivity {

    private static final String TAG = ApplianceWiseTimerActivity.class.getSimpleName();
    ListView mAppWiseListView;
    Button mBtnNext, mBtnCancel;
    String mFromWhichStr;
    ArrayList<String> mApplianceArrLst;
    int mNumOfApp, roomId;
    Toolbar toolBar;
    private ApplianceWiseTimerAdapter adapter;
    String macNameStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_wise_timer);
        macNameStr = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());

        if (getIntent() != null) {
            mFromWhichStr = getIntent().getStringExtra("From");
            // If the extras lack NumOfApp or roomId, getInt gives 0; a count of 0 makes onResume
            // build no rows.
            mNumOfApp = getIntent().getExtras().getInt("NumOfApp");
            roomId = getIntent().getExtras().getInt("roomId");
        }
        initilizeViews();
        setToolBar();
    }

    private void initilizeViews() {
        mAppWiseListView = (ListView) findViewById(R.id.app_wise_lv);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);

    }

    private void setToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Appliance Wise timer_home");
        getSupportActionBar().setSubtitle(macNameStr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count maps to a row total: 6 or 7 give 6 rows, 8 or 9 give 8 rows, and any other
        // count leaves max at 0 and the list empty; for example, 7 yields "Appliance 1" to
        // "Appliance 6".
        int max = 0;
        // A fresh list on every resume keeps rows from piling up when the user comes back from the
        // next screen.
        mApplianceArrLst = new ArrayList<>();
        if (mNumOfApp == 6 || mNumOfApp == 7) {
            max = 6;
        } else if (mNumOfApp == 8 || mNumOfApp == 9) {
            max = 8;
        }
        for (int i = 0; i < max; i++) {
            mApplianceArrLst.add("Appliance " + (i + 1));

        }

        setDataToAdapter();
    }

    private void setDataToAdapter() {
        // str stays null when no shared timer model exists, and the adapter receives that null as
        // its relays value.
        String str = null;
        if (Utils.getTimerModelObj != null) {
            str = Utils.getTimerModelObj.getRelays();

        }
        // A new adapter is made on each resume, so it starts from new cbStatusArrLst flags.
        adapter = new ApplianceWiseTimerAdapter(this, mApplianceArrLst, str, roomId);
        mAppWiseListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both buttons read adapter.cbStatusArrLst, so they need the adapter that onResume sets.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // delim starts empty so the first number has no leading comma; ticked positions 0,
                // 2 and 3 give "1,3,4" because each index is shifted to 1-based.
                String delim = "";
                StringBuilder checkedRelays = new StringBuilder();

                for (int i = 0; i < adapter.cbStatusArrLst.size(); i++) {

                    if (adapter.cbStatusArrLst.get(i)) {
                        checkedRelays.append(delim);
                        delim = ",";
                        checkedRelays.append(i + 1);
                    }

                }

                // An empty builder means no box was ticked, so a dialog is shown instead of
                // opening the next screen.
                if (checkedRelays.length() > 0) {
                    Intent intent = new Intent(this, CreateTimerActivity.class);
                    intent.putExtra("From", "ApplianceWiseTimer");
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("checkedStatus", checkedRelays.toString());
                    startActivity(intent);
                } else {
                    Utils.showMessageDialog("Please select at least one appliance", this);
                }
                break;
            case R.id.btn_cancel:

                // Clears every flag in place, and notifyDataSetChanged then redraws the rows
                // unticked.
                for (int i = 0; i < adapter.cbStatusArrLst.size(); i++) {
                    adapter.cbStatusArrLst.set(i, false);
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
}
