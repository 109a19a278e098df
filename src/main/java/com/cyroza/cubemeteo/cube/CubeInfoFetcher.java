/*
 * Fetches a cube's current reading as an AsyncTask. buildRequest, or prepareRequest for the plain
 * service, must run before execute: it sets the id, the visibility and whether the core service is
 * used. fetchCubeInfo posts {"device_id": id} and maps the JSON answer onto a new Cube. Any
 * failure returns a cube marked offline instead of null, and onPostExecute passes the result to
 * the listener on the main thread. CheckTemperatureReceiver and CubeManager.updateCube consume
 * such cubes.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CubeInfoFetcher extends AsyncTask<String, String, Cube> {
    private static final String TAG=CubeInfoFetcher.class.getSimpleName();
    JSONObject requestJson=null;
    CubeInfoListener listener=null;
    String deviceId=null;
    /**
     * When true, the core service is called and its answer also supplies the password and user
     * name fields.
     */
    boolean coreMode=false;
    boolean visible = true;

    public interface CubeInfoListener {
        public void onCubeInfo(Cube c);
    }

    public CubeInfoFetcher(CubeInfoListener l) {
        listener = l;
    }

    public Cube fetchCubeInfo(JSONObject requestJson) {
        String service=AppSettings.getInstance().getString("CUBE_SERVICE_URL")+"?service=";
        if (coreMode) {
            service+= "get_core_cube_info";
        }
        else {
            service+= "get_cube_info";
        }

        // The name starts empty and is filled from the answer. setDeviceId strips any * from the
        // id given to buildRequest.
        Cube cube = new Cube(deviceId,"");
        // The visibility passed to buildRequest replaces the one setDeviceId derived from the id.
        cube.setVisible(visible);
        HttpURLConnection conn=null;
        try {
            URL url2 = new URL(service);
            conn = (HttpURLConnection) url2.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
            // If this step throws, it is only printed. The next block then reads the response code
            // and marks the cube offline on error.
            out.write(requestJson.toString());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int response_code = conn.getResponseCode();
            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {
                // Read data sent from server
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    // The core response carries the cube password
                    if (!coreMode) {
                        Log.v("->", line);
                    }
                }
                JSONObject jsonCube = null;

                try {
                    jsonCube = new JSONObject(result.toString());

                    // getString throws JSONException when a key is missing, so an answer without
                    // "name", "temperature", "pression" or "timestamp" ends in the catch and an
                    // offline cube.
                    cube.setName(jsonCube.getString("name"));
                    // After a parsed answer offline is false. After a JSON or connection error
                    // it is set to true.
                    cube.setOffline(false);
                    if (coreMode) {
                        // Only the core answer must hold "pass" and "username". The user name is
                        // read, which makes it required, but it is not stored.
                        cube.setPassword(jsonCube.getString("pass"));
                        cube.setUsernameIgnored(jsonCube.getString("username"));
                    }
                    String temperature = jsonCube.getString("temperature");
                    String pression = jsonCube.getString("pression");
                    String timeStamp = jsonCube.getString("timestamp");

                    // Optional fields: when one is absent its value stays as it was, for example
                    // -999 for the minimum and maximum.
                    if(jsonCube.has("elevation")){
                        cube.setElevation(jsonCube.getDouble("elevation"));
                    }
                    if(jsonCube.has("offset_temperature")) {
                        cube.setOffsetTemperature(jsonCube.getDouble("offset_temperature"));
                    }
                    if(jsonCube.has("temp_mini")) {
                        cube.setMinTemperature(jsonCube.getDouble("temp_mini"));
                    }
                    if(jsonCube.has("temp_maxi")) {
                        cube.setMaxTemperature(jsonCube.getDouble("temp_maxi"));
                    }
                    // An empty string leaves the field unchanged, so the temperature stays 0.0 and
                    // the timestamp 0. A non-numeric string throws NumberFormatException, which
                    // the outer catch turns into an offline cube.
                    if(temperature.length()>0) {
                        cube.setTemperature(temperature);
                    }
                    if (pression.length()>0) {
                        cube.setPressure(pression);
                    }
                    if (timeStamp.length()>0) {
                        cube.setTimestamp(timeStamp);
                    }
                    // The finally block still disconnects before this return.
                    return cube;
                } catch (JSONException e) {
                    cube.setOffline(true);
                }
            }

        } catch (Exception e) {
            Log.i(TAG,"Exception = " + e);
            cube.setOffline(true);
        } finally {
            conn.disconnect();
        }

        // Only failures reach here; a non-200 answer is marked like the errors above.
        cube.setOffline(true);
        return cube;
    }

    @Override
    protected Cube doInBackground(String... args) {
        Cube c=null;
        // Without an earlier buildRequest no request is made, and the listener receives null.
        if (requestJson != null) {
            c = fetchCubeInfo(requestJson);
        }
        return c;
    }

    @Override
    protected void onPostExecute(Cube result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onCubeInfo(result);
        }
    }

    public void prepareRequest(String id, boolean visible) {
        // Uses the plain service, without the password and user name.
        buildRequest( id, visible, false);
    }

    /**
     * Every field is set after the JSON put. If put throws, only the body is replaced and the
     * earlier id and mode stay.
     */
    public void buildRequest(String id, boolean isVisible, boolean bCoreMode) {

        requestJson = new JSONObject();
        try {
            requestJson.put("device_id", id);
            deviceId = id;
            coreMode = bCoreMode;
            visible = isVisible;
        } catch (Exception e) {
        }
    }

}
