/*
 * Holds a single alarm name, which starts as an empty string rather than null.
 */
package com.zallenor.rt2014.Model;

public class DataLogger_alarm
{
    private String alarm = ""; // nazwa alarmu

    public DataLogger_alarm(){
    }

    public String GetAlarm()
    {
        return alarm;
    }

    public void SetAlarm(String value)
    {
        this.alarm = value;
    }

}
