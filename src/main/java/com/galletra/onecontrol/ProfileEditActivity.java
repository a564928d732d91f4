/*
 * Loads and saves one user name keyed by this phone's IMEI. At start, GetUserNameTask runs the
 * provider lookup off the main thread and fills the field, turning "~" back into spaces. Save
 * trims the text, turns spaces into "~" and sends SetUserName. The screen closes only when the
 * reply carries Code 200; every other outcome shows a dialog. The load and the save are
 * independent, so a load that finishes after the user has typed replaces the field's text.
 */
package com.galletra.onecontrol;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import org.json.JSONObject;

/**
 * Edits the user name of this phone's user, the one HomeActivity shows: the current name is read
 * with RoomsProvider.GetUserName, and Save sends the new one ("~" for spaces) and closes the
 * screen, so HomeActivity shows it when it resumes.
 */
public class ProfileEditActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ProfileEditActivity.class.getSimpleName();
    EditText etUserName;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        etUserName = (EditText) findViewById(R.id.etUserName);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        // With no network at start, no load runs and the field stays empty. Save checks the
        // network again on its own.
        if (Utils.isNetworkAvailable(this)) {
            new GetUserNameTask().execute();
        } else {
            Utils.showMessageDialog("No Internet.", this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the outer spaces are trimmed here. Inner spaces stay and become "~" below.
        String name = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etUserName.setError("Required!");
        } else if (Utils.isNetworkAvailable(this)) {
            // For example, "Ann Lee" is sent as "Ann~Lee".
            setUserNameRequest(name.replace(" ", "~"));
        } else {
            Utils.showMessageDialog("No Internet", this);
        }
    }

    private void setUserNameRequest(String name) {
        Utils.showProgressDialog(this);
        String url = ServiceHandler.baseUrl + "SetUserName?IMEI=" + Utils.IMEI + "&UserName=" + name;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.hideProgressDialog();
                        try {
                            // Only Code 200 counts as success. finish is followed by return, so
                            // the failure dialog below is skipped.
                            if (new JSONObject(response).getJSONObject("SetUserNameResult").getInt("Code") == 200) {
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            // A parse failure falls through to the same dialog as a code other
                            // than 200, so both show one message.
                            Log.e(TAG, "JSONException:-:" + e.getMessage());
                        }
                        Utils.showMessageDialog("Something went wrong, Please try again", ProfileEditActivity.this);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error : " + error.getMessage());
                        // A transport error also clears the spinner first and leaves the screen
                        // open for another Save.
                        Utils.hideProgressDialog();
                        Utils.showMessageDialog("No Internet.", ProfileEditActivity.this);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * As an inner class, the task can reach etUserName directly. onPostExecute runs on the main
     * thread, so setting the text there is allowed.
     */
    private class GetUserNameTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // doInBackground runs on a worker thread, which keeps the provider call off the UI
            // thread.
            return new RoomsProvider(ProfileEditActivity.this).GetUserName();
        }

        @Override
        protected void onPostExecute(String userName) {
            super.onPostExecute(userName);
            // "Error" is the failure marker; the field then stays empty.
            if (!userName.equalsIgnoreCase("Error")) {
                // This reverses Save's encoding, so a stored "Ann~Lee" shows as "Ann Lee".
                etUserName.setText(userName.replace("~", " "));
            }
        }
    }
}
