/*
 * Keeps the alert timing stored per device through ThresholdManager and records when the alarm
 * broadcast last ran. The static scheduleAlert, called from the snooze receiver, rewrites a
 * device's threshold so that its next alert time is now plus a delay. onCubeInfo is the callback
 * of a CubeInfoFetcher: it stops on a null or offline cube, and otherwise reads that device's
 * threshold values and battery alert time. onReceive logs the broadcast and saves the current
 * local time as a string setting.
 */
package com.cyroza.cubemeteo.alarm_management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeInfoFetcher;
import com.cyroza.cubemeteo.cube.Threshold;
import com.cyroza.cubemeteo.cube.ThresholdManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

// CheckTemperatureReceiver BroadcastReceiver for alert management
public class CheckTemperatureReceiver extends BroadcastReceiver implements CubeInfoFetcher.CubeInfoListener {

    /**
     * Battery alert time copied from the device's threshold each time onCubeInfo handles an online
     * cube.
     */
    double nextBatteryAlertTimestamp = 0;

    // scheduleAlert - postpone the next alert of a device by the given delay
    public static void scheduleAlert(String deviceId, long nextAlertDelay) {
        // A missing device id, for example from an intent without the id extra, leaves every
        // threshold unchanged.
        if (deviceId == null) {
            return;
        }

        // Get threshold
        ThresholdManager tman = new ThresholdManager();
        Threshold th = tman.getThreshold(deviceId);

        // Set up schedule alert
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Wall-clock milliseconds plus the delay, for example 1000 + 500 gives 1500, stored as the
        // next alert time.
        Long nextAlertTimestamp = now.getTime() + nextAlertDelay;
        // The threshold is saved again with its minimum, maximum and battery alert time unchanged,
        // so only the next alert time moves.
        tman.saveThreshold(th.getDeviceId(), th.getTempMini(), th.getTempMaxi(), nextAlertTimestamp, th.getNextBatteryAlertTs());
    }

    @Override
    public void onCubeInfo(Cube cube) {
        if (cube == null) {
            return;
        }
        // Only cubes whose isOffline() is false go on to the threshold lookup.
        if (cube.isOffline()) {
            return;
        }

        ThresholdManager tman = new ThresholdManager();
        Threshold th = tman.getThreshold(cube.deviceId);

        double tempMaxi = th.getTempMaxi();
        double tempMini = th.getTempMini();
        double nextAlertTimestamp = th.getNextAlertTs();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        double nowTimestamp = now.getTime();
        nextBatteryAlertTimestamp = th.getNextBatteryAlertTs();

        Log.i("ALERTE_CUBE","nextBatteryAlertTimestamp "+ nextBatteryAlertTimestamp);
        now = new Timestamp(System.currentTimeMillis());
        nowTimestamp = now.getTime();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ALERTE_CUBE",">>>>>>>>>  onReceive");

        // Month/day/year with a 24-hour clock in the device's default time zone, kept under
        // LAST_SCHEDULER_TIME_AS_STRING.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String strDate = dateFormat.format(Calendar.getInstance().getTime());
        AppSettings.getInstance().setString("LAST_SCHEDULER_TIME_AS_STRING", strDate);

    }
}
