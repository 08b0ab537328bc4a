/*
 * Settings screen with two spinners for watch timing: a reading interval saved as "time" and a
 * scan interval saved as "time_scan". initLabel fills each spinner from a fixed list and restores
 * the saved position. It then attaches a listener that writes every new selection back to
 * preferences. Both preferences store the list index, not the duration, so the order of the
 * entries defines what each saved number means.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.R;

import java.util.ArrayList;
import java.util.List;

public class Watch extends Fragment {

    private static final String LOG_TAG = "Watch";
    Spinner spinner_time, spinner_scan;
    BusEvent bus;
    BottomNavigationBar bottomNavigationBar;

    public static Watch newInstance() {
        Watch fragment = new Watch();
        return fragment;
    }

    public Watch() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared event bus instance, kept in a field.
        bus = BusEvent.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.odczyty, container, false);
        spinner_time = (Spinner) rootView.findViewById(R.id.spinner_time);
        spinner_scan = (Spinner) rootView.findViewById(R.id.spinner_scan);
        initLabel();

        // The bottom bar belongs to the hosting activity, so it is looked up there rather than in
        // rootView.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        // Update screen title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsWatch);

        return rootView;

    }

    private void setBottomTab() {
        // clearAll removes items left by the previous screen before the single reply item is added
        // and initialised.
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()),
                        getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    private void initLabel() {
        List<String> list = new ArrayList<String>();
        // Positions 0 to 3 map to 1, 5, 10 and 30 minutes, so picking "10min" saves 2.
        list.add("1min");
        list.add("5min");
        list.add("10min");
        list.add("30min");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.textview_spinner, list);
        spinner_time.setAdapter(dataAdapter);
        // A missing preference restores position 0, the one-minute entry.
        spinner_time.setSelection(SharedPrefs.readPreferencesInt(getActivity(), "time", 0));
        spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPrefs.savePreferencesInt(getActivity(), "time", position);
            }

            // Nothing being selected leaves the saved position unchanged.
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<String> list_scan = new ArrayList<String>();
        // Position 0 is "off"; positions 1 to 3 are 2, 4 and 8 seconds, so choosing "4s" saves 2.
        list_scan.add("off");
        list_scan.add("2s");
        list_scan.add("4s");
        list_scan.add("8s");
        ArrayAdapter<String> dataScanAdapter = new ArrayAdapter<String>(getActivity(), R.layout.textview_spinner, list_scan);
        spinner_scan.setAdapter(dataScanAdapter);
        // Default 0 restores "off" when nothing was saved.
        spinner_scan.setSelection(SharedPrefs.readPreferencesInt(getActivity(), "time_scan", 0));
        spinner_scan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is stored; no other setting changes here.
                SharedPrefs.savePreferencesInt(getActivity(), "time_scan", position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running onCreate fetches the bus instance again on each resume.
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
        super.onPause();
    }
}
