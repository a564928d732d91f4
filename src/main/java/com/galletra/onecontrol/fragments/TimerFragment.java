/*
 * Fetches the timers with a Volley GET on each resume and parses the JSON into GetTimersModel
 * objects plus a parallel list of display rows, which the ListView shows. Both lists are filled in
 * the same loop, so row i maps to model i in getTimersModelArrLst; onItemClick relies on that. A
 * tapped timer goes to the next screen through the static Utils.getTimerModelObj, not an intent
 * extra.
 */
package com.galletra.onecontrol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.ChooseTimerTypeActivity;
import com.galletra.onecontrol.Model.GetTimersModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.ViewSetAlarmActvity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timer page of the TabFragment: lists the gateway's timers (GetTimers). A tap keeps the
 * timer in Utils.getTimerModelObj and opens ViewSetAlarmActvity; Add timer clears it and opens
 * ChooseTimerTypeActivity.
 */
public class TimerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "TimerFragment";

    ListView mTimersLv;
    /**
     * Replaced as a whole by each parsed answer rather than appended to, so its indices line up
     * with the rows shown.
     */
    ArrayList<GetTimersModel> getTimersModelArrLst = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timer_page, container, false);
        mTimersLv = (ListView) view.findViewById(R.id.timers_lv);
        mTimersLv.setOnItemClickListener(this);
        view.findViewById(R.id.add_timer_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows timers that the screens opened from this page have added
        // or changed.
        if (Utils.isNetworkAvailable(getActivity())) {
            getTimers();
        } else {
            Utils.showMessageDialog("No Internet.", getActivity());
        }
    }

    private void getTimers() {
        // The query is built by hand, and MacId and IMEI are appended without encoding.
        String finalUrl = ServiceHandler.baseUrl + "GetTimers?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI;
        Log.e(TAG, "finalUrl:-:" + finalUrl);
        // Volley delivers both listeners on the main thread, so parseJson can update the ListView
        // directly.
        StringRequest strRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response:-:" + response);
                // The page may be gone by the time the answer comes.
                if (getActivity() != null) {
                    parseJson(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the list keeps whatever it showed before.
                Log.e(TAG, "Error : " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    private void parseJson(String response) {
        try {
            // A body that is not JSON, or has no "Timers" array, throws here before the model list
            // or adapter is replaced.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("Timers");
            getTimersModelArrLst = new ArrayList<>();
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                GetTimersModel model = new GetTimersModel();
                model.setId(json.getInt("Id"));
                // Names come with "~" in place of spaces; for example "Night~Lights" is shown as
                // "Night Lights".
                model.setName(json.getString("Name").replace("~", " "));
                model.setExecTime(json.getString("ExecTime"));
                model.setServerTime(json.getString("ServerTime"));
                model.setRelays(json.getString("Relays"));
                model.setTimertype(json.getInt("TimerType"));
                model.setRepeat(json.getBoolean("Repeat"));
                model.setAction(json.getBoolean("Action"));
                model.setStatus(json.getBoolean("Status"));
                model.setSunday(json.getBoolean("Sunday"));
                model.setMonday(json.getBoolean("Monday"));
                model.setTuesday(json.getBoolean("Tuesday"));
                model.setWednesday(json.getBoolean("Wednesday"));
                model.setThursday(json.getBoolean("Thursday"));
                model.setFriday(json.getBoolean("Friday"));
                model.setSaturday(json.getBoolean("Saturday"));
                getTimersModelArrLst.add(model);
                // Each row is the name, a line break, the ExecTime string unchanged, then ON when
                // Action is true and OFF otherwise.
                rows.add(model.getName() + "\n" + model.getExecTime() + (model.isAction() ? "  ON" : "  OFF"));
            }
            // A new adapter is set on each load rather than the old one being updated.
            mTimersLv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:-:" + e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the model list directly, matching the row order built in parseJson.
        Utils.getTimerModelObj = getTimersModelArrLst.get(position);
        startActivity(new Intent(getActivity(), ViewSetAlarmActvity.class));
    }

    @Override
    public void onClick(View view) {
        // Cleared so that a timer picked earlier is not carried into the add flow.
        Utils.getTimerModelObj = null;
        startActivity(new Intent(getActivity(), ChooseTimerTypeActivity.class));
    }
}
