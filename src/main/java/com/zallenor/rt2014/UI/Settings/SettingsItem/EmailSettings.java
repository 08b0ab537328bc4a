/*
 * Edits the outgoing-mail settings: address, SMTP server, password, port and an SSL flag, each
 * kept as a string in shared preferences. onCreateView binds the fields and fills them from
 * storage with defaults through initLabel. It then attaches one shared TextWatcher, which
 * validates whichever field changed, shows or clears the error on that field's TextInputLayout,
 * and saves every value. The fragment is also the touch and editor-action listener for the four
 * text fields, switching the window between system UI with keyboard and full-screen mode. Pausing
 * hides the keyboard, returns to full screen and saves again.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

public class EmailSettings extends Fragment implements View.OnTouchListener, TextView.OnEditorActionListener {
    EditText mail, serw_mail, passw_mail, smtp_mail;
    CheckBox ssl_mail;
    TextInputLayout adresEmail, serwerSmtp, haslo, portSMTP;
    /**
     * Shown in the address field by initLabel when the stored address is empty.
     */
    String possibleEmail = "";
    BottomNavigationBar bottomNavigationBar;
    private static final String LOG_TAG = "EmailSettings";

    public static EmailSettings newInstance() {
        EmailSettings fragment = new EmailSettings();
        return fragment;
    }

    public EmailSettings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused field stays visible above the keyboard,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ustawienia_mail, container, false);
        mail = (EditText) rootView.findViewById(R.id.mail);
        serw_mail = (EditText) rootView.findViewById(R.id.serw_mail);
        passw_mail = (EditText) rootView.findViewById(R.id.passw_mail);
        smtp_mail = (EditText) rootView.findViewById(R.id.smtp_mail);
        ssl_mail = (CheckBox) rootView.findViewById(R.id.checkBox_SSL);

        adresEmail = (TextInputLayout) rootView.findViewById(R.id.adresEmail);
        serwerSmtp = (TextInputLayout) rootView.findViewById(R.id.serwerSmtp);
        haslo = (TextInputLayout) rootView.findViewById(R.id.haslo);
        portSMTP = (TextInputLayout) rootView.findViewById(R.id.portSMTP);

        // The fragment itself handles touches and editor actions for all four text fields.
        mail.setOnTouchListener(this);
        serw_mail.setOnTouchListener(this);
        passw_mail.setOnTouchListener(this);
        smtp_mail.setOnTouchListener(this);

        mail.setOnEditorActionListener(this);
        serw_mail.setOnEditorActionListener(this);
        passw_mail.setOnEditorActionListener(this);
        smtp_mail.setOnEditorActionListener(this);

        // Fields are filled before the SSL listener and the text watcher are attached, so loading
        // stored values triggers neither validation nor a save.
        initLabel();
        ssl_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePref();
            }
        });
        // One watcher serves all four fields. afterTextChanged tells them apart by comparing the
        // changed Editable, by reference, with each field's own Editable.
        final TextWatcher generalTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String ed = editable.toString();
                boolean err;
                if (editable == mail.getEditableText()) {
                    err = true;
                    Log.i(LOG_TAG, "text validate: " + editable);    // input shown here
                    if (editable.length() > 0)
                        err = isEmailInvalid(ed);
                    if (editable.length() == 0) err = false;
                    if (err) {
                        adresEmail.setErrorEnabled(true);
                        adresEmail.setError(getActivity().getString(R.string.error));
                    } else {
                        adresEmail.setErrorEnabled(false);
                        adresEmail.setError(null);
                    }
                }

                // The server name is flagged only at one to three characters: "smt" shows the
                // error, while "smtp" and an empty field do not.
                if (editable == serw_mail.getEditableText()) {
                    err = true;
                    Log.i(LOG_TAG, "text validate: " + editable);    // input shown here
                    if (editable.length() > 3) err = false;
                    if (editable.length() == 0) err = false;
                    if (err) {
                        serwerSmtp.setErrorEnabled(true);
                        serwerSmtp.setError(getActivity().getString(R.string.error));
                    } else {
                        serwerSmtp.setErrorEnabled(false);
                        serwerSmtp.setError(null);
                    }
                }

                // Both length checks here clear err, so any length, including empty, clears the
                // error. The else-if means at most one of the password and port branches runs.
                if (editable == passw_mail.getEditableText()) {
                    err = true;
                    Log.i(LOG_TAG, "text validate: password");
                    if (editable.length() > 0) err = false;
                    if (editable.length() == 0) err = false;
                    if (err) {
                        haslo.setErrorEnabled(true);
                        haslo.setError(getActivity().getString(R.string.error));
                    } else {
                        haslo.setErrorEnabled(false);
                        haslo.setError(null);
                    }
                } else if (editable == smtp_mail.getEditableText()) {
                    err = true;
                    Log.i(LOG_TAG, "text validate: " + editable);    // input shown here
                    if (editable.length() > 0) err = false;
                    if (editable.length() == 0) err = false;
                    if (err) {
                        portSMTP.setErrorEnabled(true);
                        portSMTP.setError(getActivity().getString(R.string.error));
                    } else {
                        portSMTP.setErrorEnabled(false);
                        portSMTP.setError(null);
                    }
                }
                // Every change saves all five values, not only the field that was edited.
                savePref();
            }
        };

        mail.addTextChangedListener(generalTextWatcher);
        serw_mail.addTextChangedListener(generalTextWatcher);
        passw_mail.addTextChangedListener(generalTextWatcher);
        smtp_mail.addTextChangedListener(generalTextWatcher);

        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsEmail);
        return rootView;
    }

    private void setBottomTab() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    /**
     * Reads every stored value first and copies the password straight in. When their stored
     * strings are empty, the address falls back to possibleEmail, the server to "smtp.gmail.com"
     * and the port to "587".
     */
    private void initLabel() {
        String _mail = SharedPrefs.readPreferences(getActivity(), "mail", "");
        String _serw_mail = SharedPrefs.readPreferences(getActivity(), "serw_mail", "");
        passw_mail.setText(SharedPrefs.readPreferences(getActivity(), "passw_mail", ""));
        String _smtp_mail = SharedPrefs.readPreferences(getActivity(), "smtp_mail", "");
        // SSL is stored by savePref as the string "true" or "false". Any other value, including a
        // missing one read as "", leaves the box unchecked.
        if (SharedPrefs.readPreferences(getActivity(), "ssl_mail", "").equals("true"))
            ssl_mail.setChecked(true);
        else
            ssl_mail.setChecked(false);

        if (_mail.equals("") && (possibleEmail != null))
            mail.setText(possibleEmail);
        else
            mail.setText(_mail);

        if (_serw_mail.equals(""))
            serw_mail.setText("smtp.gmail.com");
        else
            serw_mail.setText(_serw_mail);

        if (_smtp_mail.equals("")) {
            smtp_mail.setText("587");
        } else {
            smtp_mail.setText(_smtp_mail);
        }
    }

    /**
     * Returns true unless the whole sequence matches Android's email address pattern.
     */
    boolean isEmailInvalid(CharSequence email) {
        boolean isInvalid = true;
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isInvalid = false;
        }
        return isInvalid;
    }

    /**
     * Shows the system bars and the keyboard on any touch of a field. Returning false lets the
     * EditText still handle the touch, so focus and cursor placement work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utils.showSystemUI(getActivity().getWindow());
        Utils.showKeyboard(getActivity());
        return false;
    }

    /**
     * On the keyboard's Done action the window goes back to full screen. Returning false leaves
     * the default Done handling to the field.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.FullScreencall(getActivity().getWindow());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs onCreate with no saved state, which sets the pan soft-input mode again on each
        // resume.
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
        // store data here
        Log.i(LOG_TAG, "onPause");
        // Hides the keyboard and restores full screen, as the Done action does, then saves before
        // super.onPause.
        Utils.hideKeyboard(getActivity());
        Utils.FullScreencall(getActivity().getWindow());
        savePref();
        super.onPause();
    }

    /**
     * Writes all five values as strings: the port stays as text, and the checkbox becomes "true"
     * or "false", the form initLabel reads back.
     */
    private void savePref() {
        SharedPrefs.savePreferences(getActivity(), "mail", mail.getText().toString());
        SharedPrefs.savePreferences(getActivity(), "serw_mail", serw_mail.getText().toString());
        SharedPrefs.savePreferences(getActivity(), "passw_mail", passw_mail.getText().toString());
        SharedPrefs.savePreferences(getActivity(), "smtp_mail", smtp_mail.getText().toString());
        String s = "false";
        if (ssl_mail.isChecked()) s = "true";
        SharedPrefs.savePreferences(getActivity(), "ssl_mail", s);
    }
}
