/*
 * Stores each device's Threshold as one element of a JSON array kept as a string under the setting
 * "TEMP_THRESHOLD_MANAGER". Each read parses the whole string and each save rewrites it, with no
 * copy held between calls, so every call works on the stored state. Device ids are matched
 * ignoring case. When the stored text is not a JSON array, loadThresholds returns null and
 * saveThreshold then writes a list holding only the given device, replacing that text.
 */
package com.cyroza.cubemeteo.cube;

import com.cyroza.cubemeteo.utils.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThresholdManager {
    /**
     * Returns a new Threshold copied from the stored entry, so edits to it are not stored until
     * saveThreshold is called; null when no id matches, and the last match when several do.
     */
    public Threshold getThreshold(String deviceId){
        Threshold threshold = null;
        ArrayList<Threshold> thresholds = loadThresholds();
        if(thresholds != null){
            for (Threshold t : thresholds) {
                if(t.getDeviceId().equalsIgnoreCase(deviceId)) {
                    threshold = new Threshold(deviceId);
                    threshold.setTempMini(t.getTempMini());
                    threshold.setTempMaxi(t.getTempMaxi());
                    threshold.setNextAlertTs(t.getNextAlertTs());
                    threshold.setNextBatteryAlertTs(t.getNextBatteryAlertTs());
                }
            }
        }
        return threshold;
    }

    /**
     * An empty setting gives an empty list and text that is not a JSON array gives null; an
     * element lacking DEVICE_ID, TEMP_MINI, TEMP_MAXI or NEXT_ALERT_TS, or holding a value
     * JSONObject cannot convert, is skipped on its own.
     */
    public ArrayList<Threshold> loadThresholds(){
        ArrayList<Threshold> thresholds = new ArrayList<>();
        JSONArray array = null;
        String sjson = AppSettings.getInstance().getString("TEMP_THRESHOLD_MANAGER");
        if(sjson.length() > 0){
            try {
                array = new JSONArray(sjson);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        if(array != null){
            for(int i = 0; i<array.length(); i++){
                try {
                    JSONObject json = array.getJSONObject(i);
                    String deviceId = json.getString("DEVICE_ID");
                    long nextBatteryAlertTs = 0;
                    // NEXT_BATTERY_ALERT_TS is optional and defaults to 0, so elements stored
                    // without it still load.
                    try{ nextBatteryAlertTs = json.getLong("NEXT_BATTERY_ALERT_TS"); }catch(Exception e){}
                    thresholds.add(new Threshold(deviceId,json.getDouble("TEMP_MINI"),json.getDouble("TEMP_MAXI"),json.getLong("NEXT_ALERT_TS"),nextBatteryAlertTs));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return thresholds;
    }

    /**
     * Every entry whose id matches ignoring case is overwritten but keeps its stored id: saving
     * "cube1" over a stored "Cube1" updates that entry and still stores "Cube1".
     */
    public void saveThreshold(String deviceId,double tempMini,double tempMaxi,long nextAlertTs,long nextBatteryAlertTs){
        ArrayList<Threshold> thresholds = loadThresholds();
        boolean isNew = true;
        if(thresholds == null){
            thresholds = new ArrayList<>();
            thresholds.add(new Threshold(deviceId,tempMini,tempMaxi,nextAlertTs,nextBatteryAlertTs));
        }else{
            for (Threshold th : thresholds) {
                if(th.getDeviceId().equalsIgnoreCase(deviceId)){
                    th.setTempMini(tempMini);
                    th.setTempMaxi(tempMaxi);
                    th.setNextAlertTs(nextAlertTs);
                    th.setNextBatteryAlertTs(nextBatteryAlertTs);
                    isNew = false;
                }
            }
            if(isNew){
                thresholds.add(new Threshold(deviceId,tempMini,tempMaxi,nextAlertTs,nextBatteryAlertTs));
            }
        }
        saveThresholds(thresholds);
    }

    /**
     * The array replaces the whole stored value, so a device missing from the list is removed; its
     * keys must match the ones loadThresholds reads.
     */
    public void saveThresholds(ArrayList<Threshold> thresholds){
        JSONArray array = new JSONArray();
        for (Threshold th : thresholds) {
            JSONObject json = new JSONObject();
            try {
                json.put("DEVICE_ID",th.getDeviceId());
                json.put("TEMP_MAXI",th.getTempMaxi());
                json.put("TEMP_MINI",th.getTempMini());
                json.put("NEXT_ALERT_TS",th.getNextAlertTs());
                json.put("NEXT_BATTERY_ALERT_TS",th.getNextBatteryAlertTs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }
        String sjson = array.toString();
        AppSettings.getInstance().setString("TEMP_THRESHOLD_MANAGER",sjson);
    }
}
