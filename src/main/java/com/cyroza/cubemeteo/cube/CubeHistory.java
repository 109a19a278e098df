/*
 * Holds a device's history as parallel lists of names, temperatures, pressures and timestamps,
 * each filled from the JSON array of the same name. An entry that fails conversion is skipped
 * without notice, so the lists can differ in length, and an index may not point at the same sample
 * in every list. -999 marks a missing value, which hasNoData uses to tell whether any real sample
 * arrived.
 */
package com.cyroza.cubemeteo.cube;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CubeHistory {
    public ArrayList<String> names = new ArrayList<String>();
    public ArrayList<Double> temperatures = new ArrayList<Double>();
    public ArrayList<Double> pressures = new ArrayList<Double>();
    public ArrayList<Long> timestamps = new ArrayList<Long>();

    String deviceId =null;
    String password =null;

    public CubeHistory(String d, String p) {
        deviceId = d;
        password = p;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void parseNames(JSONArray json) {
        // The lists are only appended to, so a second parse of the same array doubles its entries.
        for (int i = 0; i < json.length(); i++) {
            try {
               names.add(json.getString(i));
            } catch (JSONException e) {
            }
        }
    }

    public String getPassword() {
        return password;
    }

    public void parsePressures(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            try {
                pressures.add(json.getDouble(i));
            } catch (JSONException e) {
            }
        }
    }

    public void parseTemperatures(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            try {
                temperatures.add(json.getDouble(i));
            } catch (JSONException e) {
            }
        }
    }

    // True when no temperature nor pressure holds a value above -999
    public boolean hasNoData() {
        // Stays true for empty lists. Temperatures are checked first, and pressures only if no
        // temperature above -999 was found.
        boolean status=true;
        for(int i=0;i<temperatures.size();i++)
            if (temperatures.get(i).floatValue()>-999f) {
                status=false;
                break;
            }
        if (status==true) {
            for(int i=0;i<pressures.size();i++)
                if (pressures.get(i).floatValue()>-999f) {
                    status=false;
                    break;
                }
        }
        return status;
    }

    public void parseTimestamps(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            try {
                timestamps.add(json.getLong(i));
            } catch (JSONException e) {
            }
        }
    }

}
