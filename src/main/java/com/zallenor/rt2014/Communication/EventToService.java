/*
 * Settings message posted to the service. Each setting travels as a value plus a matching
 * IsMessage flag, and the class stores the two independently without linking them.
 */
package com.zallenor.rt2014.Communication;

/**
 * Send to the service to adjust the settings
 */
public class EventToService {
    private boolean Autoscan;
    private boolean IsMessage_Autoscan;
    private boolean IsMessageActiv_viewerActivity;
    /**
     * Eight change flags, all false by default.
     */
    private boolean[] changes = {false, false, false, false, false, false, false, false};
    private boolean IsMessageChange = false;
    /**
     * Defaults to false; the boolean fields without an initializer also start false.
     */
    private boolean activ_viewerActivity = false;

    public boolean[] getChanges() {
        return changes;
    }

    /**
     * Stores the caller's array reference, not a copy, so later writes by either side to that
     * array are seen by both; getChanges likewise hands out the live array.
     */
    public void setChanges(boolean[] changes) {
        this.changes = changes;
    }

    public boolean isMessageChange() {
        return IsMessageChange;
    }

    public void setIsMessageChange(boolean isMessageChange) {
        IsMessageChange = isMessageChange;
    }

    public boolean getActiv_viewerActivity() {
        return activ_viewerActivity;
    }

    public void setActiv_viewerActivity(boolean activ_viewerActivity) {
        this.activ_viewerActivity = activ_viewerActivity;
    }

    public boolean isMessageActiv_viewerActivity() {
        return IsMessageActiv_viewerActivity;
    }

    public void setIsMessageActiv_viewerActivity(boolean isMessageActiv_viewerActivity) {
        IsMessageActiv_viewerActivity = isMessageActiv_viewerActivity;
    }


    public boolean isMessage_Autoscan() {
        return IsMessage_Autoscan;
    }

    public void setMessage_Autoscan(boolean message_Autoscan) {
        IsMessage_Autoscan = message_Autoscan;
    }

    public boolean getAutoscan() {
        return Autoscan;
    }

    public void setAutoscan(boolean autoscan) {
        Autoscan = autoscan;
    }
}
