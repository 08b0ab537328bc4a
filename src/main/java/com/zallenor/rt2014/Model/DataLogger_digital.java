/*
 * Plain holder for one digital input's settings and state: a raw value, an alarm flag, labels for
 * the active and inactive states, a mode number and a current status. No field has an initializer,
 * so the labels are null and the numbers zero or false until set.
 */
package com.zallenor.rt2014.Model;

public class DataLogger_digital
{
    private int wartDI ;    // starus DI
    private boolean alarmDI;  // ustawiony alarm
    private String name_activ;      // na co zamieniamy jedynke
    /**
     * Label for the inactive state, the counterpart of name_activ.
     */
    private String name_no_activ;
    private int tryb_no_nc;
    private int  status;  // bieżący status

    public String GetName_activ()
    {
        return name_activ;
    }

    public void SetName_activ(String value)
    {
        this.name_activ = value;
    }

    public String GetName_no_activ(){
        return name_no_activ;
    }

    public void SetName_no_activ(String name_no_activ) {
        this.name_no_activ = name_no_activ;
    }

    public int GetWartDI()
    {
        return wartDI;
    }

    public void SetWartDI(int value)
    {
        this.wartDI = value;
    }

    public int GetStatus()
    {
        return status;
    }

    public void SetStatus(int value)
    {
        this.status = value;
    }

    public int GetTryb_no_nc()
    {
        return tryb_no_nc;
    }

    public void SetTryb_no_nc(int value)
    {
        this.tryb_no_nc = value;
    }

    public boolean GetAlarmDI()
    {
        return alarmDI;
    }

    public void SetAlarmDI(boolean value)
    {
        this.alarmDI = value;
    }




}
