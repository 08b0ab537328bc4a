/*
 * Holds what one navigation drawer entry shows for a logger: name, serial, signal text, battery
 * level, icon and alarm name. The four-argument constructor leaves battery at zero and alarm
 * empty, and the no-argument one also leaves name, serial, signal and icon null.
 */
package com.zallenor.rt2014.Model;

import android.graphics.Bitmap;

public class NavDrawerItem {

    private String name; // nazwa tyt logera eg. RT-03
    private String serial; // RT_12345
    private String signal; // sygnał
    private Bitmap icon; // obrazek
    private String alarm = ""; // nazwa alarmu
    private int bat; // stan baterii

    public NavDrawerItem(){
    }

    /**
     * Argument order differs from field order: battery comes before icon, and alarm comes last.
     */
    public NavDrawerItem(String name, String serial, String signal, int bat, Bitmap icon, String alarm){
        this.name = name;
        this.serial = serial;
        this.signal = signal;
        this.bat = bat;
        this.icon = icon;
        this.alarm = alarm;
    }

    public NavDrawerItem(String name, String serial, String signal, Bitmap icon){
        this.name = name;
        this.serial = serial;
        this.signal = signal;
        this.icon = icon;
    }

    public String getSerial(){
        return this.serial;
    }

    public String getSignal(){
        return this.signal;
    }

    public Bitmap getIcon(){
        return this.icon;
    }

    public String getAlarm(){return  this.alarm; }


    public void setSerial(String serial){
        this.serial = serial;
    }

    public void setSignal(String signal){
        this.signal = signal;
    }

    public void setIcon(Bitmap icon){
        this.icon = icon;
    }

    public void setAlarm(String value) { this.alarm = value; }

    public int getBat(){return this.bat; }

    public void setBat(int bat) {this.bat = bat;}

    public String getName() {return this.name; }

    public void setName(String name){this.name = name;}
}
