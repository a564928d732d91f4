/*
 * Builds a GET URL from the shared baseUrl, a method name and a ready-made query string, then
 * reads the whole response body as UTF-8 and parses it as one JSON object. The connection is
 * closed whether or not reading succeeds.
 */
package com.galletra.onecontrol.ServiceHandler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking GET requests to the OneControl web service. Call from a worker thread.
 */
public class ServiceHandler {
    private static final String TAG = "ServiceHandler";

    public static String baseUrl = "http://service.example/OneControlService/OCService.svc/";

    /**
     * Requests baseUrl + method + "?" + urlParameters and returns the JSON object it answers.
     */
    public JSONObject getJSONFromUrl(String method, String urlParameters) throws Exception {
        String url = baseUrl + method + "?" + urlParameters;
        Log.e(TAG, "url:-:" + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // An HTTP error status makes getInputStream throw, so callers get an exception instead
            // of an error body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks and the lines are joined with none, which JSON parsing
            // tolerates.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return new JSONObject(sb.toString());
        } finally {
            connection.disconnect();
        }
    }
}
