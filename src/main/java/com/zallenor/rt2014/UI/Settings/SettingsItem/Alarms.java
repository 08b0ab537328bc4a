/*
 * Shows two checkboxes, sms_alarm and mail_alarm, and keeps their state as one integer in the
 * shared preference "alarm". onCreateView reads that integer and ticks each box whose position is
 * set. It also replaces the activity's bottom bar with a single reply item and sets the toolbar
 * title. Each checkbox change, and each pause, rebuilds the whole integer from both boxes, so the
 * stored value follows the current pair.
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
import android.widget.CompoundButton;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.R;

public class Alarms extends Fragment {
    CheckBox sms_alarm, mail_alarm;

    private static final String LOG_TAG = "SettingsAlarm";

    BottomNavigationBar bottomNavigationBar;

    public static Alarms newInstance() {
        Alarms fragment = new Alarms();
        return fragment;
    }

    public Alarms() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alarmy, container, false);
        sms_alarm = (CheckBox) rootView.findViewById(R.id.sms_alarm);
        mail_alarm = (CheckBox) rootView.findViewById(R.id.mail_alarm);
        // Defaults to 0 when nothing is stored, which leaves both boxes unchecked. Positions 0 and
        // 1 are tested here, in the same order as the values 1 and 2 that CheckBoxToInt writes.
        int sharedpref = SharedPrefs.readPreferencesInt(getActivity(), "alarm", 0);
        if (Helpers.checkState(sharedpref, 0)) sms_alarm.setChecked(true);
        if (Helpers.checkState(sharedpref, 1)) mail_alarm.setChecked(true);
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsAlarms);

        // The listeners are attached only after the stored state is applied, so restoring the
        // boxes above does not trigger a save.
        sms_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePref();
            }
        });
        mail_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePref();
            }
        });
        return rootView;
    }

    /**
     * The bottom bar belongs to the host activity, so each settings screen clears its items and
     * rebuilds it with one reply entry when its view is created.
     */
    private void setBottomTab() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    /**
     * Packs the two boxes: the first adds 1 and the second adds 2. Both checked gives 3, only the
     * second gives 2, and none gives 0.
     */
    private int CheckBoxToInt(CheckBox one, CheckBox two) {
        int res = 0;
        if (one.isChecked()) res = 1;
        if (two.isChecked()) res = res + 2;
        return res;
    }

    private void SavePref() {
        SharedPrefs.savePreferencesInt(getActivity(), "alarm", (CheckBoxToInt(sms_alarm, mail_alarm)));
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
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
        // Saved before super.onPause, so the stored value matches the boxes when the screen is
        // left.
        SavePref();
        super.onPause();
    }
}
