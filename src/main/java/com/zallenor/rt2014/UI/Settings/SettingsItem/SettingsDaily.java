/*
 * Shows four daily-option checkboxes, restores them from the integer preference "daily" when the
 * view is built, and writes them back as one bitmask when the fragment pauses. onCreateView binds
 * the checkbox fields before initLabel reads into them, and onPause reads the same fields, so
 * saving depends on the view having been created first. The activity's bottom navigation bar is
 * emptied and given a single reply item, and the action bar title is set for this screen.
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

public class SettingsDaily extends Fragment {
    private static final String LOG_TAG = SettingsDaily.class.getSimpleName() ;
    CheckBox daily_an_alarm;
    CheckBox daily_login_device;
    CheckBox daily_start_app;
    CheckBox daily_warning_phone;

    BottomNavigationBar bottomNavigationBar;



    public SettingsDaily() {

    }

    public static SettingsDaily newInstance() {
        SettingsDaily fragment = new SettingsDaily();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ustaw_daily, container, false);
        daily_an_alarm = (CheckBox) rootView.findViewById(R.id.an_alarm);
        daily_login_device = (CheckBox) rootView.findViewById(R.id.login_device);
        daily_start_app = (CheckBox) rootView.findViewById(R.id.start_app);
        daily_warning_phone = (CheckBox) rootView.findViewById(R.id.warning_phone);

        // The footer bar belongs to the activity layout, not to this fragment's view, so it is
        // looked up through getActivity(); its items are cleared and replaced each time this view
        // is created.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        initLabel();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsDaily);

        return rootView;
    }

    private void setBottomTab() {
            bottomNavigationBar.clearAll();
            bottomNavigationBar.addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                    .initialise();
    }

    private void initLabel() {
        // The default of 0 sets no box, and initLabel only ever checks boxes, so when nothing is
        // stored every box stays as inflated; bit indexes 0 to 3 follow the same order as the
        // weights 1, 2, 4 and 8 written by CheckBoxToInt.
        int sharedpref = SharedPrefs.readPreferencesInt(getActivity(), "daily", 0);
        if (Helpers.checkState(sharedpref, 0))
            daily_an_alarm.setChecked(true);
        if (Helpers.checkState(sharedpref, 1))
            daily_login_device.setChecked(true);
        if (Helpers.checkState(sharedpref, 2))
            daily_start_app.setChecked(true);
        if (Helpers.checkState(sharedpref, 3))
            daily_warning_phone.setChecked(true);
     }

    /**
     * Packs the four boxes into bits with weights 1, 2, 4 and 8; for example, only the first and
     * third checked gives 1 + 4 = 5. Assigning 1 for the first box is the same as adding it,
     * because res starts at 0.
     */
    private int CheckBoxToInt(CheckBox one, CheckBox two, CheckBox three, CheckBox four) {
        int res=0;
        if (one.isChecked()) res=1;
        if (two.isChecked()) res+=2;
        if (three.isChecked()) res+=4;
        if (four.isChecked()) res+=8;

        return res;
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
        // zapis stanu ekranu
        SharedPrefs.savePreferencesInt(getActivity(), "daily", CheckBoxToInt(daily_an_alarm, daily_login_device, daily_start_app, daily_warning_phone));
        super.onPause();
    }
}
