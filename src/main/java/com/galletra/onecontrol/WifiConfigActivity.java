/*
 * Takes a Wi-Fi name and password, checks them and the network in onClick, then WifiConfigTask
 * sends SetWifiConfig off the main thread. On a 200 code the task asks NotificationProvider for
 * the gateway's outcome text, and onPostExecute shows that text. The ssid field is written in
 * doInBackground and read in onPostExecute, which AsyncTask always runs after doInBackground
 * returns.
 */
package com.galletra.onecontrol;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galletra.onecontrol.DataProvider.NotificationProvider;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.Utils;

import org.json.JSONObject;

/**
 * Reconfigures the selected gateway's Wi-Fi: sends the network name and password to the gateway
 * through the web service and shows the outcome the gateway reports (GetMobileNotifications). When
 * the gateway is on that network afterwards, its name is kept as the SSID that
 * OneControlPreferences.getSSID returns.
 */
public class WifiConfigActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = WifiConfigActivity.class.getSimpleName();
    EditText etSSID, etPassword;
    Button btnSave;
    OneControlPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        mPreferences = new OneControlPreferences(this);
        etSSID = (EditText) findViewById(R.id.etSSID);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the name is trimmed. The password is sent as typed, so leading or trailing spaces
        // in it are part of it.
        String ssid = etSSID.getText().toString().trim();
        // An empty or all-space name stops here with an error on the field, and no request is
        // made.
        if (TextUtils.isEmpty(ssid)) {
            etSSID.setError("Required!");
        } else if (Utils.isNetworkAvailable(this)) {
            // params[0] is the trimmed name and params[1] the password, and doInBackground reads
            // them in that order.
            new WifiConfigTask().execute(ssid, etPassword.getText().toString());
        } else {
            Utils.showMessageDialog("No Internet", this);
        }
    }

    private class WifiConfigTask extends AsyncTask<String, Void, String> {
        String ssid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressDialog(WifiConfigActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            ssid = params[0];
            try {
                ServiceHandler serviceHandler = new ServiceHandler();
                // Both user values go through Uri.encode, so characters such as & or = in a
                // password cannot split the query; for example "my net" is sent as "my%20net".
                // MacId and IMEI are added as stored.
                String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&SSID=" + Uri.encode(ssid) + "&Password=" + Uri.encode(params[1]);
                JSONObject response = serviceHandler.getJSONFromUrl("SetWifiConfig", urlParameters);
                // A code other than 200, a missing key or any exception falls through to the
                // generic failure text below. Only a 200 goes on to fetch the gateway's outcome
                // text.
                if (response.getJSONObject("SetWifiConfigResult").getInt("Code") == 200) {
                    return new NotificationProvider(WifiConfigActivity.this).GetMobileNotifications();
                }
            } catch (Exception e) {
                Log.e(TAG, "SetWifiConfig:-:" + e.getMessage());
            }
            return "Something went wrong, Please try again";
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            Utils.hideProgressDialog();
            // Either way the gateway is now on that network.
            if (message.equals("Saved Successfully") || message.equals("Already Paired")) {
                // Any other text, the generic failure included, leaves the stored SSID as it was.
                mPreferences.storeSSID(ssid);
            }
            Utils.showMessageDialog(message, WifiConfigActivity.this);
        }
    }
}
