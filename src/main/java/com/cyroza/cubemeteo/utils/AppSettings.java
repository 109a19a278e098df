/*
 * Keeps the app's settings in parallel key, value and default arrays grouped by type (boolean,
 * int, string, double), caches them in memory and persists them to the private "le_cube"
 * SharedPreferences file. load() must run before any setter, because the setters write through
 * prefs, which stays null until then. Before load the getters return Java array defaults (false,
 * 0, null) rather than the declared defaults. Every lookup goes through indexOfKey. getInstance
 * hands out a single shared instance.
 */
package com.cyroza.cubemeteo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    /**
     * boolKeys, boolValues and boolDefaults are parallel: the value and default for boolKeys[i]
     * sit at index i of the other two, so a new key needs its default at the same position.
     */
    public String[] boolKeys = new String[]{"LANGUAGE_CHANGED", "ID_SENDED", "CHART_TEMPERATURE", "CHART_PRESSION",
            "CUBE_EDITOR", "CHART_SHOW_DOTS_1", "CHART_SHOW_DOTS_2", "SHOW_STATS"};
    public boolean[] boolValues = new boolean[boolKeys.length];
    /**
     * Must have at least as many entries as boolKeys, or the loop in load runs past its end and
     * throws ArrayIndexOutOfBoundsException.
     */
    public boolean[] boolDefaults = new boolean[]{true, false, true, true, true, true, true, true};
    public String[] intKeys = new String[]{"FIRST_LAUNCH", "CUBE_CONFIGURED", "HELP_TEXT_PHONE", "HELP_COMMUNICATION", "START_PERIOD_OPTION", "LAST_TAB"};
    public int[] intValues = new int[intKeys.length];
    public int[] intDefaults = new int[]{1, 0, 0, 0, 0, 200};
    public String[] stringKeys = new String[]{"USERNAME", "BLUETOOTH_DEVICE", "LANGUAGE", "DEVICE_ID_LIST", "FAVORITE_CUBE_ID", "TEMP_THRESHOLD_MANAGER", "LAST_SCHEDULER_TIME_AS_STRING", "CUBE_SERVICE_URL", "BACKEND_SERVICE_URL", "CUBE_DEVICE_URL"};
    public String[] stringValues = new String[stringKeys.length];
    public String[] stringDefaults = new String[]{"Votre Pseudo", "", "", "807D3A3BF35B*", "", "", "N/A", "https://cube-service.example/", "https://weather-backend.example/", "http://192.168.4.1/"};
    /**
     * Doubles are stored with putFloat/getFloat, so a loaded value only keeps float precision.
     */
    public String[] doubleKeys = new String[]{"MAIN_TEXT_SIZE"};
    public double[] doubleValues = new double[doubleKeys.length];
    public double[] doubleDefaults = new double[]{0.0};
    SharedPreferences prefs = null;
    Context context = null;
    private static AppSettings instance = null;

    public static AppSettings getInstance(){
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void load(Context _context){
        this.context = _context;
        this.prefs = context.getSharedPreferences("le_cube",Context.MODE_PRIVATE);
        if(this.prefs != null) {
            for (int i = 0; i < boolKeys.length; i++) {
                boolValues[i] = prefs.getBoolean(boolKeys[i], boolDefaults[i]);
            }
            for (int i = 0; i < intKeys.length; i++) {
                intValues[i] = prefs.getInt(intKeys[i], intDefaults[i]);
            }
            for (int i = 0; i < stringKeys.length; i++) {
                stringValues[i] = prefs.getString(stringKeys[i], stringDefaults[i]);
            }
            for (int i = 0; i < doubleKeys.length; i++) {
                // The default is narrowed to float to match getFloat, and the result is widened
                // back to double.
                doubleValues[i] = prefs.getFloat(doubleKeys[i], (float)doubleDefaults[i]);
            }
        }
    }

    public void setInt(String key, int value) {
        // The returned index is a position within whichever key array matched first. The shown
        // keys are unique across all four arrays, so an int key yields its intKeys position. An
        // unknown key gives -1, and the array write throws before anything is persisted.
        int i= indexOfKey(key);
        intValues[i] = value;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread; its boolean result is not
        // checked here.
        editor.commit();
    }

    public void setString(String key, String value) {
        int i= indexOfKey(key);
        stringValues[i] = value;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        int i= indexOfKey(key);
        boolValues[i] = value;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return  boolValues[indexOfKey(key)];
    }

    public int getInt(String key) {
        int i= indexOfKey(key);
        return intValues[i];
    }

    /**
     * Searches the bool, int, string and double keys in that order, ignoring case, and returns
     * only the position, not which array matched. For example "last_tab" matches intKeys[5] and
     * returns 5, so callers must pair the key with the right typed getter or setter.
     */
    public int indexOfKey(String key){
        for (int i = 0; i < boolKeys.length; i++) {
            if (boolKeys[i].equalsIgnoreCase(key))
                return i;
        }

        for (int i = 0; i < intKeys.length; i++) {
            if (intKeys[i].equalsIgnoreCase(key))
                return i;
        }

        for (int i = 0; i < stringKeys.length; i++) {
            if (stringKeys[i].equalsIgnoreCase(key))
                return i;
        }

        for (int i = 0; i < doubleKeys.length; i++) {
            if (doubleKeys[i].equalsIgnoreCase(key))
                return i;
        }
        // No array contains the key; every caller uses this as an index and so throws.
        return -1;
    }
    public String getString(String key) {
        int i= indexOfKey(key);
        return stringValues[i];
    }
}
