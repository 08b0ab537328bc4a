/*
 * Settings screen for display language, light or dark theme and Google sign-in. onCreateView binds
 * the views, then initLabel restores the switch and spinner from the "saved_theme" and "lang"
 * preferences. Listeners are attached only afterwards in setListener, so the restore does not
 * itself trigger a save. A language choice is saved as its spinner position and then applied by
 * setLocale, which updates the app resources. A theme change is saved before Utils.changeToTheme
 * is called.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.UI.Signin.GoogleSignInActivity;
import com.zallenor.rt2014.Utils;

import java.util.Locale;

public class User extends Fragment {

    private static final String LOG_TAG = "UserSettings";
    Spinner spinner_lang;
    SwitchCompat dark_theme;
    Button sign;
    BusEvent bus;
    BottomNavigationBar bottomNavigationBar;

    public static User newInstance() {
        User fragment = new User();
        return fragment;
    }

    public User() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan the window when the soft keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Shared event bus instance, kept in a field.
        bus = BusEvent.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.user_settings, container, false);
        spinner_lang = (Spinner) rootView.findViewById(R.id.spinner_settings_localize);
        dark_theme = (SwitchCompat) rootView.findViewById(R.id.sw_settings_user_theme);
        sign = (Button) rootView.findViewById(R.id.bt_user_sign);
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is handled by a separate activity started from here.
                startActivity(new Intent(rootView.getContext(), GoogleSignInActivity.class));
            }
        });
        // When getFireAuth() is false the button shows the follow text, otherwise the reply text;
        // it is set once per view creation.
        sign.setText(!DataHolder.getInstance().user.getFireAuth() ? getString(R.string.follow) : getString(R.string.reply));
        // initLabel must come before setListener so that restoring the saved state does not run
        // the listeners.
        initLabel();
        setListener();

        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        // Update screen title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.user);

        return rootView;

    }

    private void setBottomTab() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()),
                        getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    private void initLabel() {
        // The switch is on exactly when the saved theme equals THEME_DEFAULT; a missing preference
        // also reads as THEME_DEFAULT, so the switch starts checked.
        if (SharedPrefs.readPreferencesInt(getActivity(), "saved_theme", Utils.THEME_DEFAULT) == Utils.THEME_DEFAULT)
            dark_theme.setChecked(true);
        else
            dark_theme.setChecked(false);

        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.language_array, R.layout.textview_spinner);
        spinner_lang.setAdapter(dataAdapter);
        // The saved value is a position in language_array, 0 when nothing was saved.
        spinner_lang.setSelection(SharedPrefs.readPreferencesInt(getActivity(), "lang", 0));
    }

    private void setListener() {
        spinner_lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved before setLocale, which reads the value back from preferences.
                SharedPrefs.savePreferencesInt(getActivity(), "lang", position);
                setLocale();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dark_theme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked maps to THEME_DEFAULT and unchecked to THEME_WHITE, the same mapping
                // initLabel reads back.
                int _theme = isChecked ? Utils.THEME_DEFAULT : Utils.THEME_WHITE;
                SharedPrefs.savePreferencesInt(getActivity(), "saved_theme", _theme);
                if (isChecked)
                    changeTheme(Utils.THEME_DEFAULT);
                else changeTheme(Utils.THEME_WHITE);
            }
        });
    }

    private void changeTheme(int _theme) {
        Utils.changeToTheme(getActivity(), _theme);
    }

    public void setLocale() {
        // Reads the saved position, with 1 as the default here; the language_array entry at that
        // index is used as the language code for the new Locale.
        int localize = SharedPrefs.readPreferencesInt(getActivity(), "lang", 1);
        TypedArray lang = getResources().obtainTypedArray(R.array.language_array);
        String loc_name = lang.getString(localize);
        // The TypedArray is recycled once the string has been read.
        lang.recycle();
        Locale myLocale = new Locale(loc_name);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Updating the shared Resources makes later string lookups use the new locale;
        // onConfigurationChanged then tells this fragment about the changed configuration.
        res.updateConfiguration(conf, dm);

        onConfigurationChanged(conf);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running onCreate reapplies the pan input mode and fetches the bus instance again on
        // every resume.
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
