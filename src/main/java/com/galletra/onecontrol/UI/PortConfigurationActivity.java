/*
 * Shows the 16 sensor ports of the current device as a list and lets the user assign a sensor type
 * and location to a port or clear it. Each time the screen resumes, getSensorsRequest fetches
 * GetSensors over HTTP, and parseSensorsData lays the server's entries over 16 placeholder rows
 * before a fresh adapter shows them. An edit or delete tap publishes an MQTT command and keeps its
 * port, type and location in the Ext fields. A success notification then opens a confirmation
 * dialog, whose OK sends the matching AddSensorExt or DeleteSensorExt HTTP call and reloads the
 * list.
 */
package com.galletra.onecontrol.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Adapter.PortConfigAdapter;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.MainActivity;
import com.galletra.onecontrol.Model.SensorsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the row-tap listener handed to PortConfigAdapter and the MQTT reply listener handed
 * to MqttHelper, so taps and device replies both come back into this activity.
 */
public class PortConfigurationActivity extends AppCompatActivity implements OnItemClickListener,MqttHelper.responseListener{
    String TAG = PortConfigurationActivity.class.getSimpleName();
    Toolbar toolbar;
    RecyclerView recyclerView;
    PortConfigAdapter adapter;
    /**
     * Rows for ports 1 to 16 in ascending order, so index i always holds port i+1. The list is
     * rebuilt on every successful GetSensors response and stays null until the first one arrives.
     */
    List<SensorsModel> data;
    int sensorNo = 0;
    /**
     * Set to this activity in initializeViews and passed to each new adapter, so row taps reach
     * onItemClick.
     */
    private OnItemClickListener mListener;
    private MqttHelper helper;
    MqttHelper.responseListener mqttListener = null;
    /**
     * Filled from the tapped row when a delete is confirmed.
     */
    private String pos,typeName;
    /**
     * Port, type and escaped location of the last add or delete command, kept until the MQTT
     * success notification so setHttpCallExt can build its URL. A second command sent before that
     * reply overwrites them.
     */
    private String mPortNbrExt,mSensorTypeExt,mLocationExt;
   /**
    * Shown while waiting for an MQTT reply and dismissed in parseMqttResponse when any reply
    * arrives.
    */
   TransparentProgressDialog pd;
    String macNameStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port_configuration);
        // Read before setToolBar, which uses it as the toolbar subtitle.
        macNameStr= MyPreferences.getString(MyPreferences.PrefType.MacName, this);
        mqttListener = PortConfigurationActivity.this;
        // Replies from this helper arrive in onMqttResponse, because the activity passes itself as
        // the listener.
        helper = new MqttHelper(this,mqttListener);
        // Must run before setToolBar, because it looks up the toolbar that setToolBar installs.
        initializeViews();
        setToolBar();
        pd =new TransparentProgressDialog(this,R.drawable.progress);
    }

    /**
     * Builds a new adapter on each call, so the list always shows the latest data; it is called
     * only after parseSensorsData has replaced the list.
     */
    private void setDataToAdapter() {
        adapter=new PortConfigAdapter(this,data,mListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded every time the activity comes to the foreground, not only on first
        // creation.
        if(Utils.isNetworkAvailable(this)){
            getSensorsRequest();
        }else {
            Utils.showMessageDialog("No Internet.",this);
        }
    }

    private void initializeViews()
    {
        mListener = this;
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        recyclerView=(RecyclerView)findViewById(R.id.port_recycler_view);
        LinearLayoutManager llMgr=new LinearLayoutManager(PortConfigurationActivity.this);
        llMgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llMgr);
    }

    private void setToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Configure Sensors");
        getSupportActionBar().setSubtitle(macNameStr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId()==R.id.tvEditSensor){
            Log.e("Sensor no", "" + sensorNo);
                openSensorLocationDialog(position + 1);
        }
        if(view.getId()==R.id.tvDeleteSensor){
                // Deletion waits for a confirmation dialog, which receives the row index.
                showMessageDialog("Do you want to delete?",this,position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id;
        id = item.getItemId();
        // The Up button goes through onBackPressed, so it also returns to MainActivity.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSensorOptionsDialog(String sensorType, int sensorNo, String locTitle){
        final Dialog dialog = new Dialog(PortConfigurationActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(PortConfigurationActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(paramsLayout);

        final TextView tvActivate =new TextView(PortConfigurationActivity.this);
        final TextView tvDeActivate = new TextView(PortConfigurationActivity.this);
        final TextView tvConfigure = new TextView(PortConfigurationActivity.this);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , 100);

        View view1 = new View(PortConfigurationActivity.this);
        View view2 = new View(PortConfigurationActivity.this);
        View view3 = new View(PortConfigurationActivity.this);
        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , 1);

        view1.setLayoutParams(paramsView);
        view2.setLayoutParams(paramsView);
        view3.setLayoutParams(paramsView);

        view1.setBackgroundColor(getResources().getColor(R.color.gray));
        view2.setBackgroundColor(getResources().getColor(R.color.gray));
        view3.setBackgroundColor(getResources().getColor(R.color.gray));

        tvActivate.setLayoutParams(params);
        tvDeActivate.setLayoutParams(params);
        tvConfigure.setLayoutParams(params);

        tvActivate.setTextSize(20);
        tvActivate.setGravity(Gravity.CENTER);
        tvDeActivate.setTextSize(20);
        tvDeActivate.setGravity(Gravity.CENTER);
        tvConfigure.setTextSize(20);
        tvConfigure.setGravity(Gravity.CENTER);
        tvActivate.setText("Activate");
        tvDeActivate.setText("Deactivate");
        tvConfigure.setText("Configure");

        tvActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvDeActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        layout.addView(tvActivate);
        layout.addView(view1);
        layout.addView(tvDeActivate);
        layout.addView(view2);
        layout.addView(tvConfigure);
        layout.addView(view3);

        dialog.setContentView(layout);

        dialog.show();
    }

    /**
     * sensorNo here is a 1-based port number, and sensorNo - 1 turns it back into a list index.
     * The dialog is prefilled from that row, and Save sends the add command.
     */
    private void openSensorLocationDialog(final int sensorNo ) {
        final Dialog dialog = new Dialog(PortConfigurationActivity.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.sensor_location_dialog);
        final EditText etLocation = (EditText) dialog.findViewById(R.id.etLocation);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.raido_grp);

        etLocation.setText(data.get((sensorNo)-1).getLocation());

        // Types 1 to 4 check the curtain, gas, magnetic and smoke buttons. Any other value leaves
        // no button checked, so the user must pick one before saving.
        switch (data.get((sensorNo)-1).getSensorType()){
            case 1:
                RadioButton rbCurtain = (RadioButton) dialog.findViewById(R.id.rb_curtain);
                rbCurtain.setChecked(true);
                break;
            case 2:
                RadioButton rbGas = (RadioButton) dialog.findViewById(R.id.rb_gas);
                rbGas.setChecked(true);
                break;
            case 3:
                RadioButton rbMagnetic = (RadioButton) dialog.findViewById(R.id.rb_magnetic);
                rbMagnetic.setChecked(true);
                break;
            case 4:
                RadioButton rbSmoke = (RadioButton) dialog.findViewById(R.id.rb_smoke);
                rbSmoke.setChecked(true);
                break;
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sensorType = "";
                int id = radioGroup.getCheckedRadioButtonId();

                // Reverse of the prefill mapping above; the two switches must stay in step so a
                // saved type is shown again the same way.
                switch (id){
                    case R.id.rb_curtain:
                        sensorType = "1";
                        break;
                    case R.id.rb_gas:
                        sensorType = "2";
                        break;
                    case R.id.rb_magnetic:
                        sensorType = "3";
                        break;
                    case R.id.rb_smoke:
                        sensorType = "4";
                        break;
                }

                String strLocation = etLocation.getText().toString();
                // Checks run in order: an empty location first, then a chosen type
                // (getCheckedRadioButtonId returns -1 when nothing is checked, so id > 0 fails),
                // then the network.
                if(strLocation.length()==0){
                    etLocation.setError("Enter location");
                }else if(id > 0){
                    if(Utils.isNetworkAvailable(PortConfigurationActivity.this)){
                    addSensorRequest(sensorType,""+sensorNo,strLocation);
                        // The dialog closes only once the command is sent; without a network it
                        // stays open with the user's input.
                        dialog.dismiss();
                    }
                    else {
                        Utils.showMessageDialog("No Internet.",PortConfigurationActivity.this);
                    }
                }else {
                    Utils.showMessageDialog("Select Sensor Type",PortConfigurationActivity.this);
                }
            }
        });

        dialog.show();
    }

    /**
     * Request to add sensor by sending parameters
     * @param sensorType - type of sensor attached
     * @param portNumber -port on which sensor
     * @param location - position of sensor to save
     */
    private void addSensorRequest(String sensorType, String portNumber, final String location) {

        // The MQTT command carries the location as typed, while the copy kept for the HTTP call
        // has spaces replaced by "~". For example, type "2", port "5" and location "Back door"
        // send "a|0|2|5|Back door" and store "Back~door", which parseSensorsData later turns back
        // into "Back door".
        pd.show();
        PortConfigurationActivity.this.mPortNbrExt = portNumber;
        PortConfigurationActivity.this.mSensorTypeExt = sensorType;

        helper.sendMsg("a|0|" + sensorType + "|" + portNumber + "|" + location);
        mLocationExt = location.replaceAll(" ","~");
    }

    /**
     * Get Sensors list
     */
    private void getSensorsRequest() {
        // Device and phone are identified by Utils.MACID and Utils.IMEI. On an error only the
        // progress dialog is hidden, and data keeps its previous contents.
        Utils.showProgressDialog(this);
        String url = ServiceHandler.baseUrl + "GetSensors?MacId="+Utils.MACID+"&IMEI="+Utils.IMEI;
        StringRequest strRequest=new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing must come first, because setDataToAdapter passes the new list to
                        // the adapter.
                        parseSensorsData(response);
                        setDataToAdapter();
                        Utils.hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Utils.hideProgressDialog();
            }
        }
        );
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * parse response
     * @param json
     */
    private void parseSensorsData(String json) {
        // The 16 placeholder rows are built before any parsing, so the list stays complete even
        // when the JSON is bad. The placeholder name "Sensor n" is what the delete dialog checks
        // to spot an empty port.
        data = new ArrayList<>();

        for (int i=1;i<=16;i++){
            SensorsModel model = new SensorsModel();
            model.setPortNumber(i);
            model.setSensorTypeName("Sensor "+i);
            data.add(model);
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("Sensors");
            // Each server entry overwrites the row with the same PortNumber. A port outside 1 to
            // 16 matches no row and is dropped, and a duplicated port ends with the values of the
            // later entry.
            for (int i=0;i<array.length();i++){
                JSONObject object = array.getJSONObject(i);
                int portNumber = object.getInt("PortNumber");
                boolean isActiveStatus = object.getBoolean("ActiveStatus");
                int id = object.getInt("Id");
                String location = object.getString("Location");
                // Undoes the "~" escaping used when the location was sent, turning "Back~door"
                // into "Back door". In type names, "~" is removed without a replacement.
                location = location.replaceAll("~"," ");
                String macId = object.getString("MacId");
                int sensorType = object.getInt("SensorType");
                String sensorTypeName = object.getString("SensorTypeName");
                sensorTypeName = sensorTypeName.replaceAll("~","");
                // Capitalises only the first letter, so "kitchen" becomes "Kitchen" while the rest
                // of the text stays as it is.
                String locationCap = location.substring(0,1).toUpperCase() + location.substring(1);
                Log.e(TAG,"sensorTypeNameCap:-:"+locationCap);

                for (int j=0;j<data.size();j++){
                    if(portNumber==data.get(j).getPortNumber()){
                        data.get(j).setActiveStatus(isActiveStatus);
                        data.get(j).setId(id);
                        data.get(j).setLocation(locationCap);
                        data.get(j).setMacId(macId);
                        data.get(j).setSensorType(sensorType);
                        data.get(j).setSensorTypeName(sensorTypeName);
                    }
                }

            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * showing dialog to delete sensor from port
     * @param message - just a string
     * @param context -  current context
     * @param position -position from which you want to delete
     */
    public void showMessageDialog(String message, Context context, final int position) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle("OneControl");
        alertBox.setMessage(message);
        alertBox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {
                        // pos and typeName come from the tapped row. The placeholder name tells
                        // whether the port actually has a sensor before a delete is sent.
                        if(Utils.isNetworkAvailable(PortConfigurationActivity.this)) {  pos=String.valueOf(data.get(position).getPortNumber());
                            typeName=data.get(position).getSensorTypeName();

                            if(typeName.contains("Sensor ")){
                                Utils.showMessageDialog("No sensor allotted",PortConfigurationActivity.this);
                            }else {
                                pd.show();
                                // The port is taken as position + 1, which equals pos because rows
                                // are ordered by port. Row index 4, for example, sends "c|0|5" and
                                // keeps "5" for the later DeleteSensorExt call.
                                PortConfigurationActivity.this.mPortNbrExt = String.valueOf(position + 1);
                                helper.sendMsg("c|0|" + (position + 1));
                            }
                        }
                        else
                            Utils.showMessageDialog("No Internet.",PortConfigurationActivity.this);
                    }
                });
        alertBox.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        alertBox.show();
    }

    /**
     * MQTT call response
     * @param res
     */
    @Override
    public void onMqttResponse(String res) {
        // Every MQTT reply is passed to parseMqttResponse, including replies unrelated to this
        // screen.
        parseMqttResponse(res);

        Log.e(TAG, "stringBody:-:" + res);

    }

    @Override
    public void onMqttFailure() {

    }

    @Override
    public void onDeliveryComplete() {

    }

    /**
     * Parsing Mqtt Response
     * @param resStr
     */
    private void parseMqttResponse(String resStr) {
        // The progress dialog is dismissed for any reply. Only replies containing "Notification:"
        // are handled, and the code is the text between the first and second colon:
        // "Notification:31" splits into ["Notification", "31"], giving code 31. Codes other than
        // the four below are ignored.
        pd.dismiss();
        String[] notiStrArr;

        if(resStr.contains("Notification:")){
            notiStrArr = resStr.split(Pattern.quote(":"));

            switch (notiStrArr[1]){
                // Codes 31 (added) and 35 (deleted) lead to the confirmation dialog and then the
                // HTTP sync. Codes 32 and 36 only show a failure message, so no HTTP call is made
                // and the server list is left as it was.
                case "31":
                    if(Utils.isNetworkAvailable(PortConfigurationActivity.this)) {
                        showConfirmationDialogExt("Sensor added successfully",this);
                    }else {
                        Utils.showMessageDialog("No Internet",this);
                    }
                    break;
                case "32":
                    Utils.showMessageDialog("Sensor adding failed",this);
                    break;
                case "35":
                    if(Utils.isNetworkAvailable(PortConfigurationActivity.this)) {
                        showConfirmationDialogExt("Sensor deletion successful",this);
                    }else {
                        Utils.showMessageDialog("No Internet",this);
                    }
                    break;
                case "36":
                    Utils.showMessageDialog("Sensor deletion failed",this);
                    break;
            }
        }
    }

    /**
     * Show dialog
     * @param message give a string which you want to display
     * @param context give context of the youe Activity
     */
    public void showConfirmationDialogExt(final String message, Context context) {
        // OK passes the message text on to setHttpCallExt, which switches on the same literals.
        // The two success strings must match in parseMqttResponse, here and in setHttpCallExt;
        // otherwise no HTTP call is sent.
        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle("OneControl");
        alertBox.setMessage(message);
        alertBox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {

                        switch (message){
                            case "Sensor added successfully" :
                                setHttpCallExt(message);
                                break;
                            case "Sensor deletion successful" :
                                setHttpCallExt(message);
                                break;
                        }

                    }
                });
        alertBox.show();
    }

    /**
     * @desc - Respective HTTP calls are to be sent according to MQTT
     * message
     */
    void setHttpCallExt(String msg) {
        // Only the two success messages reach this method, so url is always set. The add URL uses
        // the stored Ext fields; for type 2, port 5 and "Back~door" it ends in
        // "&SensorType=2&PortNumber=5&Location=Back~door", since Uri.encode leaves "~" unescaped.
        String url = "";
        switch (msg) {

            case "Sensor added successfully":
                url = ServiceHandler.baseUrl + "AddSensorExt?MacId="+Utils.MACID+"&IMEI="+Utils.IMEI
                        +"&SensorType="+mSensorTypeExt+"&PortNumber="+mPortNbrExt+"&Location="+Uri.encode(mLocationExt);
                break;
            case "Sensor deletion successful":
                url = ServiceHandler.baseUrl + "DeleteSensorExt?MacId="+Utils.MACID+"&IMEI="+Utils.IMEI+"&PortNumber="+mPortNbrExt;
                break;
        }
        Log.e(TAG, "setHttpCallExtURL:-:" + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // After a successful sync the list is fetched again so the rows show the
                        // change; the response body itself is only logged.
                        if(Utils.isNetworkAvailable(PortConfigurationActivity.this)){
                            getSensorsRequest();
                        }else {
                            Utils.showMessageDialog("No Internet",PortConfigurationActivity.this);
                        }

                        Log.e(TAG, "response:-:" + response);
                }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On an error the change is only logged, and the list is not reloaded.
                Log.e(TAG, "onErrorResponse:-:" + error.getMessage());

            }
        }
        );
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    @Override
    public void onBackPressed() {
        // This returns to MainActivity with From=PortConfig (its settings tab) instead of the default
        // back action.
        // super is not called, so this activity is not finished here.
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        intent.putExtra("From","PortConfig");
        startActivity(intent);
    }
}
