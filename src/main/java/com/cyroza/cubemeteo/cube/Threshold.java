/*
 * Holds one device's lower and upper temperature limits and two timestamps, for temperature and
 * battery alerts, that ThresholdManager saves and reloads together.
 */
package com.cyroza.cubemeteo.cube;

public class Threshold {
    String deviceId= "";
    /**
     * Both limits keep -999 and both timestamps keep 0 when the one-argument constructor is used.
     */
    double tempMaxi = -999;
    double tempMini = -999;
    long nextAlertTs = 0;
    long nextBatteryAlertTs = 0;

    public Threshold(String deviceId){
        this.deviceId = deviceId;
    }

    /**
     * Every entry loadThresholds reads and every entry saveThreshold adds is built through this
     * constructor.
     */
    public Threshold(String deviceId,double temp_mini,double temp_maxi,long next_alert_ts,long next_battery_alert_ts){
        this.deviceId = deviceId;
        this.setTempMini(temp_mini);
        this.setTempMaxi(temp_maxi);
        this.setNextAlertTs(next_alert_ts);
        this.setNextBatteryAlertTs(next_battery_alert_ts);
    }
    public String getDeviceId(){
        return this.deviceId;
    }
    public void setTempMaxi(double tempMaxi) {
        this.tempMaxi = tempMaxi;
    }

    public void setNextAlertTs(long nextAlertTs) {
        this.nextAlertTs = nextAlertTs;
    }

    public long getNextAlertTs() {
        return nextAlertTs;
    }

    public void setTempMini(double tempMini) {
        this.tempMini = tempMini;
    }

    public void setNextBatteryAlertTs(long nextBatteryAlertTs) {
        this.nextBatteryAlertTs = nextBatteryAlertTs;
    }

    public long getNextBatteryAlertTs() {
        return nextBatteryAlertTs;
    }

    public double getTempMaxi() {
        return tempMaxi;
    }

    public double getTempMini() {
        return tempMini;
    }
}
