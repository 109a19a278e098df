/*
 * Sends one device's settings as a JSON body in a POST to the backend service and hands the
 * reply's "done_code" to a callback. setCubeInfo must be called before execute; otherwise
 * doInBackground skips the request and the callback receives -999. uploadCubeInfo writes the body,
 * then reads the reply only on HTTP 200, and returns 0 whenever no code can be read from it.
 */
package com.cyroza.cubemeteo.cube;

import android.os.AsyncTask;
import android.util.Log;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CubeInfoUploadTask extends AsyncTask<String, String, Integer> {
    public interface Callback {
        void onResult(int result);
    }

    private static final String TAG = CubeInfoUploadTask.class.getSimpleName();
    /**
     * Request body shared between setCubeInfo and doInBackground; it stays null until setCubeInfo
     * runs.
     */
    JSONObject cubeInfo = null;
    Callback callback = null;

    public CubeInfoUploadTask(Callback c) {
        this.callback = c;
    }


    @Override
    protected Integer doInBackground(String... params) {

        // -999 is what the callback sees when no info was set, distinct from the 0 that
        // uploadCubeInfo returns when it reads no code.
        int result = -999;
        if(cubeInfo != null){
            result = uploadCubeInfo(cubeInfo);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (callback != null) {
            // onPostExecute runs on the UI thread, and this null check guards the unboxing of
            // result into onResult's int.
            if(result != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Each call builds a new object, replacing any earlier body. A failed put, such as a NaN or
     * infinite double that JSONObject rejects, is swallowed and leaves only the fields put before
     * it.
     */
    public void setCubeInfo(String deviceId,String devicename,double elevation,double offsetT,String password,String username,double temp_mini,double temp_maxi){
        cubeInfo = new JSONObject();
        try{
            cubeInfo.put("device_id",deviceId);
            cubeInfo.put("name",devicename);
            cubeInfo.put("elevation",elevation);
            cubeInfo.put("offset_temperature",offsetT);
            cubeInfo.put("pass",password);
            cubeInfo.put("username",username);
            cubeInfo.put("temp_mini",temp_mini);
            cubeInfo.put("temp_maxi",temp_maxi);
        }catch(Exception e){}
    }

    public int uploadCubeInfo(JSONObject cubeInfo)
    {
        String url = AppSettings.getInstance().getString("BACKEND_SERVICE_URL")+"?service=set_core_cube_info";
        HttpURLConnection urlConnection = null;
        try {
            URL url_object = new URL(url);
            urlConnection = (HttpURLConnection) url_object.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/json");

            // Closing the writer finishes the body before the response is requested in the next
            // block.
            OutputStreamWriter out = new   OutputStreamWriter(urlConnection.getOutputStream());
            out.write(cubeInfo.toString());
            out.close();

        }catch(Exception e) {
            e.printStackTrace();
        }

        //check if process is over
        int doneCode = 0;

        try {

            // getResponseCode waits for the reply within the 10 s timeouts; only an HTTP 200 body
            // is parsed.
            int response = urlConnection.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null) {
                    sb.append(line);
                    Log.v("->", line);
                }

                JSONObject obj_result = null;
                try{
                    obj_result = new JSONObject(sb.toString());
                    // For example, a body of {"done_code":1} returns 1, while a body that is not
                    // JSON or lacks the key leaves 0.
                    doneCode = obj_result.getInt("done_code");
                }catch(JSONException jsonE){

                }
            }

        }catch(Exception e) {
            Log.i(TAG,"Exception = " + e);
        } finally {
            urlConnection.disconnect();
        }



        return doneCode;
    }
}
