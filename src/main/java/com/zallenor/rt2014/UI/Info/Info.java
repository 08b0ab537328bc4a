/*
 * Info screen: it shows the signed-in user's Firebase UID, a device id from Helpers, the app
 * version and the SDK level. It also refills the hosting activity's shared bottom navigation bar
 * with three tabs. Selecting or reselecting a tab turns its position into an EventChangeFragment
 * with a target id and a sender id. That event is posted on the BusEvent singleton's bus, whose
 * listener performs the screen change. The bus field is set in onCreate and must exist before any
 * tab event arrives; onResume re-runs onCreate, so it is fetched again each time the screen
 * returns.
 */
package com.zallenor.rt2014.UI.Info;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.R;

public class Info extends Fragment {

    private static final String LOG_TAG = "Info";
    BottomNavigationBar bottomNavigationBar;
    TextView tekst;
    TextView stopka;
    TextView ver;
    BusEvent bus;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // SendEventChangeFragment posts through this reference, so it must be set before the tabs
        // can fire.
        bus = BusEvent.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.info, container, false);

        // The bar is looked up in the activity's layout, not in this fragment's view, so it is the
        // same bar that the sibling screens clear and refill.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        tekst = (TextView) rootView.findViewById(R.id.textView1);
        stopka = (TextView) rootView.findViewById(R.id.tv_stopka);
        ver = (TextView) rootView.findViewById(R.id.tv_version);
        // Depends on DataHolder already holding a user; the two ids end up on separate lines of
        // the footer text.
        stopka.setText("FID: " + DataHolder.getInstance().user.getFirebaseUID());
        stopka.append("\nDID: " + Helpers.GetUniqueId(getActivity()));
        // Gives text such as "v1.2" followed by a line "SDK API: 23".
        ver.setText(getAppVersion());
        ver.append("\nSDK API: " + Build.VERSION.SDK_INT);
        // Must run after bottomNavigationBar is assigned above, because it clears and fills that
        // bar.
        setBottomTab();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.action_info));


        return rootView;
    }

    //wyciąganie danych z pliku manifest
    private String getAppVersion() {
        try {
            // Flag 0 asks for no optional package details; only versionName is read.
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            return "v" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is turned into an unchecked exception, so
            // view creation stops instead of showing a blank version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /*################ Bottom tab ###################*/
    private void setBottomTab() {
        // Removes the tabs that the previous screen installed, so the three added below sit at
        // positions 0 to 2.
        bottomNavigationBar.clearAll();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                Log.i(LOG_TAG, "onTabSelected, position: " + position);
                switchMenu(position);
            }

            @Override
            public void onTabUnselected(int position) {
                Log.i(LOG_TAG, "onTabUnSelected, position: " + position);
            }

            @Override
            public void onTabReselected(int position) {
                Log.i(LOG_TAG, "onTabReSelected, position: " + position);
                // Reselecting also navigates, so tapping the tab that is already highlighted still
                // posts its event.
                switchMenu(position);
            }
        });

        // The order of addItem fixes the positions that switchMenu maps: 0 reply, 1 license, 2
        // privacy policy.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .addItem(new BottomNavigationItem(R.drawable.ic_lock_open_white_48dp, getActivity().getString(R.string.nav_bottom_license)))
                .addItem(new BottomNavigationItem(R.drawable.ic_security_white_48dp, getActivity().getString(R.string.nav_bottom_privacy_policy)))
                .initialise();

    }

    private void switchMenu(int position) {
        Log.i(LOG_TAG, "position: " + position);

        // Position 0 sends target "fr_logger" with sender "fr_info"; positions 1 and 2 send the
        // same id as both target and sender, for example "fr_license" twice.
        switch (position) {
            case 0:
                SendEventChangeFragment("fr_logger", "fr_info");
                break;
            case 1:
                SendEventChangeFragment("fr_license", "fr_license");
                break;
            case 2:
                SendEventChangeFragment("fr_priv_polcy", "fr_priv_polcy");
                break;
            // Any other position posts nothing.
            default:
                break;
        }
    }

    /*################  Other ###################*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState");
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        // Re-running onCreate fetches the bus singleton again and calls the superclass onCreate
        // once more with no saved state.
        onCreate(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's reference to the activity-owned bar; the bar itself stays in the
        // activity.
        if (bottomNavigationBar != null) {
            bottomNavigationBar = null;
        }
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

    /*################  Bus Event ###################*/
    private void SendEventChangeFragment(String idFragment, String from) {
        Log.i("mainService", "send busevent to MainActivity: " + idFragment);
        // The event carries both the screen to open and the screen it came from, for the bus
        // listener to act on.
        EventChangeFragment event = new EventChangeFragment();
        event.setIdfragment(idFragment);
        event.setIdFrom(from);
        bus.getBus().post(event);
    }

}
