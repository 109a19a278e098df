/*
 * Reads the MAC address of a cube's Wi-Fi station from the device's own web page, as an AsyncTask.
 * It sends a POST to the CUBE_DEVICE_URL setting with "i" appended and searches the HTML for the
 * "Station MAC" entry. It returns the 17 characters after the next <dd> with the colons removed.
 * The result, null on any failure, reaches the listener in onPostExecute on the main thread.
 */
package com.cyroza.cubemeteo.cube;

import android.os.AsyncTask;
import android.util.Log;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MacAddressFetcher extends AsyncTask<String, String, String> {
    private static final String TAG = "TAG_WIFI";
    JSONObject requestJson=null;
    MacListener listener=null;

    public interface MacListener {
        public void onMacAddress(String macAddress);
    }

    public MacAddressFetcher(MacListener listener) {
        this.listener = listener;
    }

    public String fetchMacAddress(JSONObject requestJson) {
        // The setting is used as a prefix, and "i" is added directly to it with no separator.
        final String URL = AppSettings.getInstance().getString("CUBE_DEVICE_URL")+"i";

        HttpURLConnection conn=null;
        try {
            URL url2 = new URL(URL);
            conn = (HttpURLConnection) url2.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // No body is written; asking for the response code sends the request and waits for the
            // answer.
            int response_code = conn.getResponseCode();
            Log.i(TAG,"responseCode " + response_code);

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;


                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    Log.v(TAG, line);
                }

                // The MAC address follows the "Station MAC" entry of the page
                int sIndex = result.indexOf("Station MAC</dt>");
                // A page without the label gives null, while the finally block still disconnects.
                if (sIndex < 0) return null;
                sIndex = result.indexOf("<dd>", sIndex);
                // "<dd>" is 4 characters, so the next 17 characters are read. For example
                // "<dd>AA:BB:CC:DD:EE:FF" gives "AA:BB:CC:DD:EE:FF", then "AABBCCDDEEFF".
                int eIndex = sIndex+4+17;
                String mac = result.substring(sIndex+4, eIndex);
                mac = mac.replace(":","");
                return mac;
            }

        } catch (Exception e) {
            Log.i(TAG,"Exception = " + e);
        } finally {
            conn.disconnect();
        }

        // Reached for a non-200 answer or after an exception.
        return null;
    }

    @Override
    protected String doInBackground(String... args) {
        return fetchMacAddress(requestJson);
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        if (listener != null) {
            // The listener gets the 12-character address without colons, or null when the lookup
            // failed.
            listener.onMacAddress(result);
        }
    }
}
