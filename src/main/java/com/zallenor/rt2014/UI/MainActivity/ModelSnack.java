/*
 * Plain holder that pairs a snack message text with its SnackBarView kind, set and read only
 * through getters and setters.
 */
package com.zallenor.rt2014.UI.MainActivity;

public class ModelSnack {
    private String mess;
    private SnackBarView view;

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public SnackBarView getView() {
        return view;
    }

    public void setView(SnackBarView view) {
        this.view = view;
    }
}
