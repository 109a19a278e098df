/*
 * Holds one temperature reading with its timestamp in milliseconds for the trend view; getHour
 * gives that instant's hour of day, 0 to 23, in the default time zone.
 */
package com.cyroza.cubemeteo.cube;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrendSample {
    long timestamp = 0l;
    float temperature = -999;

    public TrendSample(long ts,float temp,float pressure){
        this.timestamp = ts;
        this.temperature = temp;
    }

    public int getHour(){
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getTimestamp());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
    public float getTemperature(){
        return this.temperature;
    }
    public long getTimestamp(){
        return this.timestamp;
    }
}
