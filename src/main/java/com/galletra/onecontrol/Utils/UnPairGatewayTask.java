/*
 * Runs the UnPairGateway request on a worker thread and turns the result into one message for a
 * dialog. The shared progress spinner from Utils shows meanwhile.
 */
package com.galletra.onecontrol.Utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.galletra.onecontrol.DataProvider.NotificationProvider;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;

import org.json.JSONObject;

/**
 * Unpairs the selected gateway (Utils.MACID) from its Wi-Fi network through the web service, then
 * shows the outcome the gateway reports ("UnPair Success" or "UnPair Failed") on the activity.
 */
public class UnPairGatewayTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "UnPairGatewayTask";
    private final Activity mActivity;

    public UnPairGatewayTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.showProgressDialog(mActivity);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            JSONObject response = serviceHandler.getJSONFromUrl("UnPairGateway", "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI);
            // Only code 200 inside UnPairGatewayResult counts as success; the message then comes
            // from the NotificationProvider call.
            if (response.getJSONObject("UnPairGatewayResult").getInt("Code") == 200) {
                return new NotificationProvider(mActivity).GetMobileNotifications();
            }
        } catch (Exception e) {
            Log.e(TAG, "UnPairGateway:-:" + e.getMessage());
        }
        return "Something went wrong, Please try again";
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        // Hides whichever spinner Utils currently tracks, which is the one this task showed.
        Utils.hideProgressDialog();
        Utils.showMessageDialog(message, mActivity);
    }
}
