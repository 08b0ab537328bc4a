/*
 * Holds app-wide runtime state: the list of DataLogger objects, connection and alarm counters, the
 * selected logger index, UI flags and the current User. Android creates this Application and calls
 * onCreate, which publishes the object through the static getInstance. Other code then reads and
 * writes the fields through plain getters and setters. initializeInstance must run before the
 * logger list is used, because RT_array stays null until then.
 */
package com.zallenor.rt2014.Common;

import android.app.Application;

import com.zallenor.rt2014.Model.DataLogger;
import com.zallenor.rt2014.Model.User;

import java.util.ArrayList;
import java.util.List;

public class DataHolder extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static DataHolder instance;
    private List<DataLogger> RT_array;
    private boolean activServer_local = false;
    private int stat_alarm = 0;
    /**
     * Declared volatile so a write made on one thread is seen by reads on other threads.
     */
    private volatile boolean IssocketLogin = false;
    private volatile int timeout_connect = 0;
    /**
     * -1 is both the starting value and the value restored by initializeInstance.
     */
    private int indexArrayLogger = -1;
    private String currentFragment = "";
    private boolean ErrorSettings = false;
    private int timescan = 0;
    private int id_theme = 0;
    private boolean changeTcp = false;
    private boolean backLight=false;
    private String NotifSerial="";
    public User user = new User();

    public static DataHolder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    /**
     * Resets the user, the logger list (to an empty one), the alarm count, login flag, connect
     * timeout, logger index and fragment name. activServer_local, ErrorSettings, timescan,
     * id_theme, changeTcp, backLight and NotifSerial keep their current values.
     */
    public void initializeInstance() {
        user = new User();
        RT_array = new ArrayList<>();
        stat_alarm = 0;
        IssocketLogin = false;
        timeout_connect = 0;
        indexArrayLogger = -1;
        currentFragment = "";
    }

    /**
     * Returns the shared list itself, so callers' changes alter the shared state; it is null
     * before initializeInstance.
     */
    public List<DataLogger> getRT_array() {
        return RT_array;
    }
    /**
     * Lets callers check whether initializeInstance has run before they touch the list.
     */
    public boolean IsRt_arrayNull() {
        return RT_array==null;
    }

    /**
     * Throws NullPointerException if initializeInstance has not run yet.
     */
    public void addRT_array(DataLogger datalogger) {
        RT_array.add(datalogger);
    }

    public boolean ISActiveServerLocal() {
        return activServer_local;
    }
    public void SetActiveServerLocal(boolean activ) {
       this.activServer_local=activ;
    }
    public int getStatAlarm() {
        return stat_alarm;
    }
    public void incrementStatAlarm() {
        stat_alarm++;
    }

    public boolean issocketLogin() {
        return IssocketLogin;
    }

    public void setIssocketLogin(boolean issocketLogin) {
        IssocketLogin = issocketLogin;
    }

    public int getTimeout_connect() {
        return timeout_connect;
    }

    public void setTimeout_connect(int timeout_connect) {
        this.timeout_connect = timeout_connect;
    }
    public void incrementTimeout_connect() {
        this.timeout_connect++;
    }

    public int getIndexArrayLogger() {
        return indexArrayLogger;
    }

    public void setIndexArrayLogger(int indexArrayLogger) {
        this.indexArrayLogger = indexArrayLogger;
    }
    public String getCurrentFragment() {
        return currentFragment;
    }
    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }
    public boolean getErrorSettings() { return ErrorSettings; }
    public void setErrorSettings(boolean errorSettings) { ErrorSettings = errorSettings; }

    public int getTimescan() {
        return timescan;
    }

    public void setTimescan(int timescan) {
        this.timescan = timescan;
    }

    public int getId_theme() {
        return id_theme;
    }

    public void setId_theme(int id_theme) {
        this.id_theme = id_theme;
    }

    public boolean isChangeTcp() {
        return changeTcp;
    }

    public void setChangeTcp(boolean changeTcp) {
        this.changeTcp = changeTcp;
    }

    public boolean isBackLight() {
        return backLight;
    }

    public void setBackLight(boolean backLight) {
        this.backLight = backLight;
    }

    public String getNotifSerial() {
        return NotifSerial;
    }

    public void setNotifSerial(String notifSerial) {
        NotifSerial = notifSerial;
    }
}
