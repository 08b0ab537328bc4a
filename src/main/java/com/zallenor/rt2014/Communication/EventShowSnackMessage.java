/*
 * Snackbar request holding the text to show and the SnackBarView it targets; both remain null
 * until set, so a subscriber may receive either missing.
 */
package com.zallenor.rt2014.Communication;

import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

/**
 * Send to Snackbar for show a message eventbus
 */

public class EventShowSnackMessage {
    private String message;
    private SnackBarView view;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SnackBarView getView() {
        return view;
    }

    public void setView(SnackBarView view) {
        this.view = view;
    }
}
