/*
 * Hosts the main screen: a toolbar, a drawer and a five-item bottom bar that switch what
 * containerView shows. For most users that is a new TabFragment whose curPos picks the tab; a sub
 * user gets a DashboardFragment. onCreate reads the user mode and the From/Next_Page extras to
 * choose the first fragment. The bottom bar, drawer, options menu and back key later replace it,
 * keeping isSettingsClicked and the checked bottom item in step so onPrepareOptionsMenu can hide
 * the settings action. onResume loads the room list from preferences when IS_ALREADY_ENTERED is
 * set, or else fetches it with GetRoomsInfoTask, which caches it and sets that flag. An MqttHelper
 * created in onCreate sends the unpair message and reports the gateway's reply through
 * onMqttResponse.
 */
package com.galletra.onecontrol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galletra.onecontrol.Child.AddSubUserActivity;
import com.galletra.onecontrol.Child.ChildRoomsActivity;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.dashboard.DashboardFragment;
import com.galletra.onecontrol.fragments.EnergyMgmtFragment;
import com.galletra.onecontrol.fragments.TabFragment;
import com.galletra.onecontrol.mqtt.MqttHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Implements TabFragment's page-change callback, which keeps the bottom bar in sync, and
 * MqttHelper's response callbacks; the activity passes itself as the listener to its own helper.
 */
public class MainActivity extends AppCompatActivity implements TabFragment.PageChangeListener,MqttHelper.responseListener {

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    /**
     * Holds the TabFragment last built with a chosen curPos. onBackPressed reads that curPos to
     * decide between leaving the screen and returning to tab 0.
     */
    private TabFragment mTabFragment;
    Menu menu;
    DrawerLayout mDrawerLayout;
    int pagePosition = 0;
    NavigationView mNavigationView;
    private BottomNavigationView navigation;
    /**
     * Room list, filled either from the MAIN_DATA JSON cache in onResume or from the server by
     * GetRoomsInfoTask, whose background thread assigns it directly.
     */
    private ArrayList<RoomsModel> data;
    private LinearLayout mBottomNavLl;
    /**
     * True while the settings tab (curPos 4) is the selected one; onPrepareOptionsMenu then hides
     * the settings action so it cannot reopen the tab already shown.
     */
    private boolean isSettingsClicked;
    public TabFragment.PageChangeListener mPageChangeListener;
    OneControlPreferences mPreferences;
    Toolbar toolbar;
    String userMode;
    /**
     * Both loading paths set this to the id of the last room in data; with an empty list it keeps
     * its previous value.
     */
    String roomId = "";
    MqttHelper.responseListener mqttListener = null;
    /**
     * Stays null if the MqttHelper constructor throws in onCreate; the gateways action checks for
     * that before unsubscribing.
     */
    private  MqttHelper helper;
    private static final String TAG = "MainActivity";

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean handled = false;
            // Each tap builds a fresh TabFragment instead of reusing the old one, so curPos is set
            // before the fragment is attached. The new instance is also what onBackPressed later
            // inspects.
            mTabFragment = new TabFragment();
            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            // Cleared first so that only the settings item leaves it true.
            isSettingsClicked = false;
            switch (item.getItemId()) {
                case R.id.navigation_appliance:
                    mTabFragment.curPos = 0;
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                    handled = true;
                    break;

                case R.id.navigation_safety:
                    mTabFragment.curPos = 1;
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                    handled = true;
                    break;

                case R.id.navigation_surveillance:
                    mTabFragment.curPos = 2;
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                    handled = true;
                    break;

                case R.id.navigation_timer:
                    mTabFragment.curPos = 3;
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                    handled = true;
                    break;

                case R.id.navigation_settings:
                    mTabFragment.curPos = 4;
                    isSettingsClicked = true;
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                    handled = true;
                    break;

                default:
                    // An unknown item is refused: returning false leaves the previous bottom item
                    // checked, and the menu is re-prepared directly because no fragment changed.
                    if (menu != null) {
                        onPrepareOptionsMenu(menu);
                    }
                    handled = false;
                    break;

            }
            return handled;
        }

    };
    private String fromCreateTimer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Any exception during setup is printed and the rest of onCreate is skipped, so later
        // views and listeners may be left unset.
        try {
            mPreferences = new OneControlPreferences(this);
                userMode = mPreferences.getUserMode();
                data = new ArrayList<>();
                mPageChangeListener = this;
            mqttListener = this;
            // A failing MQTT helper constructor is only logged, so the screen still opens without
            // a helper.
            try {
             helper = new MqttHelper(this, mqttListener);
            } catch (Exception e) {
                Log.e(TAG, "Exception" + e.getMessage());
            }
                setToolBar();
                mBottomNavLl = findViewById(R.id.asteriskLinear);
                // Sub users get no bottom bar.
                if (userMode.equals("SubUser")) {
                    mBottomNavLl.setVisibility(View.GONE);
                } else {
                    mBottomNavLl.setVisibility(View.VISIBLE);
                }

                navigation = findViewById(R.id.navigation);
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                mDrawerLayout = findViewById(R.id.drawerLayout);
                mNavigationView = findViewById(R.id.shitstuff);
                // From is only compared with CreateTimer and PortConfig below. A missing extra
                // leaves fromCreateTimer null, which TextUtils.isEmpty treats as empty.
                if (getIntent() != null) {
                    fromCreateTimer = getIntent().getStringExtra("From");
                }
                assert mNavigationView != null;
                mNavigationView.inflateHeaderView(R.layout.drawer_header);

                // This manager and transaction commit the first fragment. itemSelection, called
                // below for the EMS page, also needs mFragmentManager set here.
                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();

                if (!userMode.equalsIgnoreCase("SubUser")) {
                    mTabFragment = new TabFragment();
                    // "CreateTimer" opens the timer tab (3) and "PortConfig" opens settings (4).
                    // Anything else follows Next_Page. The checked bottom item index is kept equal
                    // to curPos.
                    if (!TextUtils.isEmpty(fromCreateTimer) && fromCreateTimer.equals("CreateTimer")) {
                        mTabFragment.curPos = 3;
                        navigation.getMenu().getItem(3).setChecked(true);
                    } else if (!TextUtils.isEmpty(fromCreateTimer) && fromCreateTimer.equals("PortConfig")) {
                        mTabFragment.curPos = 4;
                        navigation.getMenu().getItem(4).setChecked(true);
                    } else {
                        // HomeActivity's tiles send Next_Page: "1" and "2" open those tabs, "3"
                        // settings and "4" the EMS page (below). Anything else opens tab 0.
                        String nextPage = getIntent().getStringExtra("Next_Page");
                        mTabFragment.curPos = "1".equals(nextPage) ? 1 : "2".equals(nextPage) ? 2 : "3".equals(nextPage) ? 4 : 0;
                        // Because curPos equals the bottom-item index, Next_Page "3" gives curPos
                        // 4 and checks the fifth item, settings.
                        navigation.getMenu().getItem(mTabFragment.curPos).setChecked(true);
                    }
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                    // Next_Page "4" first commits tab 0 (curPos 0 from the mapping above), then
                    // replaces it with the EMS fragment and hides the bottom bar. mTabFragment
                    // still holds curPos 0, so back from EMS leaves to the home screen.
                    if ("4".equals(getIntent().getStringExtra("Next_Page"))) {
                        itemSelection(R.id.nav_item_ems);
                    }
                } else {
                    // A sub user sees only the dashboard, the drawer cannot be swiped open, and no
                    // drawer toggle is added below for this mode.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mFragmentTransaction.replace(R.id.containerView, new DashboardFragment()).commit();
                }
            // Drawer items close the drawer and go through itemSelection; its exceptions are
            // logged here instead of reaching onCreate's catch.
            mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    menuItem.setChecked(true);
                    mDrawerLayout.closeDrawers();
                    try {
                        itemSelection(menuItem.getItemId());
                    } catch (Exception e) {
                        Log.e("MainAcc", "Exception_nav:-:" + e.getMessage());
                    }
                    return false;
                }
            });
            if (!userMode.equalsIgnoreCase("SubUser")) {
                // The toggle ties the drawer to the toolbar built by setToolBar. Invalidating the
                // options menu when the drawer opens or closes re-runs onPrepareOptionsMenu.
                ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {

                    /** Called when a drawer has settled in a completely closed state. */
                    @Override
                    public void onDrawerClosed(View view) {
                        mNavigationView.setSelected(false);
                        supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    }

                    /** Called when a drawer has settled in a completely open state. */
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    }
                };

                // Set the drawer toggle as the DrawerListener
                mDrawerLayout.setDrawerListener(mDrawerToggle);
                // syncState draws the toggle icon for the drawer's current state, after the
                // listener is in place.
                mDrawerToggle.syncState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the gateway id, pin and the publish/subscribe topics held in static fields at each
        // resume.
        Log.e(TAG, "MACID"+ Utils.MACID);
        Log.e(TAG, "MACPIN"+ Utils.MACPIN);
        Log.e(TAG, "PTOPIC"+ MqttHelper.mPublishTopic);
        Log.e(TAG, "STOPIC"+ MqttHelper.mSubscribeTopic);
        // IS_ALREADY_ENTERED means MAIN_DATA holds a cached room list. GetRoomsInfoTask sets it;
        // back-to-home and every drawer selection clear it, which forces a fresh fetch on the next
        // resume.
        boolean isAlreadyEntered = MyPreferences.getBoolean(MyPreferences.PrefType.IS_ALREADY_ENTERED, getApplicationContext());
        if (isAlreadyEntered) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<RoomsModel>>() {
            }.getType();
            data = gson.fromJson(MyPreferences.getString(MyPreferences.PrefType.MAIN_DATA, getApplicationContext()), type);
            // Only the last room's id survives the loop, e.g. rooms r1, r2, r3 leave roomId as r3.
            for (int i = 0; i < data.size(); i++) {
                roomId = data.get(i).getRoomId();
            }
        } else {
            // Without a network nothing is fetched and the flag stays false, so the next resume
            // tries again.
            if (Utils.isNetworkAvailable(this)) {
                new GetRoomsInfoTask().execute();
            } else {
                Utils.showMessageDialog("No Internet", this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // mTabFragment is the TabFragment of onCreate, the bottom bar, settings or Master. A sub
        // user has none, so back takes the else branch and goes home.
        if (mTabFragment != null) {
            // On tab 0, back sends the user to the launcher home screen without finishing this
            // activity. It clears the cache flag so room data is fetched again on return.
            if (mTabFragment.curPos == 0) {
                MyPreferences.add(MyPreferences.PrefType.IS_ALREADY_ENTERED, false, getApplicationContext());
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // From any other tab, back returns to tab 0 and shows the bottom bar again, which
                // the EMS page hides.
                navigation.setVisibility(View.VISIBLE);
                navigation.getMenu().getItem(0).setChecked(true);
                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mTabFragment = new TabFragment();
                mTabFragment.curPos = 0;
                mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                isSettingsClicked = false;
                if (menu != null) {
                    onPrepareOptionsMenu(menu);
                }
            }
        } else {
            mTabFragment = new TabFragment();
            MyPreferences.add(MyPreferences.PrefType.IS_ALREADY_ENTERED, false, getApplicationContext());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // The drawer is closed on every path.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Must run before the drawer toggle is built in onCreate, since the toggle is given this
     * toolbar.
     */
    public void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        RelativeLayout rlHeaderLogo = findViewById(R.id.rlHeaderLogo);
        rlHeaderLogo.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Every call first clears IS_ALREADY_ENTERED, so the room list is fetched again on the next
     * resume. The transaction begun here is committed only by the EMS and enable/disable cases.
     * Home restarts this activity without extras, which for a non-sub user opens tab 0.
     */
    private void itemSelection(int selectedId) throws Exception {

        MyPreferences.add(MyPreferences.PrefType.IS_ALREADY_ENTERED, false, getApplicationContext());
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mNavigationView.setCheckedItem(selectedId);
        switch (selectedId) {
            case R.id.nav_item_home:
                Intent intentHome = new Intent(this, MainActivity.class);
                startActivity(intentHome);
                finish();
                break;

            case R.id.nav_item_master:
                // Master mode is entered only with a network; offline, the tap changes nothing but
                // the checked drawer item.
                if (Utils.isNetworkAvailable(this)) {
                    navigation.setVisibility(View.VISIBLE);
                    navigation.getMenu().getItem(0).setChecked(true);
                    mTabFragment = new TabFragment();
                    mFragmentManager = getSupportFragmentManager();
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mTabFragment.curPos = 0;
                    mTabFragment.isMaster = true;
                    mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                }
                break;

            case R.id.nav_item_ems:
                mNavigationView.setCheckedItem(selectedId);
                // The EMS page hides the bottom bar. The enable/disable case shows it again with a
                // default TabFragment, which is not stored in mTabFragment.
                navigation.setVisibility(View.GONE);
                fragmentTransaction.replace(R.id.containerView, new EnergyMgmtFragment()).commit();
                break;

            case R.id.nav_item_enable_disable:
                mNavigationView.setCheckedItem(selectedId);
                navigation.setVisibility(View.VISIBLE);
                fragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        if (userMode.equalsIgnoreCase("SubUser")) {
            getMenuInflater().inflate(R.menu.privilege_user_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    // Sets the visibility of items for different tabs
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Only SuperUser and Master change the sub-user action; other modes leave it as
            // inflated. A missing item throws and is logged, and the method still returns true.
            if (userMode.equalsIgnoreCase("SuperUser")) {
                menu.findItem(R.id.action_sub_user).setEnabled(false);
            } else if (userMode.equalsIgnoreCase("Master")) {
                menu.findItem(R.id.action_sub_user).setEnabled(true);
            }
            menu.findItem(R.id.action_home).setVisible(false);
            if (pagePosition == 3 || isSettingsClicked) {
                menu.findItem(R.id.action_settings).setVisible(false);
            } else {
                menu.findItem(R.id.action_settings).setVisible(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }

        return true;
    }

    // Method to control the actions on each menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every action clears the flag; only the settings case sets it back.
        isSettingsClicked = false;
        switch (id) {
            case R.id.action_settings:
                isSettingsClicked = true;
                // Opens settings as tab 4 and checks the fifth bottom item to match.
                navigation.getMenu().getItem(4).setChecked(true);
                mTabFragment = new TabFragment();
                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mTabFragment.curPos = 4;
                mFragmentTransaction.replace(R.id.containerView, mTabFragment).commit();
                break;
            case R.id.action_wifi_config:
                Intent intentWifiConfig = new Intent(this, WifiConfigActivity.class);
                intentWifiConfig.putExtra("IS_REGISTER", false);
                startActivity(intentWifiConfig);
                break;
            case R.id.action_wifi_unpair:
                // OK sends the unpair message; the result arrives later in onMqttResponse.
                showConfirmationDialog("Do you want to unpair Gateway?", this);
                break;

            case R.id.action_gateways:
                // The subscription is dropped before switching gateway. A failure is only logged
                // and the switch still happens.
                if (helper != null) {
                    try {
                        helper.client.unsubscribe(MqttHelper.mSubscribeTopic);
                    } catch (Exception e) {
                       Log.e(TAG, "unsubscribeEXC:-:"+e.getMessage());
                    }

                }
                Intent intentGW = new Intent(this, SelectionActivity.class);
                startActivity(intentGW);
                finish();
                break;

            case R.id.action_sub_user:
                Intent intentAddUser = new Intent(this, AddSubUserActivity.class);
                startActivity(intentAddUser);
                break;

            case R.id.action_ir_config:
                Intent intentSwitching = new Intent(this, IRBlasterActivity.class);
                startActivity(intentSwitching);
                break;

            case R.id.action_get_imei:
                Utils.showIMEIDialog(this, mPreferences.getIMEI());
                break;
            case R.id.action_profile:
                Intent intentProfile = new Intent(this, ProfileEditActivity.class);
                startActivity(intentProfile);
                break;

            // A sub user's rooms, with the USER_ID/USER_UID extras Splash or Selection started this
            // screen with.
            case R.id.action_my_rooms:
                Intent intentMyRooms = new Intent(this, ChildRoomsActivity.class);
                // A missing USER_ID extra is passed on as 0.
                intentMyRooms.putExtra("USER_ID", getIntent().getIntExtra("USER_ID", 0));
                intentMyRooms.putExtra("USER_UID", getIntent().getStringExtra("USER_UID"));
                startActivity(intentMyRooms);
                break;
        }
        // Every item also falls through to the superclass, which handles items not listed here.
        return super.onOptionsItemSelected(item);
    }

    // Method to add Alert dialog box
    public void showConfirmationDialog(String message, Context context) {

        // Only the OK button acts: with a network it publishes the one-letter command u through
        // helper, otherwise it shows No Internet. Cancel just closes the dialog.
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle("OneControl");
        alertBox.setMessage(message);
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Utils.isNetworkAvailable(MainActivity.this)) {
                    helper.sendMsg("u");
                } else {
                    Utils.showMessageDialog("No Internet", MainActivity.this);
                }
            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertBox.show();
    }

    @Override
    public void onViewPageChangeListener(int pos) {
        try {
            // An index outside the five bottom items throws and is only printed.
            navigation.getMenu().getItem(pos).setChecked(true);
            if (pos < 4) {
                isSettingsClicked = false;
            } else {
                isSettingsClicked = true;
            }
            if (menu != null) {
                onPrepareOptionsMenu(menu);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //api calls
    private class InvokeSwitchTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;
        /**
         * Stays empty until doInBackground sets it; onPostExecute compares it after dismissing the
         * dialog.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(MainActivity.this, null, "Loading...");
        }

        @Override
        protected String doInBackground(String... params) {
            RoomsProvider provider = new RoomsProvider(MainActivity.this);
            status = provider.getInvokeSwitchFromServer(params[0], params[1], params[2]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            if (status.equals("Success")) {
            }
        }
    }

    /**
     * Fetches the rooms while a progress dialog shows, then caches them for the next resume. The
     * flag is set only for a non-empty list, so a null or empty response leaves it false and the
     * next onResume fetches again.
     */
    public class GetRoomsInfoTask extends AsyncTask<Void, Void, String> {

        TransparentProgressDialog pd = new TransparentProgressDialog(MainActivity.this, R.drawable.progress);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            RoomsProvider provider = new RoomsProvider(MainActivity.this);
            // Assigned on the background thread, and read only once onPostExecute runs on the UI
            // thread.
            data = provider.getRoomsFromServer();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (data != null && data.size() != 0) {
                for(int i=0;i<data.size();i++){
                    roomId = data.get(i).getRoomId();
                }
                Gson gson = new Gson();
                // This JSON is what onResume reads back with the ArrayList<RoomsModel> type token.
                String strjson = gson.toJson(data);
                MyPreferences.add(MyPreferences.PrefType.MAIN_DATA, strjson, getApplicationContext());

                MyPreferences.add(MyPreferences.PrefType.IS_ALREADY_ENTERED, true, getApplicationContext());
            }
        }
    }

    /**
     * Responses are logged, and the gateway's answer to the unpair message is shown. Failure and
     * delivery callbacks are ignored.
     */
    @Override
    public void onMqttResponse(String res) {
        Log.e(TAG, "res:-:"+res);
        // Notification:6 shows UnPair Success and Notification:7 shows UnPair Failed; any other
        // reply is only logged.
        if (res.equals("Notification:6") || res.equals("Notification:7")) {
            Utils.showMessageDialog(res.equals("Notification:6") ? "UnPair Success" : "UnPair Failed", this);
        }
    }

    @Override
    public void onMqttFailure() {

    }

    @Override
    public void onDeliveryComplete() {

    }
}
