/*
 * Shows four checkboxes (notif_on, notif_buzzer, notif_led, notif_sound) and keeps them as bits of
 * one integer preference named "notif". onCreateView sets up the bottom bar and title, then
 * initLabel unpacks the stored integer into the boxes. No change listeners are attached, so the
 * value is written only in onPause, through CheckBoxToInt.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.R;

public class Notifications extends Fragment {
    CheckBox notif_on,
            notif_buzzer, notif_led, notif_sound;

    private static final String LOG_TAG = "Notifications";

    BottomNavigationBar bottomNavigationBar;

    public static Notifications newInstance() {
        Notifications fragment = new Notifications();
        return fragment;
    }

    public Notifications() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_settings, null);
        notif_on = (CheckBox) rootView.findViewById(R.id.notif_on);
        notif_buzzer = (CheckBox) rootView.findViewById(R.id.notif_buzzer);
        notif_led = (CheckBox) rootView.findViewById(R.id.notif_led);
        notif_sound = (CheckBox) rootView.findViewById(R.id.notif_sound);

        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        initLabel();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsNotif);
        return rootView;
    }

    private void setBottomTab() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    private void initLabel() {
        // Bit 0 drives notif_on, bit 1 notif_buzzer, bit 2 notif_led and bit 3 notif_sound. With
        // nothing stored, the default 0 leaves all four unchecked.
        int sharedpref = SharedPrefs.readPreferencesInt(getActivity(), "notif", 0);
        if (checkState(sharedpref, 0)) notif_on.setChecked(true);
        if (checkState(sharedpref, 1)) notif_buzzer.setChecked(true);
        if (checkState(sharedpref, 2)) notif_led.setChecked(true);
        if (checkState(sharedpref, 3)) notif_sound.setChecked(true);
    }

    /**
     * Tests bit pos of src by shifting it to the lowest place and masking. For src 5 (binary 101),
     * pos 2 gives 5>>2=1, so the bit is set, while pos 1 gives 2&1=0, so it is clear.
     */
    private boolean checkState(int src, int pos) {
        boolean res = false;
        final int mask = 1;
        if (((src >> pos) & mask) == 1) res = true;

        return res;
    }

    /**
     * The inverse of initLabel: adds 1, 2, 4 and 8 for the checked boxes in order. With notif_on
     * and notif_led checked, it stores 1+4=5.
     */
    private int CheckBoxToInt(CheckBox one, CheckBox two, CheckBox three, CheckBox four) {
        int res = 0;
        if (one.isChecked()) res = 1;
        if (two.isChecked()) res = res + 2;
        if (three.isChecked()) res = res + 4;
        if (four.isChecked()) res = res + 8;

        return res;
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        // Re-runs onCreate with no saved state, which here only calls the superclass.
        onCreate(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "onStop");
    }

    @Override
    public void onPause() {
        Log.i(LOG_TAG, "onPause");
        // The only place the boxes are stored, so their state is kept each time the fragment
        // pauses, before super.onPause.
        savePref();
        super.onPause();
    }

    private void savePref() {
        SharedPrefs.savePreferencesInt(getActivity(), "notif", CheckBoxToInt(notif_on, notif_buzzer, notif_led, notif_sound));
    }
}
