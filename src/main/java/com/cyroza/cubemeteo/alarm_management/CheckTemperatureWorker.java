/*
 * Background worker whose every run writes a SCHEDULER line to the device log through DeviceLogger
 * and reports success.
 */
package com.cyroza.cubemeteo.alarm_management;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyroza.cubemeteo.utils.DeviceLogger;

public class CheckTemperatureWorker extends Worker {

    Context context = null;

    public CheckTemperatureWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Kept so that doWork can pass it to the logger.
        this.context = appContext;
    }

    @Override
    public Result doWork() {
        DeviceLogger.writeLog(context, "SCHEDULER", "onReceive()");
        return Result.success();
    }
}
