/*
 * Appends timestamped lines to a per-year text file in a "le_cube_example" folder at the root of
 * external storage, and mirrors each line to logcat. writeLog builds the date text and makes sure
 * the folder exists. When the year's file is first created, it writes a header using getDeviceInfo
 * and getSoftwareVersion, then appends the caller's title and message. IOExceptions while writing
 * print a stack trace, and any other exception is swallowed silently.
 */
package com.cyroza.cubemeteo.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceLogger {
    /**
     * Always returns the fixed text "58".
     */
    public static String getSoftwareVersion() {
        return "" + 58;
    }

    public static String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String os = ", Android " + Build.VERSION.RELEASE;
        // startsWith is case-sensitive. When the model already begins with the manufacturer text,
        // only the model is used, so the name isn't doubled; otherwise the manufacturer is
        // capitalized and placed in front.
        if (model.startsWith(manufacturer)) {
            return capitalize(model) + os;
        } else {
            return capitalize(manufacturer) + " " + model + os;
        }
    }

    /**
     * Upper-cases only the first character: "abc" becomes "Abc", null or "" becomes "", and text
     * already starting in upper case is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void writeLog(Context activity, String title, String message){
        String sDate;
        String filePath;

        try {
            Calendar cal = Calendar.getInstance();
            Date date = new Date();
            cal.setTime(date);

            // Only the year goes into the file name, so each calendar year starts a new
            // service_<year>.txt and gets its own header.
            int year = cal.get(Calendar.YEAR);
            String format = "dd-MMM-yyyy HH:mm:ss";
            // SimpleDateFormat uses the device's default locale, so the month abbreviation follows
            // the device language.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sDate = sdf.format(date);

            String fileName = new String("service_" + year + ".txt");

            File mDataExternalStorageDir  = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + File.separator + "le_cube_example");

            // mkdir creates only the final folder. If it fails, the IOException from createNewFile
            // or FileWriter below is caught and printed.
            if (!mDataExternalStorageDir.isDirectory())
                mDataExternalStorageDir.mkdir();

            filePath = mDataExternalStorageDir + File.separator + fileName;

            File logFile = new File(filePath);

            // This is to print device Log when text file is created
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                    // The FileWriter opens in append mode (true), so the header is added after
                    // anything already in the file.
                    BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                    buf.append(sDate + " - " + "device" + " - " + getDeviceInfo());
                    buf.newLine();
                    buf.append(sDate + " - " + "software version " + getSoftwareVersion());
                    buf.newLine();
                    buf.close();
                    Log.v("->", sDate + " - " + "device" + " - " + getDeviceInfo());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs even when writing the header failed, so the entry is still attempted.
            try {
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(sDate + " - " + title + " - " + message);
                buf.newLine();
                buf.close();
                Log.i("->", sDate + " - " + title + " - " + message);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {

        }
    }

}
