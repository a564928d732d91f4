/*
 * Runs the home dashboard. Four category tiles each open MainActivity on a page chosen by a
 * "Next_Page" extra and then close this screen, and the options menu leads to settings, Wi-Fi
 * setup, gateway unpairing, gateway selection, sub-users, IR setup, the IMEI dialog and the
 * profile. On every resume with a network, a status task calls the server; on "Success" it loads
 * the user name and, two seconds later, the active count. The count task shows and stores the
 * count and reloads the name, or opens gateway selection when the count is -1. A tap on the title
 * bar runs the count task again after seven seconds, and all these tasks share one progress
 * dialog.
 */
package com.galletra.onecontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Child.AddSubUserActivity;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.UnPairGatewayTask;
import com.galletra.onecontrol.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Text labels that act as a second tap target for each of the four tiles, routed through the
     * same onClick cases as the layouts.
     */
    TextView btnLightingNull, btnSecurityNull, btnSurveillanceNull, btnEMSNull;
    LinearLayout tvLighting, tvSecurity, tvSurveillance, tvEMS ;
    Toolbar toolbar;
    /**
     * Icons that get the shake animation when their tile is tapped.
     */
    ImageView bulb, alaram,ss,graph;
    TextView tvDateTime, tvActiveCount, tvUsername;
    OneControlPreferences mPreferences;
    Vibrator vibrator;
    Calendar calendar;
    RelativeLayout titleRl;
    FragmentTransaction mFragmentTransaction;
    FragmentManager mFragmentManager;
    /**
     * Read once in onCreate, so a change in preferences only takes effect in onPrepareOptionsMenu
     * after the activity is recreated.
     */
    String userMode;
    /**
     * One dialog shared by the title tap and all three tasks, so any of them may dismiss a dialog
     * another one showed.
     */
    TransparentProgressDialog pd;
    /**
     * Set by a title-bar tap and cleared by GetActiveCountTask once it dismisses the dialog.
     */
    boolean isHomeClicked=false;

    public static final String TAG = HomeActivity.class.getSimpleName();
    Intent intent ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must exist before userMode is read on the next lines.
        mPreferences = new OneControlPreferences(this);
        intent=getIntent();
        userMode = mPreferences.getUserMode();
        // The layout has to be inflated before initializeViews and setToolBar look up views in it.
        setContentView(R.layout.home_activity);
        initializeViews();
        calendar = Calendar.getInstance();
        setToolBar();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The scan result is only logged: each SSID is written to the log, plus network
        // availability when the "ATG_OneControl" network is seen.
        List<ScanResult> list = Utils.WifiScanner(this);
        assert list != null;
        for (int i = 0; i < list.size(); i++) {
            Log.v(TAG, "list is : " + list.get(i).SSID);
            if (list.get(i).SSID.equals("ATG_OneControl")) {
                Log.v(TAG, "net check : " + Utils.isNetworkAvailable(this));
            }
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the menu screens, so the name and count
        // are refreshed each time; arguments[0] is "0" and arguments[1] is the MAC id.
        if (Utils.isNetworkAvailable(this)){
            new CallReceiversStatusCInServerTask().execute(new String[]{"0", Utils.MACID});
        }
        else {
            Utils.showMessageDialog("No Internet.", this);
        }
    }


    @Override
    public void onBackPressed() {
        // Instead of finishing, Back opens the launcher home screen, so this activity stays alive
        // in its task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    private void initializeViews() {
        // Created here, in onCreate, so it exists before onResume's task calls pd.show().
        pd=new TransparentProgressDialog(this, R.drawable.progress);
        titleRl= (RelativeLayout) findViewById(R.id.title_rl);
        titleRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The dialog stays up through the seven-second wait and is closed by
                    // GetActiveCountTask's onPostExecute.
                    isHomeClicked=true;
                    pd.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           new GetActiveCountTask().execute();
                        }
                    }, 7000);
            }
        });
        btnLightingNull   = (TextView) findViewById(R.id.ivLight1);
        btnSecurityNull    = (TextView) findViewById(R.id.ivSecurity1);
        btnSurveillanceNull = (TextView) findViewById(R.id.ivSurveillance1);
        btnEMSNull   = (TextView) findViewById(R.id.ivEMS1);

        tvLighting   = (LinearLayout) findViewById(R.id.tvLighting);
        tvSecurity    = (LinearLayout) findViewById(R.id.tvSecurity);
        tvSurveillance = (LinearLayout) findViewById(R.id.tvSurveillance);
        tvEMS   = (LinearLayout) findViewById(R.id.tvEMS);

        bulb = (ImageView) findViewById(R.id.bulb);
        alaram = (ImageView) findViewById(R.id.alaram);
        ss= (ImageView) findViewById(R.id.ss);
        graph= (ImageView) findViewById(R.id.graph);

        Typeface type = Typeface.createFromAsset(getAssets(), "onecontrolfont.ttf");
        Typeface type_settings = Typeface.createFromAsset(getAssets(), "settings_font.ttf");

        tvActiveCount = (TextView) findViewById(R.id.tvActiveCount);
        tvUsername = (TextView) findViewById(R.id.tvUsername);

        tvLighting.setOnClickListener(this);
        tvSecurity.setOnClickListener(this);
        tvSurveillance.setOnClickListener(this);
        tvEMS.setOnClickListener(this);

        btnLightingNull.setOnClickListener(this);
        btnSecurityNull.setOnClickListener(this);
        btnSurveillanceNull.setOnClickListener(this);
        btnEMSNull.setOnClickListener(this);
    }


    private void setDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy\nhh:mm a");
        String formattedDate = df.format(calendar.getTime());

        tvDateTime.setText(formattedDate);
    }

    @Override
    public void onClick(View v) {
        // Loaded fresh on each tap, so the tapped tile's icon shakes even if an earlier shake is
        // still running.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        vibrator.vibrate(150);
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top of the task, so the extra reaches
        // the existing instance rather than a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        switch (v.getId()) {
            case R.id.tvLighting:
            case R.id.ivLight1:
                //Next_Page, 0 = Lighting
                bulb.startAnimation(shake);
                intent.putExtra("Next_Page","0");
                // Only the lighting tile records that navigation came from home; the other tiles
                // leave this preference unchanged.
                MyPreferences.add(MyPreferences.PrefType.IS_FROM_HOME, true, getApplicationContext());
                break;

            case R.id.tvSecurity:
            case R.id.ivSecurity1:
                //Next_Page, 1 = Security
                alaram.startAnimation(shake);
                intent.putExtra("Next_Page","1");
                break;
            case R.id.tvSurveillance:
            case R.id.ivSurveillance1:
                //Next_Page, 2 = Surveillance
                ss.startAnimation(shake);
                intent.putExtra("Next_Page","2");
                break;
            case R.id.tvEMS:
            case R.id.ivEMS1:
                //Next_Page, 4 = EMS
                graph.startAnimation(shake);
                // Page 3 is skipped here because the settings menu item uses it.
                intent.putExtra("Next_Page","4");
                break;

            // Only the eight views registered in initializeViews use this listener, so this branch
            // isn't reached; if it were, MainActivity would start with no "Next_Page" extra.
            default:
                break;
        }

        startActivity(intent);
        // Home closes after opening a category.
        finish();
    }

    public void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout rlHeaderLogo = (RelativeLayout) findViewById(R.id.rlHeaderLogo);
        rlHeaderLogo.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden because the header logo made visible above stands in its
        // place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The home item is hidden because this screen is already home.
        menu.findItem(R.id.action_home).setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only "SuperUser" and "Master" are matched, ignoring case; any other mode leaves the
        // sub-user item as the menu resource defines it.
        if (userMode.equalsIgnoreCase("SuperUser")) {
            menu.findItem(R.id.action_sub_user).setEnabled(false);
        } else if (userMode.equalsIgnoreCase("Master")) {
            menu.findItem(R.id.action_sub_user).setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings://settings
                Intent intent = new Intent(this, MainActivity.class);
                // Same MainActivity as the tiles, with page "3" for settings, but this screen
                // stays open behind it.
                intent.putExtra("Next_Page", "3");
                startActivity(intent);
                break;
            case R.id.action_wifi_config://Wifi config
                Intent intent1wc = new Intent(this, WifiConfigActivity.class);
                // false means the Wi-Fi screen is opened for reconfiguration rather than
                // registration.
                intent1wc.putExtra("IS_REGISTER", false);
                startActivity(intent1wc);
                break;
            case R.id.action_wifi_unpair://unpair
                showConfirmationDialog("Do you want to unpair Gateway ?", HomeActivity.this);
                break;
            case R.id.action_gateways://gateways
                Intent intentGW = new Intent(this, SelectionActivity.class);
                startActivity(intentGW);
                // Gateway selection replaces this screen; the other menu targets open on top of
                // it.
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
            default:
                break;
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    public void showConfirmationDialog(String msg, Context context) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle("OneControl");
        alertBox.setMessage(msg);
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Unpairing starts only on OK; Cancel just closes the dialog.
                new UnPairGatewayTask(HomeActivity.this).execute();

            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        alertBox.show();
    }

    private class CallReceiversStatusCInServerTask extends AsyncTask<String, Void, String> {
        /**
         * Starts empty so that, unless the provider returns "Success", onPostExecute does nothing
         * beyond closing the dialog.
         */
        String statusC = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           pd.show();
        }

        @Override
        protected String doInBackground(String... arguments) {

            RoomsProvider mRoomsProvider = new RoomsProvider(HomeActivity.this);
            statusC = mRoomsProvider.CallReceiversStatusCInServer(arguments[0], arguments[1]);

            // The server answer is passed to onPostExecute through statusC, not through the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // A case-sensitive match: any other reply loads neither the name nor the count.
            if (statusC.equals("Success")) {
               new GetUserNameTask().execute();

                // The count request starts two seconds after the name request rather than at the
                // same moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GetActiveCountTask().execute();
                    }
                }, 2000);

            }
        }
    }

    private class GetUserNameTask extends AsyncTask<String, Void, String> {
        /**
         * Filled by the provider off the UI thread and read in onPostExecute.
         */
        String userDisplayName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {

            RoomsProvider mRoomsProvider = new RoomsProvider(HomeActivity.this);
           userDisplayName = mRoomsProvider.GetUserName();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // This task can finish after another task has already closed the shared dialog, so it
            // only dismisses when the dialog is showing.
            if (pd.isShowing())
                pd.dismiss();


            // "Error", in any case, marks a failed lookup and leaves the current name on screen.
            if (!userDisplayName.equalsIgnoreCase("Error")) {
                Log.v(TAG, "user name : " + userDisplayName);

                // Tildes stand for spaces in the returned name, so "first~last" is shown as "first
                // last".
                if(userDisplayName.contains("~"))
                    userDisplayName=userDisplayName.replace("~"," ");

                tvUsername.setText(""+userDisplayName);
            }
        }
    }

    private class GetActiveCountTask extends AsyncTask<Integer, Void, String> {
        /**
         * Set in the background; -1 is the failure value checked in onPostExecute.
         */
        int count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... arguments) {

            RoomsProvider mRoomsProvider = new RoomsProvider(HomeActivity.this);
            count = mRoomsProvider.GetActiveCount();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both branches dismiss the dialog; isHomeClicked is cleared only when a title tap's
            // dialog was still showing.
            if (isHomeClicked && pd.isShowing()) {
                pd.dismiss();
                isHomeClicked=false;
            } else {
                pd.dismiss();
            }

            // On success the count is shown, saved under ONCOUNT and the user name reloaded, so a
            // resume loads the name twice: once from the status task and once from here.
            if (count != -1) {
                tvActiveCount.setText(""+count);
                MyPreferences.add(MyPreferences.PrefType.ONCOUNT, count, getApplicationContext());
                new GetUserNameTask().execute();
            }
            else {
                // On failure gateway selection opens on top of this screen without finishing it.
                startActivity(new Intent(HomeActivity.this, SelectionActivity.class));
            }
        }
    }
}
