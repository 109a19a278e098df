/*
 * Fetches a device's history as an AsyncTask. prepareRequest must be called before execute: it
 * builds the {"device_id": id} body and keeps the id and password. doInBackground posts that body
 * to the history service and turns a 200 answer into a CubeHistory. onPostExecute hands the
 * result, or null, to the listener on the main thread.
 */
package com.cyroza.cubemeteo.cube;

import android.os.AsyncTask;
import android.util.Log;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CubeHistoryFetcher extends AsyncTask<String, String, CubeHistory> {
    private static final String TAG = CubeHistoryFetcher.class.getSimpleName();
    JSONObject requestJson=null;
    HistoryListener listener=null;
    String deviceId=null;
    String password=null;

    public interface HistoryListener {
        public void onHistory(CubeHistory history);
    }

    /********************************************************
     * Constructor
     ********************************************************/
    public CubeHistoryFetcher(HistoryListener l) {
        listener = l;
    }

    public CubeHistory fetchHistory(JSONObject requestJson) {
        CubeHistory history=null;
        // The base URL comes from the CUBE_SERVICE_URL setting, with the service name added as a
        // query parameter.
        final String URL = AppSettings.getInstance().getString("CUBE_SERVICE_URL")+"?service=get_cube_history";

        HttpURLConnection conn=null;
        try {
            URL url2 = new URL(URL);
            conn = (HttpURLConnection) url2.openConnection();
            // Connect and read each give up after 10 seconds. The resulting exception is caught by
            // the blocks below, which leave history null.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
            out.write(requestJson.toString());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reading the response code is the point where the posted request completes and the
            // answer is awaited.
            int response_code = conn.getResponseCode();
            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                // Lines are joined without separators, which is enough for the JSON parser.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    Log.v("CUBE_HISTORY", line);
                }
                JSONObject respJSON=null;

                try {
                    respJSON = new JSONObject(result.toString());

                    JSONArray names = respJSON.getJSONArray("names");
                    JSONArray temperatures = respJSON.getJSONArray("temperatures");
                    // The server's key for pressures is "pressions"; the other three keys match
                    // the CubeHistory lists.
                    JSONArray pressures = respJSON.getJSONArray("pressions");
                    JSONArray timestamps = respJSON.getJSONArray("timestamps");

                    // Id and password come from prepareRequest, not from the response.
                    history = new CubeHistory(deviceId,password);

                    history.parseNames(names);
                    history.parseTemperatures(temperatures);
                    history.parsePressures(pressures);
                    history.parseTimestamps(timestamps);
                } catch (JSONException e) {
                    // Malformed answer: no history
                }
            }

        } catch (Exception e) {
            Log.i(TAG,"Exception = " + e);
        } finally {
            conn.disconnect();
        }

        // Null unless the answer is 200 and holds all four arrays; otherwise the caller gets a
        // history that may hold only some samples.
        return history;
    }

    @Override
    protected CubeHistory doInBackground(String... args) {
        CubeHistory h=null;
        // Without an earlier prepareRequest no request is made, and the listener receives null.
        if (requestJson != null) {
            h = fetchHistory(requestJson);
        }
        return h;
    }

    @Override
    protected void onPostExecute(CubeHistory history) {
        super.onPostExecute(history);

        if (listener != null) {
            listener.onHistory(history);
        }
    }

    /********************************************************
     * prepareRequest
     ********************************************************/
    public void prepareRequest(String id, String pass) {
        // Called again on the same task, this replaces the earlier body, id and password.
        requestJson = new JSONObject();
        try {
            requestJson.put("device_id",id);
            deviceId = id;
            password = pass;
        } catch (Exception e) {
        }
    }

}
