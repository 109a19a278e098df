/*
 * Holds one weather cube's identity, its last reading and its sync state, and turns values into
 * display strings. The id is encoded with a trailing * for a cube that is not visible: setDeviceId
 * decodes it and getEncodedId rebuilds it. A cube with an empty id acts as the "add" placeholder
 * in the list. Fetchers fill the fields, and CubeManager copies them into the cube it stores.
 * beginRequest and markSynced mark the start and end of a refresh.
 */
package com.cyroza.cubemeteo.cube;

import android.graphics.Bitmap;

import com.cyroza.cubemeteo.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Cube {
    public String deviceId;
    boolean synced=false;
    String name;
    boolean requestPending=false;
    boolean offline = false;
    boolean visible = true;
    boolean favorite=false;
    /**
     * -999 means no value, and formatTemperature returns its error text for it.
     */
    double minTemperature = -999;
    double maxTemperature = -999;
    double temperature;
    double pressure;

    double offsetTemperature;

    double elevation;
    Bitmap icon=null;
    String thumbnailPath=null;

    /**
     * Seconds since the epoch: formatTimestamp multiplies it by 1000 and getAgeHours compares it
     * with the current time divided by 1000.
     */
    long timestamp;
    /**
     * Milliseconds, set only when a request starts while none is pending.
     */
    long lastRequestTime;
    long lastSyncTime=0;
    String password=null;
    String username=null;

    // Constructor
    public Cube(String id, String cubeName) {
        setDeviceId(id);
        setName(cubeName);
        synced = false;
        offline = false;
        password = null;

    }

    public Bitmap getIcon() {
        return icon;
    }

    public String formatTemperature(double temp, boolean withoutUnit, String error)
    {
        // This is an exact comparison with the sentinel, so a value such as -999.5 is still
        // formatted.
        if (temp == -999) return error;

        DecimalFormat dfd = null;
        if (withoutUnit) {
            dfd = new DecimalFormat("0.0");
        } else {
            dfd = new DecimalFormat("0.0 °C");
        }
        return dfd.format(temp);
    }

    public void markSynced() {
        requestPending = false;
        synced = true;
        lastSyncTime = System.currentTimeMillis();
    }

    public String formatElevation(boolean withoutUnit)
    {
        // Only values below -999 give "0 m"; -999 itself is formatted as "-999 m".
        if (elevation < -999) return "0 m";

        DecimalFormat dfd = null;
        if (withoutUnit) {
            dfd = new DecimalFormat("#");
        } else {
            dfd = new DecimalFormat("# m");
        }
        return dfd.format(elevation);
    }

    public void setElevation(double e) {
        elevation=e;
    }

    public void setTimestamp(long t) {
        timestamp = t;
    }

    public void setIcon(Bitmap b) {
        icon = b;
    }

    public void setThumbnailPath(String p) {
        thumbnailPath = p;
    }

    // A trailing * marks an invisible cube
    public void setDeviceId(String s) {
        // For example "ABC*" stores "ABC" with visible false, and "ABC" stores "ABC" with visible
        // true. Every * is removed, not only the last.
        if (s.endsWith("*")) {
            deviceId = s.replace("*","");
            visible = false;
        } else {
            deviceId = s;
            visible = true;
        }
    }

    /**
     * Inverse of setDeviceId, so the value can be split and saved again by CubeManager.
     */
    public String getEncodedId() {
        if (visible) {
            return deviceId ;
        } else {
            return deviceId + "*" ;
        }
    }

    public String formatOffsetTemperature(boolean withoutUnit)
    {
        DecimalFormat dfd = null;
        if (withoutUnit) {
            dfd = new DecimalFormat("0.0");
        } else {
            dfd = new DecimalFormat("0.0 °C");
        }
        return dfd.format(offsetTemperature);
    }

    public void setOffsetTemperature(double t)
    {
        offsetTemperature=t;
    }

    /**
     * Repeated calls during one pending request keep the first start time. markSynced clears the
     * flag.
     */
    public void beginRequest() {
        if (!requestPending)
            lastRequestTime =  System.currentTimeMillis();
        requestPending=true;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    public void setUsernameIgnored(String username) {
        // The received user name is not stored
    }

    public boolean isOffline() {
        // A cube with an empty id, the list placeholder, is never offline.
        if (isDeviceIdEmpty()) {
            return false;
        } else {
            return offline;
        }
    }

    public int getStatusIcon() {
        if (isDeviceIdEmpty()) {
            return R.drawable.add_cube_plus;
        }
        return R.drawable.cube_connected;
    }

    public boolean isDeviceIdEmpty() {
        return getDeviceId().length()==0;
    }

    public void setPassword(String pass) {
        password = pass;
    }

    public void setPressure(String p) {
        // The string is parsed as a float and widened, so it carries float precision. Text that is
        // not a number throws NumberFormatException.
        pressure = Float.parseFloat(p);
    }

    public void setPressure(double p) {
        pressure = p;
    }

    public void setFavorite(boolean f) {
        favorite = f;
    }

    public String getUsername() {
        return username;
    }


    public void setName(String v) {
        name = v;
    }

    public void setTimestamp(String v) {
        timestamp = Long.parseLong(v);
    }

    public void setTemperature(double v) { temperature = v; }

    public void setTemperature(String v) {
        temperature = Float.parseFloat(v);
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public void setOffline(boolean v) {
        offline = v;
    }

    public void setMinTemperature(double v) {
        minTemperature = v;
    }

    public void setMaxTemperature(double v) {
        maxTemperature = v;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getPassword() {
        return password;
    }

    public double getOffsetTemperature() {
        return offsetTemperature;
    }

    public double getPressure() {
        return pressure;
    }

    public double getTemperature() {
        return temperature;
    }

    public String formatTemperatureText()
    {
        DecimalFormat df = new DecimalFormat("0.0 °C");

        // Any value below absolute zero is treated as no reading, which covers the -999 sentinel.
        if (getTemperature() < -273.) {
            return "--- °C";
        }
        return df.format(getTemperature());
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean hasPassword() {
        if (password == null) return false;
        return (password.trim().length() != 0);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String formatPressure(boolean empty_if_low) {
        // A pressure of 100 hPa or less counts as no reading, for example the default 0 before any
        // fetch.
        if (getPressure() <= 100.) {
            if (empty_if_low) return "";
            return "--- hPa" ;
        }
        DecimalFormat dfd = new DecimalFormat("#.0 hPa");

        return dfd.format(getPressure());
    }

    public String formatTimestamp() {

        long ts = System.currentTimeMillis();
        long now = ts / 1000;
        long diff = now - timestamp;
        int ageMinutes = Math.round(diff / 60);

        // Gives the reading's time of day in the device's default time zone. The date is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp*1000);

        return sdf.format(calendar.getTime());

    }

    public int getAgeHours() {
        long ts = System.currentTimeMillis();
        long now = ts / 1000;
        long diff = now - timestamp;
        // The division is done on whole numbers before rounding, so it truncates: an age of 7199
        // seconds gives 1 hour.
        int ageHours = Math.round(diff / 3600);
        return ageHours;
    }


}
