/*
 * Sends security-related requests to the server with the device's MAC id and IMEI plus a fixed
 * room id. Each method reports only whether the request threw. The reply is kept in the response
 * field and never read here.
 */
package com.galletra.onecontrol.DataProvider;

import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import org.json.JSONObject;

public class SecurityProvider
{
    private static final String TAG = "SecurityProvider";
    JSONObject response = null;

    /**
     * Returns "Success" whenever getJSONFromUrl returns without throwing, whatever the reply
     * contains, and "Error" otherwise; the port is fixed at 1.
     */
    public String GetSecurityResponseCFromServer()
    {
        String response1="";
        try
        {
            ServiceHandler serviceHandler = new ServiceHandler();
            String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" +Utils.IMEI+"&RoomId=20000&Port=1";
            response = serviceHandler.getJSONFromUrl("GetSecurityResponseC", urlParameters);
            response1="Success";
        }
        catch (Exception e) {
            response1="Error";
            e.printStackTrace();
        }
        return response1;
    }
    public String InvokeAlarmToServer(String Code)
    {
        String response1="";
        try
        {
            ServiceHandler serviceHandler = new ServiceHandler();
            // The caller's Code is sent as the Port value. As in the method above, the result only
            // says whether the request threw.
            String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" +Utils.IMEI+"&RoomId=20000&Port="+Code;
            response = serviceHandler.getJSONFromUrl("InvokeAlarm", urlParameters);
            response1="Success";
        }
        catch (Exception e) {
            response1="Error";
            e.printStackTrace();
        }
        return response1;
    }
}
