/*
 * Signs in by turning two form fields into one GET request and closing the screen on an accepted
 * reply. onClick checks that the mobile and password are not empty and that a network is up, and
 * only then calls loginRequest. loginRequest queues a Volley request on the shared AppController
 * queue, and its listener passes the body to parseJson. parseJson either finishes the activity or
 * shows a mismatch dialog. Each path hides the progress dialog before it shows anything else.
 */
package com.galletra.onecontrol;

import android.net.Uri;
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
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import org.json.JSONObject;

/**
 * Signs an existing user in with a mobile number and password. The service then links this
 * phone's IMEI (Utils.IMEI) to the user's gateways, and the screen closes, so SelectionActivity
 * lists them when it resumes.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    EditText etMobile, etPassword;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The mobile is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Only the first failing check in this chain gets its error mark, so an empty mobile hides
        // a missing password until the next tap.
        if (TextUtils.isEmpty(mobile)) {
            etMobile.setError("Required!");
        } else if (TextUtils.isEmpty(password)) {
            etPassword.setError("Required!");
        } else if (Utils.isNetworkAvailable(this)) {
            loginRequest(mobile, password);
        } else {
            Utils.showMessageDialog("No Internet", this);
        }
    }

    private void loginRequest(String mobile, String password) {
        Utils.showProgressDialog(this);
        // Uri.encode keeps characters such as "&" or "#" inside the password value instead of
        // letting them start a new query part or a fragment.
        String url = ServiceHandler.baseUrl + "LoginUser?MobileNo=" + mobile + "&Password=" + Uri.encode(password) + "&IMEI=" + Utils.IMEI;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a reply that fails to parse
                        // still clears the spinner.
                        Utils.hideProgressDialog();
                        parseJson(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error : " + error.getMessage());
                        Utils.hideProgressDialog();
                        Utils.showMessageDialog("No Internet.", LoginActivity.this);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Expects {"LoginUserResult":{"Code":..,"Message":"Valid"|"Invalid"}}.
     */
    private void parseJson(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("LoginUserResult");
            // Both tests must pass, and the message is compared without case, so "VALID" also
            // counts. Any other code or message gives the mismatch dialog.
            if (result.getInt("Code") == 200 && result.getString("Message").equalsIgnoreCase("Valid")) {
                finish();
            } else {
                Utils.showMessageDialog("Mobile number and password mismatched, Please try again", this);
            }
        } catch (Exception e) {
            // A body that is not JSON, or that lacks LoginUserResult, Code or Message, is only
            // logged, and the user sees no dialog.
            Log.e(TAG, "JSONException:-:" + e.getMessage());
        }
    }
}
