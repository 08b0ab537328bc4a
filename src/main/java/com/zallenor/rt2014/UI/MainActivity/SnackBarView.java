package com.zallenor.rt2014.UI.MainActivity;

/**
 * Kinds of snack message; SettingsAdapter posts warning.
 */
public enum SnackBarView {
    info,warning,confirm

}
