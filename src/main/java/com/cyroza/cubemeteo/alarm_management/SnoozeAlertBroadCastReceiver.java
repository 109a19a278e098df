/*
 * Handles the snooze action of an alert notification. It pushes the device's next alert back by
 * the delay the intent carries, cancels the notification whose id the intent holds, and shows the
 * intent's message as a long toast.
 */
package com.cyroza.cubemeteo.alarm_management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

public class SnoozeAlertBroadCastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    // The literal is used only when the intent has no delay extra. A null device id makes
    // scheduleAlert return without saving.
    long delayAlert = intent.getLongExtra("EXTRA_DELAY_ALERT_MS", 21600000);
    String deviceId = intent.getStringExtra("EXTRA_OPEN_DEVICE_ID");
    String alertMsg = intent.getStringExtra("EXTRA_MESSAGE_DELAY");
    CheckTemperatureReceiver.scheduleAlert(deviceId, delayAlert);

    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
    // With no id extra this is 0, and notification 0 is cancelled.
    int notificationIdtoCancel = intent.getIntExtra("EXTRA_OPEN_UNIQUE_NOTIFICATION_ID", 0);

    notificationManagerCompat.cancel(notificationIdtoCancel);

    Toast.makeText(context, alertMsg , Toast.LENGTH_LONG).show();

  }
}
