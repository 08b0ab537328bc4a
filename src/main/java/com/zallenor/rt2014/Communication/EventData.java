/*
 * Payload the service posts so the main fragment can refresh: a logger index, a logger count and a
 * refresh flag. Index starts at 0, cnt_logger at 0 and refresh at false until set.
 */
package com.zallenor.rt2014.Communication;

/**
  * Send from service to Main fragment to auto update data
 */

public class EventData {
    private int index = 0;
    private int cnt_logger;
    private boolean refresh = false;


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCnt_logger() {
        return cnt_logger;
    }

    public void setCnt_logger(int cnt_logger) {
        this.cnt_logger = cnt_logger;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
