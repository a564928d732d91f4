/*
 * Shows sixteen sensor ports in two grids and lets the user switch one sensor or all of them,
 * using MQTT commands and HTTP calls. onActivityCreated creates the MQTT helper and calls getData.
 * getSensorsRequest fetches the list with Volley, and its response runs parseSensorsData and
 * rebuilds both grid adapters over the shared data list. A tap or the all-sensors switch sends an
 * MQTT command and shows a progress dialog; onMqttResponse dismisses it, updates data and the
 * switch from the reply, then setHttpCallExt reports the change to the server and, on success,
 * fetches the list again. An entry's list index is always its port number minus one.
 */
package com.galletra.onecontrol.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Switch;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Adapter.SafetyGvAdapter;
import com.galletra.onecontrol.Adapter.SafetyGvAdapter1;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.SensorsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Fragment is used for showing the sensors.
 */
public class SafetyFrag extends Fragment implements OnItemClickListener, MqttHelper.responseListener {

    private static final String TAG = "SafetyFrag";
    GridView gridView, gridView1;
    /**
     * Sensor entries shown by both grids; after a parsed response it holds sixteen entries, index
     * i being port i+1. Each fetch replaces the whole list, while onMqttResponse edits its entries
     * in place.
     */
    ArrayList<SensorsModel> data;
    TransparentProgressDialog pd;
    OnItemClickListener mListener;
    Switch allSensorsOnOffSwitch;
    private SafetyGvAdapter safetyGvAdapter;
    private SafetyGvAdapter1 safetyGvAdapter1;

    /**
     * Port and status from the last single-sensor reply; setHttpCallExt reads them for the
     * SecActive URL instead of its parameter, so they must be set before that call.
     */
    private String mPortNbrExt, mSensorStatusExt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.safety_gv, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached to it when this runs.
        gridView = (GridView) getActivity().findViewById(R.id.grid_view);
        gridView1 = (GridView) getActivity().findViewById(R.id.grid_view1);
        allSensorsOnOffSwitch = (Switch) getActivity().findViewById(R.id.all_sensor_on_off);
        mListener = this;
        pd = new TransparentProgressDialog(getActivity(), R.drawable.progress);

        mqttListener = this;
        // If the helper cannot be created, the exception is only printed and helper is left unset.
        try {
            this.helper = new MqttHelper(getActivity(), mqttListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        allSensorsOnOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    setAllSensorsOnOff();
                } else {
                    Utils.showMessageDialog("No Internet", getActivity());
                }
            }
        });
        // Called last because the fetch callbacks use the grids, the switch and mListener assigned
        // above.
        getData();
    }

    private void getData() {
        try {
            if (Utils.isNetworkAvailable(getActivity())) {
                try {
                    // getSensorsRequest only queues the request and returns the list it creates at
                    // the call; the parsed list replaces data later, in the response callback.
                    data = getSensorsRequest();
                    int count = 0, isActiveFalseCnt = 0;
                    int dataSize = data.size();
                    // Gas and Smoke entries are left out of both counts; the switch is checked
                    // when at least one other entry is active.
                    for (int i = 0; i < data.size(); i++) {
                        if (!data.get(i).getSensorTypeName().equals("Gas") && !data.get(i).getSensorTypeName().equals("Smoke")) {
                            if (data.get(i).isActiveStatus()) {
                                count += 1;
                            } else {
                                isActiveFalseCnt += 1;
                            }
                        }
                    }
                    Log.e(TAG, "Count:-:" + count + "dataSize:-:" + dataSize);
                    if (count > 0) {
                        allSensorsOnOffSwitch.setChecked(true);
                    } else {
                        allSensorsOnOffSwitch.setChecked(false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception:-:" + e.getMessage());
                }
            } else {
                Utils.showMessageDialog("No Internet.", getActivity());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    private ArrayList<SensorsModel> getSensorsRequest() {
        Utils.showProgressDialog(getActivity());
        // data is reset here and replaced again when the response is parsed, so anything reading
        // it in between sees an empty list.
        data = new ArrayList<>();
        String url = ServiceHandler.baseUrl + "GetSensors" + "?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI;
        Log.e(TAG, "url:-:" + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                data = parseSensorsData(response);
                Log.e(TAG, "response:-:" + response);
                Log.e(TAG, "Data:-:" + data.size());
                Utils.hideProgressDialog();
                // The response can arrive after the fragment has left its activity; then the grids
                // are not rebuilt, though data has already been replaced.
                if (getActivity() != null) {
                    // Both grids get new adapters over the same list, so changing an entry and
                    // calling notifyDataSetChanged on each redraws both.
                    safetyGvAdapter = new SafetyGvAdapter(getActivity(), data, mListener);
                    gridView.setAdapter(safetyGvAdapter);
                    safetyGvAdapter1 = new SafetyGvAdapter1(getActivity(), data, mListener);
                    gridView1.setAdapter(safetyGvAdapter1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure data keeps the empty list set at the call and the grids keep their
                // previous adapters.
                error.printStackTrace();
                Utils.hideProgressDialog();
            }
        });

        AppController.getInstance().addToRequestQueue(strRequest);
        return data;
    }

    private MqttHelper helper;
    MqttHelper.responseListener mqttListener = null;

    /**
     * Sends the fixed all-sensors command; the dialog shown here is dismissed only in
     * onMqttResponse.
     */
    void setAllSensorsOnOff() {
        pd.show();
        helper.sendMsg("f|0");
    }

    private ArrayList<SensorsModel> parseSensorsData(String json) {
        ArrayList<SensorsModel> list = new ArrayList<>();
        // one placeholder entry per port (1..16)
        for (int i = 1; i <= 16; i++) {
            SensorsModel model = new SensorsModel();
            model.setPortNumber(i);
            model.setLocation("NA");
            list.add(model);
        }
        // gs counts Gas and Smoke sensors, activeCnt counts the other sensors that are active, and
        // actualSensor starts at the JSON count and loses one for each entry whose port is 0 or
        // less.
        int activeCnt = 0, gs = 0, actualSensor = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("Sensors");
            actualSensor = array.length();
            Log.e(TAG, "TotalSensorsJson:-:" + actualSensor);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                boolean isActiveStatus = object.getBoolean("ActiveStatus");
                int id = object.getInt("Id");
                String location = object.getString("Location");
                location = location.replaceAll("~", " ");
                String macId = object.getString("MacId");
                int portNumber = object.getInt("PortNumber");
                int sensorType = object.getInt("SensorType");
                String sensorTypeName = object.getString("SensorTypeName");
                // Entries without a positive port are counted out and fill no slot; a port above
                // 16 is still counted but matches no placeholder.
                if (portNumber > 0) {
                    if (sensorTypeName.equals("Gas") || sensorTypeName.equals("Smoke")) {
                        gs += 1;
                        Log.e(TAG, "gs:-:" + gs);
                    } else {
                        if (isActiveStatus) {
                            activeCnt += 1;
                            Log.e(TAG, "activeCnt:-:" + activeCnt);
                        }
                    }
                    // Every placeholder with a matching port is filled; if two JSON entries share
                    // a port, the later one overwrites the earlier.
                    for (int j = 0; j < list.size(); j++) {
                        if (portNumber == list.get(j).getPortNumber()) {
                            list.get(j).setLocation(location);
                            list.get(j).setId(id);
                            list.get(j).setMacId(macId);
                            list.get(j).setSensorType(sensorType);
                            list.get(j).setSensorTypeName(sensorTypeName);
                            list.get(j).setActiveStatus(isActiveStatus);
                        }
                    }
                } else {
                    actualSensor -= 1;
                    Log.e(TAG, "actualSensorZero:-:" + actualSensor);
                }
            }
            // gas and smoke sensors don't count towards the all-on switch
            int asWithoutGSCnt = (actualSensor - gs);
            Log.e(TAG, "asWithoutGSCnt:-:" + asWithoutGSCnt);
            // Example: five entries, one with port 0, one Gas, and two of the other three active,
            // give actualSensor 4 and gs 1, so 3 is compared with activeCnt 2 and the switch is
            // unchecked. With no sensors other than Gas or Smoke both sides are 0 and it is
            // checked.
            if (activeCnt == asWithoutGSCnt) {
                allSensorsOnOffSwitch.setChecked(true);
            } else {
                allSensorsOnOffSwitch.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The dialog shown here is hidden as soon as the command is queued; pd, shown by
        // updateSensorStatusRequest, is the one that waits for the reply.
        if (Utils.isNetworkAvailable(getActivity())) {
            Utils.showProgressDialog(getActivity());
            try {
                // Taps on Gas or Smoke entries send nothing; an exception while reading the entry
                // is logged and no command is sent.
                if (!data.get(position).getSensorTypeName().equalsIgnoreCase("Gas") && !data.get(position).getSensorTypeName().equalsIgnoreCase("Smoke")) {
                    updateSensorStatusRequest(position);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception:-:" + e.getMessage());
            }
            Utils.hideProgressDialog();
        } else {
            Utils.showMessageDialog("No Internet.", getActivity());
        }
    }

    private void updateSensorStatusRequest(int position) {
        pd.show();
        // Grid position maps to port by adding one, because parseSensorsData builds ports 1 to 16
        // in order; position 0 sends b|0|1.
        helper.sendMsg("b|0|" + (position + 1));
    }

    @Override
    public void onMqttResponse(String resStr) {
        // The helper lives as long as the activity, so replies also reach a page that has left
        // it (the bottom bar replaces the pages); such a page touches nothing.
        if (getActivity() == null) {
            return;
        }
        pd.dismiss();
        String status = "";
        String portNbr = "";
        boolean isStatusActive = false;
        // SecActiveAll: does not contain SecActive: because a letter follows SecActive there, so
        // the two branches cannot both match. Example: SecActive:3;1 splits into port 3 and status
        // 1, so index 2 is marked active.
        if (resStr.contains("SecActive:")) {
            String resStrArr[] = resStr.split(":");
            if (resStrArr.length < 2) {
                Log.e(TAG, "Unexpected SecActive message");
                return;
            }
            String resStrValueArr[] = resStrArr[1].split(";");
            if (resStrValueArr.length < 2) {
                Log.e(TAG, "Unexpected SecActive message");
                return;
            }
            portNbr = resStrValueArr[0];
            String sensorStatus = resStrValueArr[1];
            int portIndex;
            try {
                portIndex = Integer.parseInt(portNbr) - 1;
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid port number:-:" + portNbr);
                return;
            }
            // These checks stop a short, non-numeric or out-of-range reply, or one arriving before
            // any list exists, from throwing.
            if (data == null || portIndex < 0 || portIndex >= data.size()) {
                Log.e(TAG, "Port number out of range:-:" + portNbr);
                return;
            }
            mSensorStatusExt = sensorStatus;

            if (sensorStatus.equals("1")) {
                isStatusActive = true;
            }
            data.get(portIndex).setActiveStatus((isStatusActive));
            safetyGvAdapter.notifyDataSetChanged();
            safetyGvAdapter1.notifyDataSetChanged();
            // mPortNbrExt and mSensorStatusExt carry the values into setHttpCallExt; status stays
            // empty here and is not used for this URL.
            mPortNbrExt = portNbr;
            if (Utils.isNetworkAvailable(getActivity())) {
                setHttpCallExt("SecActive", status);
            } else {
                Utils.showMessageDialog("No Internet", getActivity());
            }
        } else if (resStr.contains("SecActiveAll:")) {
            String resStrArr[] = resStr.split(":");
            if (resStrArr.length < 2 || data == null) {
                Log.e(TAG, "Unexpected SecActiveAll message");
                return;
            }
            // status goes to the server unchanged; any value other than 1 is treated as off
            // locally.
            status = resStrArr[1];
            if (status.equals("1")) {
                isStatusActive = true;
                allSensorsOnOffSwitch.setChecked(true);
            } else {
                allSensorsOnOffSwitch.setChecked(false);
            }
            for (int i = 0; i < data.size(); i++) {
                Log.e(TAG,"data.get(i).getSensorTypeName() "+data.get(i).getSensorTypeName());
                // Entries with no type name are skipped; Gas and Smoke entries are always marked
                // active, and the rest follow the reply.
                if(data.get(i).getSensorTypeName()!=null) {
                    if (!data.get(i).getSensorTypeName().equalsIgnoreCase("Gas") && !data.get(i).getSensorTypeName().equalsIgnoreCase("Smoke")) {
                        data.get(i).setActiveStatus(isStatusActive);
                    } else {
                        data.get(i).setActiveStatus(true);
                    }
                }
            }
            // Before the first sensor list arrives there are no grids yet to redraw.
            if (safetyGvAdapter != null) {
                safetyGvAdapter.notifyDataSetChanged();
                safetyGvAdapter1.notifyDataSetChanged();
            }
            if (Utils.isNetworkAvailable(getActivity())) {
                setHttpCallExt("SecActiveAll", status);
            } else {
                Utils.showMessageDialog("No Internet", getActivity());
            }
        }
    }

    /**
     * MQTT failures and delivery notices are ignored, so pd stays visible until a reply reaches
     * onMqttResponse.
     */
    @Override
    public void onMqttFailure() {
    }

    @Override
    public void onDeliveryComplete() {
    }

    /**
     * Builds one of two report URLs from msg: SecActive reads the fields set in onMqttResponse,
     * while SecActiveAll uses sensorStatus. Success triggers a full refetch that rebuilds the
     * adapters over a new list; an error is only logged, leaving the local edits on screen.
     */
    void setHttpCallExt(String msg, final String sensorStatus) {
        String url = "";
        switch (msg) {
            case "SecActive":
                url = ServiceHandler.baseUrl + "SetSensorStatusExt" + "?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&PortNumber=" + mPortNbrExt + "&Status=" + mSensorStatusExt;
                break;
            case "SecActiveAll":
                url = ServiceHandler.baseUrl + "SetSensorStatusAllExt" + "?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&Status=" + sensorStatus;
                break;
        }
        Log.e(TAG, "setHttpCallExtURL:-:" + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    getSensorsRequest();
                } else {
                    Utils.showMessageDialog("No Internet", getActivity());
                }
                Log.e(TAG, "response:-:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse:-:" + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strRequest);
    }
}
