/*
 * Shows one timer's details and lets the user edit, delete or leave it. The timer arrives through
 * the static Utils.getTimerModelObj, copied into mTimerModel at creation and written into the text
 * views; Edit puts that copy back into the static before opening ChooseTimerTypeActivity. Delete
 * asks for confirmation, checks the network, sends a DeleteTimer request through the app's Volley
 * queue and reports the returned code in a dialog; on success and with a network, OK returns to
 * MainActivity. Cancel goes straight back to MainActivity.
 */
package com.galletra.onecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Model.GetTimersModel;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSetAlarmActvity extends AppCompatActivity {

    private static final String TAG = ViewSetAlarmActvity.class.getSimpleName();

    /**
     * Device name from preferences, shown as the toolbar subtitle.
     */
    String macNameStr;
    int position;
    ArrayList<GetTimersModel> getTimersModelArrLst;
    // The timer this screen shows; Utils.getTimerModelObj moves on to each timer opened later.
    GetTimersModel mTimerModel;

    TransparentProgressDialog pd;
    TextView mNameTv;
    TextView mTimeTv;
    TextView mActionTv;
    TextView mRepeatTv;
    TextView mApplianceTv;
    Button mEditBtn;
    Button mDeleteBtn;
    Button mCancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_set_alarm_actvity);

        // Views are looked up first because setToolBar and setDataToViews write into them.
        initilizeViews();

        macNameStr = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());

        setToolBar();

        // When no timer was passed, the fields keep their layout defaults and delete does nothing.
        mTimerModel = Utils.getTimerModelObj;
        if (Utils.getTimerModelObj != null) {
            setDataToViews();
        }
    }

    /**
     * Reads the static model, which at this point is the same object as mTimerModel.
     */
    private void setDataToViews() {
        mNameTv.setText(Utils.getTimerModelObj.getName());
        mTimeTv.setText(Utils.getTimerModelObj.getExecTime());
        // action and status are separate flags: action fills the Action field, status the ON/OFF
        // suffix of the appliance line.
        if (Utils.getTimerModelObj.isAction()){
            mActionTv.setText("ON");
        } else {
            mActionTv.setText("OFF");
        }
        if (Utils.getTimerModelObj.isRepeat()){
            mRepeatTv.setText("Repeat On");
        } else {
            mRepeatTv.setText("No Repeat");
        }
        // Type 1 covers all appliances, 2 lists rooms from relays, 3 splits relays as "room:apps";
        // for example relays "2:1,3" with status true gives "Room 2 Appliances 1,3 ON". Any other
        // type leaves the appliance line unchanged.
        switch (Utils.getTimerModelObj.getTimertype()) {
            case 1:
                if (Utils.getTimerModelObj.isStatus()){
                    mApplianceTv.setText("All Appliances ON");
                } else {
                    mApplianceTv.setText("All Appliances OFF");
                }
                break;
            case 2:
                if (Utils.getTimerModelObj.isStatus()){
                    mApplianceTv.setText("Rooms "+Utils.getTimerModelObj.getRelays()+" ON");
                } else {
                    mApplianceTv.setText("Rooms "+Utils.getTimerModelObj.getRelays()+" OFF");
                }
                break;
            case 3:
                String[] arrS = Utils.getTimerModelObj.getRelays().split(":");
                if (Utils.getTimerModelObj.isStatus()) {
                    mApplianceTv.setText("Room "+arrS[0]+" Appliances "+arrS[1]+" ON");
                } else {
                    mApplianceTv.setText("Room "+arrS[0]+" Appliances "+arrS[1]+" OFF");
                }
                break;
        }
    }

    private void setToolBar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar.
        getSupportActionBar().setTitle("Timer Details");
        getSupportActionBar().setSubtitle(macNameStr);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initilizeViews() {
        pd = new TransparentProgressDialog(this, R.drawable.progress);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mTimeTv = (TextView) findViewById(R.id.timer_tv);
        mActionTv = (TextView) findViewById(R.id.action_tv);
        mRepeatTv = (TextView) findViewById(R.id.repeat_tv);
        mApplianceTv = (TextView) findViewById(R.id.appliance_tv);
        mEditBtn = (Button) findViewById(R.id.btn_edit);
        mDeleteBtn = (Button) findViewById(R.id.btn_delete);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back key; the event still goes to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a single View parameter, the signature Android's android:onClick attribute
     * requires; it dispatches on the clicked view's id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                Intent intent1 = new Intent(ViewSetAlarmActvity.this, MainActivity.class);
                // Same "From" extra as the return after a successful delete.
                intent1.putExtra("From", "CreateTimer");
                startActivity(intent1);
                break;
            case R.id.btn_edit:
                // Reset before the type chooser opens; the static model is pointed back at this
                // screen's timer so the editor receives it.
                Utils.timerTypeFromJson = 0;
                Utils.getTimerModelObj = mTimerModel;
                Intent intent = new Intent(ViewSetAlarmActvity.this, ChooseTimerTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_delete:
                // With no timer shown there is nothing to delete.
                if (mTimerModel != null) {
                    showConfirmationDialogDelete();
                }
                break;
        }
    }

    /**
     * Sends a GET with MacId, IMEI and TimerId. The progress dialog is dismissed on every path: a
     * parsed reply, a JSON error or a network error; the last two show a message.
     */
    private void deleteTimer(String timerId) {
        pd.show();
        // MacId and IMEI come from the static Utils fields, timerId from the shown timer.
        String url = ServiceHandler.baseUrl+"DeleteTimer?MacId="+Utils.MACID+"&IMEI="+Utils.IMEI+"&TimerId="+timerId;
        Log.e(TAG, "SetReceiversStatusExt:-:" + url);

        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            // Fields of the listener object, so after the loop they hold the last array entry's
            // values; an empty array leaves code at 0, which reports failure.
            int code = 0;
            String message = "";

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response1:-:" + response);
                try {
                    // A reply without a DeleteTimerResult array throws JSONException and ends in
                    // the generic error message.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("DeleteTimerResult");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        code = jsonObject.getInt("Code");
                        message = jsonObject.getString("Message");
                    }
                    pd.dismiss();
                    showDeleteResultDialog(code);

                } catch (JSONException e) {
                    pd.dismiss();
                    Log.e(TAG, "JSONException:-:" + e.getMessage());
                    Utils.showMessageDialog("Something went wrong, Please try again", ViewSetAlarmActvity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Log.e(TAG, "onErrorResponse1:-:" + error.getMessage());
                Utils.showMessageDialog("No Internet.", ViewSetAlarmActvity.this);
            }
        });
        // Queued on the shared AppController queue; Volley delivers replies on the main thread,
        // which lets the listeners touch pd and dialogs directly.
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    private void showDeleteResultDialog(final int code) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(ViewSetAlarmActvity.this);
        alertBox.setTitle("OneControl");
        // Only code 200 counts as success; any other value, including 0 from an empty reply, shows
        // the failure text.
        if (code == 200) {
            alertBox.setMessage("timer_home Deleted Successfully");
        } else {
            alertBox.setMessage("timer_home Deletin failed, Please try again.");
        }
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (code == 200) {
                    // The network is checked again before leaving, so with no connection the
                    // dialog closes and the user stays here with a message.
                    if (Utils.isNetworkAvailable(ViewSetAlarmActvity.this)) {
                        Intent intent = new Intent(ViewSetAlarmActvity.this, MainActivity.class);
                        intent.putExtra("From", "CreateTimer");
                        startActivity(intent);
                    } else {
                        Utils.showMessageDialog("No Internet.", ViewSetAlarmActvity.this);
                    }
                }
            }
        });
        alertBox.show();
    }

    private void showConfirmationDialogDelete() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setMessage("Do you want to delete?");
        alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The check runs after confirmation, so no request or progress dialog starts while
                // offline.
                if (Utils.isNetworkAvailable(ViewSetAlarmActvity.this)) {

                    // The id is that of the timer this screen shows.
                    deleteTimer(String.valueOf(mTimerModel.getId()));

                } else {
                    Utils.showMessageDialog("No Internet", ViewSetAlarmActvity.this);
                }
            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel only closes the dialog; no request is made.
                dialogInterface.cancel();
            }
        });
        alertBox.show();
    }
}
