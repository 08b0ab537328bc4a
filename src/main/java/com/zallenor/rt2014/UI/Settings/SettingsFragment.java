/*
 * Shows the settings menu through SettingsAdapter and turns row taps into EventChangeFragment
 * events posted on the shared bus. Each tap also marks that row's index in the changes flags. The
 * host activity's bottom navigation bar is reset to a single reply tab, and selecting or
 * reselecting it calls switchMenu. When show is true, that tab routes to the logger screen. When
 * show is false, it returns to the settings menu, posts the change flags to the service and clears
 * them. onResume sets show to true and onDestroy sets it to false.
 */
package com.zallenor.rt2014.UI.Settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.Communication.EventToService;
import com.zallenor.rt2014.R;

public class SettingsFragment extends Fragment {

    private ListView lv;
    private SettingsAdapter settingsAdapter;
    BusEvent bus;
    BottomNavigationBar bottomNavigationBar;
    private static final String LOG_TAG = "SettingsFragment";
    private boolean show = false;
    /**
     * Nine flags, one per SettingsAdapter row in the same order, marking which settings screens
     * were opened.
     */
    private boolean [] changes = {false,false,false,false,false,false,false,false,false};
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }
    public SettingsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared error flag before the adapter binds rows, which may set it again.
        DataHolder.getInstance().setErrorSettings(false);
        bus = BusEvent.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_listview, container, false);
        settingsAdapter = new SettingsAdapter(getActivity());
        // The bar is part of the activity's layout, so it is looked up through getActivity and
        // must already exist there.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        this.lv = (ListView) view.findViewById(R.id.listView);
        lv.setAdapter(settingsAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                ChangeItemFragment(position);
            }
        });
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.SettingsMenu);
        return view;
    }
    private void setBottomTab() {
        // Removes the previous screen's tabs before the single reply tab is added and initialise()
        // applies it.
        bottomNavigationBar.clearAll();
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                Log.i(LOG_TAG, "onTabSelected, position: " + position);
                switchMenu(position);
            }
            @Override public void onTabUnselected(int position) {
                Log.i(LOG_TAG, "onTabUnSelected, position: " + position);
            }
            @Override public void onTabReselected(int position) {
                Log.i(LOG_TAG, "onTabReSelected, position: " + position);
                switchMenu(position);
            }
        });
        bottomNavigationBar.addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply))).initialise();
    }
    private void switchMenu(int position) {
        Log.i(LOG_TAG, "position: " + position );
        switch (position) {
            case (0):
                // The change flags are sent before they are cleared, so the service event is built
                // from the rows opened since the last clear.
                if(show) {
                    SendEventChangeFragment("fr_logger", "fr_settings_menu");
                } else {
                    SendEventChangeFragment("fr_settings_menu", "");
                    SendSettingsChange();
                    ClearChangesTab();
                }
                break;
        }
    }
    private void ClearChangesTab() {
        for (int i=0; i< changes.length; i++) {
            changes[i]=false;
        }
    }
    /**
     * Positions follow the SettingsAdapter row order; any position outside 0 to 8 is ignored and
     * marks nothing.
     */
    protected void ChangeItemFragment(int position) {
        switch (position) {
            case (0):
                SendEventChangeFragment("fr_settings_phone", "");
                changes[0]=true;
                break;
            case (1):
                SendEventChangeFragment("fr_settings_mail", "");
                changes[1]=true;
                break;
            case (2):
                SendEventChangeFragment("fr_settings_watch", "");
                changes[2]=true;
                break;
            case (3):
                SendEventChangeFragment("fr_settings_tcp", "");
                changes[3]=true;
                break;
            case (4):
                SendEventChangeFragment("fr_settings_daily", "");
                changes[4]=true;
                break;
            case (5):
                SendEventChangeFragment("fr_settings_notif", "");
                changes[5]=true;
                break;
            case (6):
                SendEventChangeFragment("fr_settings_alarm", "");
                changes[6]=true;
                break;
            case (7):
                SendEventChangeFragment("fr_settings_id", "");
                changes[7]=true;
                break;
            case (8):
                SendEventChangeFragment("fr_settings_user", "");
                changes[8]=true;
                break;

        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
        show = true;
        setBottomTab();
        // Runs onCreate again, which clears the DataHolder error flag and fetches the bus each
        // time the fragment resumes.
        onCreate(null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bottomNavigationBar != null) {
            // Drops the reference to the activity's bar; the bar itself is not cleared here.
            bottomNavigationBar = null;
        }
        Log.i(LOG_TAG, "onDestroy");
        show = false;
    }
    @Override
    public void onStop(){
        super.onStop();
        Log.d(LOG_TAG, "onStop");
    }
    @Override
    public void onPause(){
        Log.d(LOG_TAG, "onPause");
        super.onPause();
    }
    /**
     * from names the screen being left, or is empty when none is given.
     */
    private void SendEventChangeFragment(String idFragment, String from) {
        Log.d("mainService", "send busevent to MainActivity: " + idFragment);
        EventChangeFragment event = new EventChangeFragment();
        event.setIdfragment(idFragment);
        event.setIdFrom(from);
        bus.getBus().post(event);
    }
    /**
     * Sends the change flags with the message-change marker set to true.
     */
    private void SendSettingsChange() {
        Log.d("mainService", "send busevent to MainService");
        EventToService eventSettingsChange = new EventToService();
        eventSettingsChange.setChanges(changes);
        eventSettingsChange.setIsMessageChange(true);
        bus.getBus().post(eventSettingsChange);
    }
}
