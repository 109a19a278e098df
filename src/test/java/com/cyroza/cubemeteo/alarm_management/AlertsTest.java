/*
 * Exercises the alert path under Robolectric. EditCubeActivity.scheduleTemperatureAlert builds a
 * message from the two bounds, stores them through ThresholdManager and keeps a single pending
 * alarm; firing that alarm records a formatted check time in AppSettings. A snooze broadcast must
 * push back only the next-alert timestamp, cancel the posted notification and show a toast.
 * CheckTemperatureWorker is run synchronously and must leave its line in a per-year log file. Each
 * test relies on setUp loading AppSettings first, because the code under test reads and writes
 * that singleton.
 */
package com.cyroza.cubemeteo.alarm_management;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.cyroza.cubemeteo.EditCubeActivity;
import com.cyroza.cubemeteo.R;
import com.cyroza.cubemeteo.cube.Threshold;
import com.cyroza.cubemeteo.cube.ThresholdManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Settings are reloaded before every test so the threshold store and the alarm receiver
        // work against the application's settings.
        AppSettings.getInstance().load(app);
    }

    @Test
    public void scheduleMessagesAndTheAlarmThatRecordsTheCheckTime() {
        String health = app.getString(R.string.alert_health);
        long before = System.currentTimeMillis();
        // A bound of -999 drops its clause from the message, and with both at -999 only the health
        // text and a full stop remain.
        assertEquals(health + " Seuil mini 5.0°C & maxi 30.0°C.", EditCubeActivity.scheduleTemperatureAlert(app, "DEV1", 5, 30));
        assertEquals(health + " Seuil mini 5.0°C.", EditCubeActivity.scheduleTemperatureAlert(app, "DEV1", 5, -999));
        assertEquals(health + " Seuil maxi 30.0°C.", EditCubeActivity.scheduleTemperatureAlert(app, "DEV1", -999, 30));
        assertEquals(health + ".", EditCubeActivity.scheduleTemperatureAlert(app, "DEV1", -999, -999));
        // The saved thresholds are those of the last call, so both bounds read back as -999.
        Threshold th = new ThresholdManager().getThreshold("DEV1");
        assertEquals(-999, th.getTempMini(), 0);
        assertEquals(-999, th.getTempMaxi(), 0);

        // each call replaces the one pending check, due 5 s later
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Four scheduling calls leave exactly one alarm, which shows each call replaces the
        // pending one rather than adding another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        // The exact call moment is unknown, so the trigger is bounded on both sides: no earlier
        // than 5000 ms after the time taken before the calls, and no later than 5000 ms after now.
        assertTrue(alarm.getTriggerAtMs() >= before + 5000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 5000);

        alarms.fireAlarm(alarm);
        // Firing only queues the broadcast; idling the main looper delivers it so the receiver has
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored time must have a two-digit day and month, a four-digit year and a time with
        // seconds, separated by slashes, a space and colons.
        assertTrue(AppSettings.getInstance().getString("LAST_SCHEDULER_TIME_AS_STRING")
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void snoozePostponesTheNextAlertAndCancelsItsNotification() {
        // The seeded bounds 5 and 30 and battery timestamp 77 let the test show that snoozing
        // changes only the next-alert timestamp.
        new ThresholdManager().saveThreshold("DEV2", 5, 30, 0L, 77L);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel and a notification with id 7 give the receiver something to cancel; the id
        // matches the EXTRA_OPEN_UNIQUE_NOTIFICATION_ID extra below.
        nm.createNotificationChannel(new NotificationChannel("alerts", "alerts", NotificationManager.IMPORTANCE_HIGH));
        nm.notify(7, new Notification.Builder(app, "alerts").setSmallIcon(R.drawable.cube_connected).build());

        long before = System.currentTimeMillis();
        // The extras carry a one-hour delay (3600000 ms), the device to update, the toast text and
        // the notification to cancel.
        app.sendBroadcast(new Intent(app, SnoozeAlertBroadCastReceiver.class)
                .putExtra("EXTRA_DELAY_ALERT_MS", 3600000L)
                .putExtra("EXTRA_OPEN_DEVICE_ID", "DEV2")
                .putExtra("EXTRA_MESSAGE_DELAY", "Alerte reportée")
                .putExtra("EXTRA_OPEN_UNIQUE_NOTIFICATION_ID", 7));
        shadowOf(Looper.getMainLooper()).idle();

        Threshold th = new ThresholdManager().getThreshold("DEV2");
        // The new next-alert time lies between the time taken before the broadcast plus one hour
        // and now plus one hour.
        assertTrue(th.getNextAlertTs() >= before + 3600000L && th.getNextAlertTs() <= System.currentTimeMillis() + 3600000L);
        assertEquals(5, th.getTempMini(), 0);
        assertEquals(30, th.getTempMaxi(), 0);
        assertEquals(77L, th.getNextBatteryAlertTs());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals("Alerte reportée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workerWritesItsLineInTheYearLog() throws Exception {
        // SynchronousExecutor runs the work on the calling thread, so the state read after get()
        // is already final.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(CheckTemperatureWorker.class);
        WorkManager.getInstance(app).enqueue(request).getResult().get();

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState());
        // The log sits under the external storage directory, and the current year in the file name
        // gives one file per year.
        File log = new File(Environment.getExternalStorageDirectory(),
                "le_cube_example/service_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt");
        // contains matches the line anywhere in the file, whatever text precedes its " - "
        // separator.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(" - SCHEDULER - onReceive()"));
    }
}
