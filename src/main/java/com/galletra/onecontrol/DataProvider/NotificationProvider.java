/*
 * Fetches notification data from the server through ServiceHandler, using the device identifiers
 * in Utils.MACID and Utils.IMEI. The reply becomes either a list of models or a single status
 * message. Each call blocks on its request and stores the parsed reply in the shared response
 * field, which the next call overwrites. Failures are printed and swallowed, so callers get an
 * empty list or an empty string instead of an exception.
 */
package com.galletra.onecontrol.DataProvider;

import android.content.Context;

import com.galletra.onecontrol.Model.NotificationModel;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationProvider
{
    /**
     * Holds only the reply of the latest request made through this instance.
     */
    JSONObject response=null;
    Context context;
    public NotificationProvider(Context context)
    {
        this.context=context;
    }
    /**
     * Each element of the "Notifications" array becomes one NotificationModel carrying its
     * ErrorCode and MacId as strings. If parsing fails partway through, the entries built so far
     * are still returned.
     */
    public List<NotificationModel> GetNotifications()
    {
        List<NotificationModel> notificationlist=new ArrayList<>();
        try
        {
            ServiceHandler serviceHandler = new ServiceHandler();
            String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" +Utils.IMEI;
            response = serviceHandler.getJSONFromUrl("GetNotifications", urlParameters);
            JSONArray jNotifications = response.getJSONArray("Notifications");
            for(int i=0;i<jNotifications.length();i++)
            {
                NotificationModel obj = new NotificationModel();
                JSONObject jMacData = jNotifications.getJSONObject(i);
                obj.setErrorCode(jMacData.getString("ErrorCode"));
                obj.setMacId(jMacData.getString("MacId"));
                notificationlist.add(obj);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return notificationlist;
    }
    class NotificationTimerTask extends TimerTask
    {
        public void run()
        {
        }
    }
    /**
     * Sends the given error code together with the device identifiers. The reply is stored but not
     * inspected, so the caller gets no signal of success or failure.
     */
    public void ClearNotification(String errorcode)
    {
        try
        {
            ServiceHandler serviceHandler = new ServiceHandler();
            String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" +Utils.IMEI+ "&ErrorCode="+errorcode;
            response = serviceHandler.getJSONFromUrl("ClearNotification", urlParameters);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Only the ErrorCode of the last array element survives the loop, and that one value alone
     * decides the message.
     */
    public String GetMobileNotifications()
    {
        String message="";
        int notificationcode=0;
        try
        {
            ServiceHandler serviceHandler = new ServiceHandler();
            String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" +Utils.IMEI;
            response = serviceHandler.getJSONFromUrl("GetMobileNotifications", urlParameters);
            JSONArray jNotifications = response.getJSONArray("Notifications");
            for(int i=0;i<jNotifications.length();i++)
            {
                JSONObject jMacData = jNotifications.getJSONObject(i);
                notificationcode = jMacData.getInt("ErrorCode");
                // The MacId value is discarded, but getString still throws if the key is missing,
                // which jumps to the catch and returns the empty message.
                jMacData.getString("MacId");
            }
            // Example: if the last entry has ErrorCode 3, the result is "Saved Successfully". An
            // empty array leaves the code at its initial 0, and 0 or any code above 11 matches no
            // branch, so the empty string is returned.
            if (notificationcode==1)
            {
                message="Already Paired";
            }
            else if(notificationcode==2)
            {
                message="Invalid Serial Number";
            }
            else if(notificationcode==3)
            {
                message="Saved Successfully";
            }
            else if(notificationcode==4)
            {
                message="Pairing Failed";
            }
            else if(notificationcode==5)
            {
                message="No Coverage";
            }
            else if(notificationcode==6)
            {
                message="UnPair Success";
            }
            else if(notificationcode==7)
            {
                message="UnPair Failed";
            }
            else if(notificationcode==8)
            {
                message="Room Name Changed Successfully";
            }
            else if(notificationcode==9)
            {
                message="Room Name Changing Failed";
            }
            else if(notificationcode==10)
            {
                message="Modes Set Successfully";
            }
            else if(notificationcode==11)
            {
                message="Mode Set Failed";
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return message;
    }
}
