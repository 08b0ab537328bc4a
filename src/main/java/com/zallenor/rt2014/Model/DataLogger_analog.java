/*
 * Stores two byte values described as warning and alarm positions; both stay zero until their
 * setters are called.
 */
package com.zallenor.rt2014.Model;

public class DataLogger_analog
{
    private byte warning; // pozycja warning w tablicy
    private byte alarm; // pozycja alarm w tablicy

    public DataLogger_analog(){
    }

    public byte GetWarning()
    {
        return warning;
    }

    public void SetWarning(byte value)
    {
        this.warning = value;
    }

    public byte GetAlarm()
    {
        return alarm;
    }

    public void SetAlarm(byte value)
    {
        this.alarm = value;
    }

}
