/*
 * Drives two steps of registration from one onClick, told apart by view id. Get OTP needs only the
 * mobile number, while Verify also needs the name and the code. Both steps go through request,
 * which checks the network, shows progress and builds the GET URL with this phone's IMEI. request
 * then hands the reply to parseJson with the method name, which picks both the JSON key to read
 * and the message to show. The screen closes only after a successful VerifyOTP. A GetOTP reply
 * leaves it open so the user can enter the code.
 */
package com.galletra.onecontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import org.json.JSONObject;

/**
 * Registers a new user by mobile number: the service sends a one-time code to the number
 * (GetOTP), and the right code registers the user's name and links this phone's IMEI
 * (VerifyOTP). The screen then closes back to SelectionActivity.
 */
public class OTPActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = OTPActivity.class.getSimpleName();
    EditText etUserName, etMobile, etOTP;
    Button btnGetOTP, btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etOTP = (EditText) findViewById(R.id.etOTP);
        btnGetOTP = (Button) findViewById(R.id.btnGetOTP);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        btnGetOTP.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three fields are read and trimmed on every tap, whichever button was pressed.
        String mobile = etMobile.getText().toString().trim();
        String name = etUserName.getText().toString().trim();
        String otp = etOTP.getText().toString().trim();
        // The mobile is checked first for both buttons. Get OTP then goes straight to the request,
        // so an empty name or code never blocks it.
        if (TextUtils.isEmpty(mobile)) {
            etMobile.setError("Required!");
        } else if (view.getId() == R.id.btnGetOTP) {
            request("GetOTP", "MobileNo=" + mobile);
        } else if (TextUtils.isEmpty(name)) {
            etUserName.setError("Required!");
        } else if (TextUtils.isEmpty(otp)) {
            etOTP.setError("Required!");
        } else {
            // Tildes stand in for spaces in names sent to the server.
            request("VerifyOTP", "MobileNo=" + mobile + "&OTP=" + otp + "&UserName=" + name.replace(" ", "~"));
        }
    }

    /**
     * method is final so that the anonymous response listener can pass it on to parseJson.
     */
    private void request(final String method, String params) {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showMessageDialog("No Internet", this);
            return;
        }
        Utils.showProgressDialog(this);
        // For example, request("GetOTP", "MobileNo=123") gives baseUrl +
        // "GetOTP?MobileNo=123&IMEI=" + Utils.IMEI. The params string must not start with "?" or
        // "&".
        String url = ServiceHandler.baseUrl + method + "?" + params + "&IMEI=" + Utils.IMEI;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is cleared before parsing, so a reply that fails to parse
                        // still leaves the screen usable.
                        Utils.hideProgressDialog();
                        parseJson(method, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error : " + error.getMessage());
                        Utils.hideProgressDialog();
                        Utils.showMessageDialog("No Internet.", OTPActivity.this);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Expects {"<method>Result":{"Code":..,"Message":..}}: Code 200 when GetOTP sent the code, and
     * Code 200 with "Valid" when VerifyOTP accepted it.
     */
    private void parseJson(String method, String response) {
        try {
            // The key is built from the method name, so "VerifyOTP" reads "VerifyOTPResult".
            JSONObject result = new JSONObject(response).getJSONObject(method + "Result");
            int code = result.getInt("Code");
            if (method.equals("GetOTP")) {
                // For GetOTP only the code matters. Any code other than 200 is reported as an
                // invalid number, and the number shown is read from the field again when the reply
                // arrives.
                Utils.showMessageDialog(code == 200 ? "OTP sent to " + etMobile.getText().toString().trim() : "Please enter valid mobile number", this);
            } else if (code == 200 && result.getString("Message").equalsIgnoreCase("Valid")) {
                Toast.makeText(this, "Registered successfully", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Utils.showMessageDialog("Invalid OTP, Please try again", this);
            }
        } catch (Exception e) {
            // Bodies that are not JSON, or that lack the expected keys, are only logged, so the
            // user gets no dialog.
            Log.e(TAG, "JSONException:-:" + e.getMessage());
        }
    }
}
