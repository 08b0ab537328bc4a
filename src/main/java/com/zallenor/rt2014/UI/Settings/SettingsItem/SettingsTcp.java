/*
 * Edits the TCP connection settings: a local port, a gateway host and port, a pair of switches
 * choosing the local server or the gateway, a pair choosing the own host or serw_zallenor, and a
 * GCM checkbox. initLabel fills the controls from SharedPrefs before setListener attaches any
 * listener, so loading values never triggers a save. After that, each switch or checkbox change
 * writes all three integer preferences through savePref, while text fields are saved one key at a
 * time as soon as their text passes validation. Every save also sets the TCP-changed flag on
 * DataHolder, and the server choice slides the matching panel in or out.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

import java.util.regex.Pattern;

public class SettingsTcp extends Fragment implements  View.OnTouchListener,TextView.OnEditorActionListener {
    private static final String LOG_TAG = SettingsTcp.class.getSimpleName() ;
    EditText port_local;
    EditText port_gate1;
    EditText IP_hostname1;
    SwitchCompat Ip1_on;
    SwitchCompat serw_zallenor;
    SwitchCompat server_local;
    SwitchCompat server_gate;
    CheckBox serw_zallenor_GCM;
    LinearLayout animSerwLocal;
    ScrollView animSerwRemote;

    /**
     * Computed in onCreate as the horizontal margin in pixels divided by screen density and
     * truncated, i.e. the margin in dp: a 16dp margin at density 2 gives 32 / 2 = 16, so the
     * panels slide to x = 26. Because onResume calls onCreate again, it is recomputed on every
     * resume.
     */
    float posX ;

    BottomNavigationBar bottomNavigationBar;

    TextInputLayout label_port1,label_port_device, label_hostname;

    /**
     * Matches a whole port number from 1 to 65535 with no leading zero, one alternative per range:
     * 1-9999, 10000-59999, 60000-64999, 65000-65499, 65500-65529 and 65530-65535; so 65536, 0 and
     * 080 are rejected, and so is an empty string.
     */
    final String regex_port="(6553[0-5]|655[0-2]\\d|65[0-4]\\d{2}|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3})";

    public SettingsTcp() {


    }

    public static SettingsTcp newInstance() {
        SettingsTcp fragment = new SettingsTcp();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // to get screen density to set animation from left
        posX = (int) (getResources().getDimension(R.dimen.activity_horizontal_margin) / getResources().getDisplayMetrics().density);
        // Pans the window instead of resizing it when the soft keyboard opens, so the field being
        // edited is moved into view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_settings_layout_tcp, container, false);

        animSerwLocal= (LinearLayout) rootView.findViewById(R.id.linear_localSerw);
        animSerwRemote  = (ScrollView) rootView.findViewById(R.id.scroll_serw_remote);

        port_local = (EditText) rootView.findViewById(R.id.port);
        label_port_device = (TextInputLayout) rootView.findViewById(R.id.label_port_device);

        port_gate1 = (EditText) rootView.findViewById(R.id.et_port1);
        label_port1 = (TextInputLayout) rootView.findViewById(R.id.label_port1);

        Ip1_on = (SwitchCompat) rootView.findViewById(R.id.checkBox_IP1);

        IP_hostname1 = (EditText) rootView.findViewById(R.id.et_hostname1);
        label_hostname =(TextInputLayout) rootView.findViewById(R.id.label_host);

        serw_zallenor = (SwitchCompat) rootView.findViewById(R.id.checkBox_serw_zallenor);
        serw_zallenor_GCM = (CheckBox) rootView.findViewById(R.id.checkBox_serw_zallenor_gcm);

        server_local = (SwitchCompat)  rootView.findViewById(R.id.toggleButton_localServer);
        server_gate = (SwitchCompat)  rootView.findViewById(R.id.toggleButton_gateServer);
        // The footer bar lives in the activity layout, so it is found through getActivity() and
        // rebuilt with a single reply item each time this view is created.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        // Swapping these two calls would make every setChecked in initLabel fire a listener and
        // call savePref mid-load, saving a half-restored state.
        initLabel();
        setListener();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsTcp);

        return rootView;
    }

    private void setBottomTab() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar.addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    private void initLabel() {
        // choose_server uses bit 0 for the local server and bit 1 for the gateway. Ip_checked uses
        // bit 0 for the own-host switch and bit 1 for serw_zallenor. These match the weights written
        // in savePref.
        int sharedpref = SharedPrefs.readPreferencesInt(getActivity(), "choose_server", 0);
        int Ip_checked = SharedPrefs.readPreferencesInt(getActivity(), "Ip_checked", 0);

        port_local.setText(SharedPrefs.readPreferences(getActivity(), "port", ""));
        port_gate1.setText(SharedPrefs.readPreferences(getActivity(), "port_gate1", ""));
        IP_hostname1.setText(SharedPrefs.readPreferences(getActivity(), "IP_hostname1", ""));
        // Defaults to 1, so the GCM box starts checked when nothing has been stored yet; any
        // non-zero value counts as checked.
        int gcm =SharedPrefs.readPreferencesInt(getActivity(),"checked_gcm",1);
        // set First view Animation
        if (Helpers.checkState(sharedpref, 0)) {
            animSerwLocal.setVisibility(View.VISIBLE);
            server_local.setChecked(true);
        }else
            animSerwLocal.setVisibility(View.GONE);

        if (Helpers.checkState(sharedpref, 1)) {
            animSerwRemote.setVisibility(View.VISIBLE);
            server_gate.setChecked(true);
        }else
             animSerwRemote.setVisibility(View.GONE);

        if (Helpers.checkState(Ip_checked, 0)) {
            Ip1_on.setChecked(true);
            IP_hostname1.setEnabled(true);
            port_gate1.setEnabled(true);
        }else {
            IP_hostname1.setEnabled(false);
            port_gate1.setEnabled(false);
            Ip1_on.setChecked(false);
        }
        if (Helpers.checkState(Ip_checked, 1))
            serw_zallenor.setChecked(true);
        else serw_zallenor.setChecked(false);

        if (!(gcm==0))  serw_zallenor_GCM.setChecked(true);
        else serw_zallenor_GCM.setChecked(false);

        // Without a Firebase UID the gateway option is forced off and disabled. These changes
        // happen before the listeners exist, so the stored bits are not rewritten until the next
        // savePref.
        if (DataHolder.getInstance().user.getFirebaseUID().isEmpty())
        {
            animSerwRemote.setVisibility(View.GONE);
            serw_zallenor.setChecked(false);
            server_gate.setChecked(false);
            server_gate.setEnabled(false);

        }

    }

    private void setListener() {
        port_local.setOnTouchListener(this);
        port_gate1.setOnTouchListener(this);
        IP_hostname1.setOnTouchListener(this);
        port_local.setOnEditorActionListener(this);
        port_gate1.setOnEditorActionListener(this);
        IP_hostname1.setOnEditorActionListener(this);


        // Ip1_on and serw_zallenor are kept exclusive: checking one unchecks the other, and that
        // change fires the other listener, which saves as well.
        Ip1_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    serw_zallenor.setChecked(false);
                    IP_hostname1.setEnabled(true);
                    port_gate1.setEnabled(true);
                } else {
                    IP_hostname1.setEnabled(false);
                    port_gate1.setEnabled(false);
                }
                savePref();
            }
        });
        serw_zallenor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Ip1_on.setChecked(false);
                    IP_hostname1.setEnabled(false);
                    port_gate1.setEnabled(false);
                }
                savePref();
            }
        });

        // animated layout
        server_local.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked)
                {
                    // Unchecking server_gate here fires its listener with false, which hides the
                    // remote panel and saves; the SetServerRemoteVisible(false) call below then
                    // repeats that hide.
                    server_gate.setChecked(false);
                    Log.d(LOG_TAG,"pos rem: "+animSerwRemote.getX()+"posLoc: "+animSerwLocal.getX());
                    SetServerLocalVisible(true);
                    SetServerRemoteVisible(false);

                }
                else SetServerLocalVisible(false);

                savePref();
            }
        });
        server_gate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Same chain in the other direction: server_local's listener hides the local
                    // panel and saves before this listener does.
                    server_local.setChecked(false);
                    SetServerLocalVisible(false);
                    SetServerRemoteVisible(true);
                }
                else
                    SetServerRemoteVisible(false);

                savePref();
            }
        });
        serw_zallenor_GCM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePref();
            }
        });
        TextWatcher generalTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {   }

            @Override
            public void afterTextChanged(Editable editable) {
                // One watcher serves all three fields; the source is found by comparing the
                // editable's identity with each field's getEditableText(). Invalid text only shows
                // the error, so the last valid value stays stored; clearing a port field, for
                // instance, fails the regex and keeps the old port.
                if (editable == IP_hostname1.getEditableText())
                    if (!isHostInvalid(editable))
                    {
                        label_hostname.setErrorEnabled(false);
                        label_hostname.setError(null);
                        SharedPrefs.savePreferences(getActivity(),"IP_hostname1",IP_hostname1.getText().toString());
                        DataHolder.getInstance().setChangeTcp(true);
                    }else {
                        label_hostname.setErrorEnabled(true);
                        label_hostname.setError(getActivity().getString(R.string.error));
                    }
                if (editable == port_gate1.getEditableText())
                    if (isPortValid(editable))
                    {
                        label_port1.setErrorEnabled(false);
                        label_port1.setError(null);
                        SharedPrefs.savePreferences(getActivity(), "port_gate1", port_gate1.getText().toString());
                        DataHolder.getInstance().setChangeTcp(true);
                    }else{
                        label_port1.setErrorEnabled(true);
                        label_port1.setError(getActivity().getString(R.string.error));
                    }

                if (editable == port_local.getEditableText())
                    if (isPortValid(editable))
                    {
                        label_port_device.setErrorEnabled(false);
                        label_port_device.setError(null);
                        SharedPrefs.savePreferences(getActivity(), "port", port_local.getText().toString());
                        DataHolder.getInstance().setChangeTcp(true);
                    }else{
                        label_port_device.setErrorEnabled(true);
                        label_port_device.setError(getActivity().getString(R.string.error));
                    }
            }
        };
        port_gate1.addTextChangedListener(generalTextWatcher);
        port_local.addTextChangedListener(generalTextWatcher);
        IP_hostname1.addTextChangedListener(generalTextWatcher);

    }
    boolean isIpInvalid(CharSequence ip) {
        return !Patterns.IP_ADDRESS.matcher(ip).matches();}
    /**
     * Pattern.matches requires the whole input to match regex_port, so trailing spaces or letters
     * fail.
     */
    boolean isPortValid(CharSequence  port) {
        return Pattern.matches(regex_port,port);
    }
    boolean isHostInvalid(CharSequence host) {
        return !Patterns.DOMAIN_NAME.matcher(host).matches();
    }

    /**
     * Hiding shifts the panel 1000 px left relative to its current offset and sets it GONE;
     * showing makes it visible and animates the absolute x to posX + 10, which cancels whatever
     * translation earlier hides piled up.
     */
    private void SetServerLocalVisible(boolean state)
    {
        if (!state) {
            animSerwLocal.animate().translationXBy(-1000).start();
            animSerwLocal.setVisibility(View.GONE);
        }else {
            animSerwLocal.setVisibility(View.VISIBLE);
            animSerwLocal.animate().x(posX + 10).start();
        }
    }
    /**
     * Same slide logic as SetServerLocalVisible, applied to the remote-server scroll panel.
     */
    private void SetServerRemoteVisible(boolean state)
    {
        if (!state) {
            animSerwRemote.animate().translationXBy(-1000).start();
            animSerwRemote.setVisibility(View.GONE);
        }else {
            animSerwRemote.setVisibility(View.VISIBLE);
            animSerwRemote.animate().x(posX + 10).start();
        }
    }

    /**
     * Weights are 1 for the first switch and 2 for the second; savePref passes Ip1_on then
     * serw_zallenor, so serw_zallenor alone stores 2 and Ip1_on alone stores 1.
     */
    private int CheckBoxToInt(SwitchCompat one,SwitchCompat two) {
        int res=0;
        if (one.isChecked()) res+=1;
        if (two.isChecked()) res+=2;

        return res;
    }
    /**
     * Stores 1 for checked and 0 otherwise, matching initLabel's non-zero test on checked_gcm.
     */
    private int CheckBoxToInt(CheckBox one) {
        int res=0;
        if (one.isChecked()) res+=1;
        return res;
    }
    /**
     * Same weights as the two-switch CheckBoxToInt; savePref passes server_local then server_gate,
     * so choosing the gateway stores 2.
     */
    private int CheckToggleButtonToInt(SwitchCompat one,SwitchCompat two) {
        int res=0;
        if (one.isChecked()) res+=1;
        if (two.isChecked()) res+=2;
        return res;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.showSystemUI(getActivity().getWindow());
        Utils.showKeyboard(getActivity());
        // Returning false lets the EditText still handle the touch, so it gains focus and places
        // the cursor.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.FullScreencall(getActivity().getWindow());
        }

        // Returning false keeps the editor's default Done handling; this method only adds the
        // return to full screen.
        return false;
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        // Re-runs onCreate with a null bundle, which recomputes posX and reapplies the pan
        // soft-input mode on each resume.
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
        // Hides the keyboard and restores full screen when leaving, undoing what onTouch turned
        // on; unlike SettingsDaily nothing is saved here, because every change was saved as it
        // happened.
        Utils.hideKeyboard(getActivity());
        Utils.FullScreencall(getActivity().getWindow());
        super.onPause();
    }
    /**
     * Rewrites all three integer keys from the current control states regardless of which control
     * changed, then sets DataHolder's TCP-changed flag.
     */
    private void savePref()
    {
        SharedPrefs.savePreferencesInt(getActivity(), "Ip_checked", CheckBoxToInt(Ip1_on, serw_zallenor));
        SharedPrefs.savePreferencesInt(getActivity(), "choose_server", CheckToggleButtonToInt(server_local, server_gate));
        SharedPrefs.savePreferencesInt(getActivity(), "checked_gcm", CheckBoxToInt(serw_zallenor_GCM));
        DataHolder.getInstance().setChangeTcp(true);
    }
}
