/*
 * Edits a single phone number, kept as the string preference "telefony". onCreateView loads the
 * stored number, sets up the bottom bar and title, and wires the field. Touching the field shows
 * the system UI and keyboard, and the Done action returns to full screen. A TextWatcher shows an
 * error on the TextInputLayout whenever a non-empty entry fails Android's phone pattern. Nothing
 * is saved while typing; onPause hides the keyboard, restores full screen and writes the field's
 * text.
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
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

public class NumberPhone extends Fragment {

    EditText telefon;
    TextInputLayout nameLayout;
    /**
     * The inflated view and its parent are kept in fields as well as being returned from
     * onCreateView.
     */
    View rootView;
    ViewGroup container;
    private static final String LOG_TAG = "NumberPhone";

    BottomNavigationBar bottomNavigationBar;

    public static NumberPhone newInstance() {
        NumberPhone fragment = new NumberPhone();
        return fragment;
    }

    public NumberPhone() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible above the keyboard by shifting the window
        // instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        rootView = inflater.inflate(R.layout.ustawienia_telefony, container, false);
        telefon = (EditText) rootView.findViewById(R.id.telefon);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.telephoneNumber);
        // Error display is switched on before any text is checked; the watcher below toggles it on
        // each edit.
        nameLayout.setErrorEnabled(true);
        // The stored number is set before the watcher is attached, so a loaded value is not
        // validated until the user edits it.
        telefon.setText(SharedPrefs.readPreferences(getActivity(), "telefony", ""));
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsPhone);
        telefon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.FullScreencall(getActivity().getWindow());
                }
                // Returning false lets the field run its default Done handling after the switch to
                // full screen.
                return false;
            }
        });

        telefon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.showSystemUI(getActivity().getWindow());
                Utils.showKeyboard(getActivity());
                // Returning false lets the EditText still process the touch for focus and cursor
                // placement.
                return false;
            }
        });

        telefon.addTextChangedListener(new TextWatcher() {
            // This flag is kept between calls, but each call sets it before reading it: an empty
            // field clears it and a non-empty one takes the pattern result.
            boolean err = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as valid. For example, "555 0100" matches Patterns.PHONE and
                // clears the error, while "abc" sets it.
                if (s.length() > 0)
                    err = isNumberInvalid(s);
                if (s.length() == 0) err = false;
                if (err) {
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError(getActivity().getString(R.string.error));
                } else {
                    nameLayout.setErrorEnabled(false);
                    nameLayout.setError(null);
                }
            }
        });

        return rootView;
    }

    /**
     * Returns true unless the whole sequence matches Android's phone number pattern.
     */
    boolean isNumberInvalid(CharSequence phone) {
        boolean isInvalid = true;
        if (Patterns.PHONE.matcher(phone).matches()) {
            isInvalid = false;
        }
        return isInvalid;
    }

    private void setBottomTab() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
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
        Log.i(LOG_TAG, "onPause");
        Utils.hideKeyboard(getActivity());
        Utils.FullScreencall(getActivity().getWindow());
        // The number is saved as typed, even while the watcher shows an error, and only here; no
        // other code in this fragment writes it.
        SharedPrefs.savePreferences(getActivity(), "telefony", telefon.getText().toString());
        super.onPause();
    }
}
