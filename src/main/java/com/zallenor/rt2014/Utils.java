/*
 * Static helpers for activities: a theme choice kept in a static field and applied on restart, and
 * fullscreen and system bar setup that differs for tablets and phones. It also detects tablets
 * from the WebView user agent and shows or hides the soft keyboard for the focused view.
 * changeToTheme only records the theme and restarts the activity. The theme takes effect when the
 * new instance calls onActivityCreateSetTheme.
 */
package com.zallenor.rt2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class Utils {
    public final static int THEME_DEFAULT = 0;
    public final static int THEME_WHITE = 1;


    /**
     * Shared by all activities for the life of the process; it starts at THEME_DEFAULT, so each
     * new process begins with the dark theme.
     */
    private static int sTheme;

    /**
     * Set the theme of the Activity, and restart it by creating a new Activity of the same type.
     */
    public static void changeToTheme(Activity activity, int theme) {
        sTheme = theme;
        activity.finish();

        // The restarted instance reads sTheme in onActivityCreateSetTheme, which has to run before
        // its views are inflated for the theme to apply.
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /** Set the theme of the activity, according to the configuration. */
    public static void onActivityCreateSetTheme(Activity activity) {
        switch (sTheme) {
            // default sits above THEME_DEFAULT, so any unknown value also falls through to the
            // dark theme.
            default:
            case THEME_DEFAULT:
                activity.setTheme(R.style.ThemeDark);
                break;
            case THEME_WHITE:
                activity.setTheme(R.style.ThemeBright);
                break;

        }
    }

    @SuppressWarnings("deprecation")
    public static boolean IsTablet(Context context){
        // Builds a new WebView on each call just to read the user agent; a user agent without
        // "Mobile" counts as a tablet.
        WebView wv = new WebView(context);
        String userAgent = wv.getSettings().getUserAgentString();
        return ! userAgent.contains("Mobile");
    }

    public static void showSystemUI(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @SuppressWarnings("deprecation")
    public static void FullScreencall(Window window) {
        View v = window.getDecorView();
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older versions rely on
        // the window flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (IsTablet(window.getContext().getApplicationContext())){
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                v.setSystemUiVisibility(View.GONE);
            }
        } else {
            if (IsTablet(window.getContext().getApplicationContext())){
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // On phones, immersive sticky mode hides the status and navigation bars, and a
                // swipe from the edge shows them only briefly.
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

        }
    }

    public static void showKeyboard(Activity act){
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = act.getCurrentFocus();
        // With no focused view there is nothing to target, so the call does nothing.
        if (v != null) {
            imm.showSoftInput(v, 0);
        }
    }

    public static void hideKeyboard(Activity act){
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = act.getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }
    }

}
