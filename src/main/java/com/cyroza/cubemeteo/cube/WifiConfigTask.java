/*
 * Sends a Wi-Fi network name and password to the cube device as URL-encoded query parameters of a
 * POST to its "wifisave" address, then tells a callback on the UI thread whether the exchange went
 * through. The success field starts true, and sendConfig sets it false when the SSID cannot be
 * encoded or when building the request or reading the reply throws.
 */
package com.cyroza.cubemeteo.cube;

import android.os.AsyncTask;
import android.util.Log;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WifiConfigTask extends AsyncTask<String, String, Boolean> {
    public interface Callback {
        void onResult(boolean success);
    }

    private static final String TAG = WifiConfigTask.class.getSimpleName();
    JSONObject payload = null;
    Callback callback = null;

    String ssid;
    String password;
    /**
     * Written by both sendConfig and doInBackground; sendConfig only ever sets it to false.
     */
    boolean success;
    public WifiConfigTask(Callback c,String ssid,String password) {
        this.callback = c;
        this.ssid = ssid;
        this.password = password;
        success = true;
    }


    @Override
    protected Boolean doInBackground(String... params) {
        success = sendConfig(payload);
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public boolean sendConfig(JSONObject payload)
    {
        // The configured device address is joined directly to "wifisave?", so it must already end
        // with a slash.
        String url = AppSettings.getInstance().getString("CUBE_DEVICE_URL")+"wifisave?";

        // If the password cannot be encoded its raw text is sent, whereas an SSID that cannot be
        // encoded ends the call with false before any connection is made.
        String pass = this.password;
        try{
            pass = URLEncoder.encode(pass,"utf-8");
        }catch(Exception e){
            pass = this.password;
        }

        String encodedSsid = this.ssid;
        try{
            encodedSsid = URLEncoder.encode(encodedSsid,"utf-8");
        }catch(Exception e){
            success = false;
            return success;
        }

        // For example, SSID "Home" and password "a b&c" add "s=Home&p=a+b%26c", so an ampersand in
        // a value cannot split the query.
        url += "s="+encodedSsid+"&p="+pass;

        HttpURLConnection urlConnection = null;
        try {
            URL url_object = new URL(url);
            urlConnection = (HttpURLConnection) url_object.openConnection();
            urlConnection.setReadTimeout(5000 /* milliseconds */);
            urlConnection.setConnectTimeout(5000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/json");


        }catch(Exception e) {
            success = false;
            e.printStackTrace();
        }

        // Nothing is written as a body; getResponseCode sends the request and waits within the 5 s
        // timeouts.
        try {

            int response = urlConnection.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // The reply is read only to log it and does not change the result.
                while((line = reader.readLine()) != null) {
                    sb.append(line);
                    Log.v("CONNECTION", line);
                }
            }

        }catch(Exception e) {
            Log.i(TAG,"Exception = " + e);
            success = false;
        } finally {
            urlConnection.disconnect();
        }
        return success;

    }
}
