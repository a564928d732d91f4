/*
 * Holds process-wide static fields that screens set and read instead of passing extras. Also
 * provides helpers for dialogs, connectivity, Wi-Fi scans and the cached room list. The gateway id
 * and IMEI here go into the SetPIR and UnPairGateway queries, so they must be set before those
 * tasks run. One progress dialog at a time is tracked in a private field; showProgressDialog
 * replaces it and hideProgressDialog clears it.
 */
package com.galletra.onecontrol.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galletra.onecontrol.Model.GetMacInfoModel;
import com.galletra.onecontrol.Model.GetTimersModel;
import com.galletra.onecontrol.Model.PIRModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared between screens (the selected gateway, the phone's IMEI, the timer and PIR being
 * edited) and the dialogs and network checks every screen uses.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Empty until a gateway is chosen; static fields last only as long as the process.
     */
    public static String MACID = "";
    public static String IMEI = "";
    public static String MACPIN = "";

    /** The timer opened from the timer tab; null while a new timer is being made. */
    public static GetTimersModel getTimerModelObj;
    public static int timerTypeFromJson;
    public static String[] roomIdFromJson;

    /** The PIR chosen in PIRListActivity, counted from 1. */
    public static int mIntSelectedPir;
    public static List<PIRModel> mPirModelArrLst = new ArrayList<>();

    public static ArrayList<GetMacInfoModel> mDashBoardArrLst;

    private static TransparentProgressDialog mProgressDialog;

    public static void showMessageDialog(String message, Context context) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle("OneControl");
        alertBox.setMessage(message);
        alertBox.setIcon(R.drawable.onecontrol_icon);
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // OK only closes the dialog.
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        alertBox.show();
    }

    public static void showIMEIDialog(Context context, String imei) {
        showMessageDialog(imei, context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True for any connected network, even one that cannot reach the service; isOnline checks
        // that.
        return info != null && info.isConnected();
    }

    /**
     * True when the OneControl service answers. Blocking: call it from a worker thread.
     */
    public static boolean isOnline(Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServiceHandler.baseUrl).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // Any HTTP status, including an error code, counts as online; only a failure to
            // connect or read within 3 s returns false.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "isOnline:-:" + e.getMessage());
            return false;
        }
    }

    public static List<ScanResult> WifiScanner(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns the results of the last scan the system made, without starting a new one; null
        // becomes an empty list.
        List<ScanResult> results = wifiManager.getScanResults();
        return results != null ? results : new ArrayList<ScanResult>();
    }

    /** The IR blaster database file of this app. */
    public static File getDBFile(Context context) {
        // Resolves the path in the app's databases folder; the file need not exist yet.
        return context.getDatabasePath("OC_IR_BLASTER");
    }

    /**
     * The rooms MainActivity cached in MAIN_DATA; null until it has loaded them once.
     */
    public static ArrayList<RoomsModel> getCachedRooms(Context context) {
        return new Gson().fromJson(MyPreferences.getString(MyPreferences.PrefType.MAIN_DATA, context),
                new TypeToken<ArrayList<RoomsModel>>() {
                }.getType());
    }

    public static void showProgressDialog(Context context) {
        // Any earlier spinner is dismissed first, so only the newest one is tracked and can be
        // hidden.
        hideProgressDialog();
        mProgressDialog = new TransparentProgressDialog(context, R.drawable.progress);
        mProgressDialog.show();
    }

    public static void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts fresh; calling
        // this with no dialog does nothing.
        mProgressDialog = null;
    }
}
