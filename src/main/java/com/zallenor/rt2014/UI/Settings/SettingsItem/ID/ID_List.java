/*
 * Keeps a user-edited list of nine-character IDs in the "id_list" preference and shows it in a
 * ListView, each ID with an "active" and an "alarm" checkbox. onCreateView loads the preference
 * into ID_list, turns it into Model rows in the field list, and hands that same list to
 * InteractiveArrayAdapter. Adds, removals and checkbox changes therefore all edit one collection,
 * and savePref then writes it back. A separate "id_serial" preference string, read once per view
 * creation, supplies the serial and name shown for each ID. Long-press deletion passes the row
 * index through remove_pos, which the row listener sets and Showdialog reads.
 */
package com.zallenor.rt2014.UI.Settings.SettingsItem.ID;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.ID_map;
import com.zallenor.rt2014.Notification.Control.ChallengesActionReceiver;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ID_List extends Fragment {

    private static final String LOG_TAG = "id_activity";
    /**
     * Model rows shown by the adapter; the adapter holds this same instance, so changing it and
     * invalidating the ListView is enough to refresh the rows.
     */
    List<Model> list = new ArrayList<Model>();
    /**
     * Raw preference entries, each a flag digit followed by the ID; only used to rebuild list.
     */
    List<String> ID_list;
    /**
     * Index into list of the row chosen by long-press; it must be set before Showdialog runs.
     */
    int remove_pos;
    AlertDialog.Builder alertDialogBuilder;
    ListView list_;
    /**
     * Label shown in the delete dialog and its snackbar, kept as a field so the confirm callback
     * sees the value computed in Showdialog.
     */
    String pos;
    BottomNavigationBar bottomNavigationBar;
    TextInputLayout labelInputText;
    InputMethodManager imm;

    public static ID_List newInstance() {
        ID_List fragment = new ID_List();
        return fragment;
    }

    public ID_List() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.id, container, false);
        // Pan mode moves the window instead of resizing it when the keyboard opens, so the list
        // layout keeps its size.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Button show = (Button) rootView.findViewById(R.id.bt_IDadd);
        labelInputText = (TextInputLayout) rootView.findViewById(R.id.label_edTxt_ID);
        final EditText et = (EditText) rootView.findViewById(R.id.edTxt_ID);
        list_ = (ListView) rootView.findViewById(R.id.listView_ID);
        // Must be read before the adapter is created, since getView uses it through
        // GetSerialFromId for every row.
        getSharedIDserial = SharedPrefs.readPreferences(getActivity(), "id_serial", "");
        final ID_map id_map = new ID_map(getActivity());

        // readPref has to run before getModel, which builds the rows from ID_list.
        readPref();
        ArrayAdapter<Model> adapter = new InteractiveArrayAdapter(getActivity(), getModel());
        list_.setAdapter(adapter);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears any earlier validation error.
                labelInputText.setError(null);
            }
        });

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false leaves the default Done handling in place after the window goes
                // back to full screen.
                if (actionId == EditorInfo.IME_ACTION_DONE) Utils.FullScreencall(getActivity().getWindow());
                return false;
            }
        });

        et.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false below lets the touch still reach the EditText, so it gets focus
                // and places the cursor as usual.
                Utils.showSystemUI(getActivity().getWindow());
                Utils.showKeyboard(getActivity());
                return false;
            }
        });

        show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String _id = et.getText().toString();
                String crc_c = "";
                byte[] crc;
                // Any length other than nine is rejected before a checksum is computed.
                if (_id == null || _id.length() != 9) {
                    labelInputText.setError(getActivity().getString(R.string.ErrorID));
                } else {
                    // the last two characters of the ID must match its checksum
                    crc = id_map.crc_control(_id.getBytes());
                    // Each checksum byte is taken as one character, so the result can be compared
                    // directly with the typed text.
                    for (int f = 0; f < crc.length; f++)
                        crc_c += (char) crc[f];
                    // A duplicate ID is refused with its own error message, distinct from the
                    // bad-checksum one.
                    if ((IsIdList(_id)) == -1) {
                        if (crc_c.equals(_id.substring(_id.length() - 2))) {
                            list.add(get(_id));
                            list_.invalidateViews();
                            et.setText(null);
                            // The list is persisted at once rather than waiting for onPause.
                            savePref();
                            // Show snackbars
                            Snackbar snackbar = Snackbar.make(getView(), R.string.addNewID, Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            snackbar.show();
                        } else
                            labelInputText.setError(getActivity().getString(R.string.ErrorID));
                    } else
                        labelInputText.setError(getActivity().getString(R.string.IDexist));
                }
                // The keyboard is hidden whether or not the ID was accepted.
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        });

        // The bottom bar belongs to the hosting activity, so it is looked up there rather than in
        // rootView.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        setBottomTab();
        // Update screen title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SettingsID);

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

    /**
     * Returns the index of the last row whose ID equals v, or -1 when no row matches.
     */
    private int IsIdList(String v) {
        int res = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(v)) {
                res = i;
            }
        }
        return res;
    }

    private void Add_ListtoAdapter() {
        // Clearing first makes repeated calls rebuild the rows rather than append to them.
        list.clear();
        // first character holds the flags: 1 = active, 2 = alarm, 3 = both
        for (int i = 0; i < ID_list.size(); i++) {
            // substring(1) drops the flag digit; an entry "3" followed by a nine-character ID
            // becomes a row with that ID and both boxes checked.
            list.add(get(ID_list.get(i).substring(1)));
            if (ID_list.get(i).charAt(0) == '1' || ID_list.get(i).charAt(0) == '3')
                list.get(i).setSelected_activ(true);
            else
                list.get(i).setSelected_activ(false);

            if (ID_list.get(i).charAt(0) == '2' || ID_list.get(i).charAt(0) == '3')
                list.get(i).setSelected_alarm(true);
            else
                list.get(i).setSelected_alarm(false);
        }
    }

    /**
     * Returns the field itself, not a copy, which is what lets the adapter and the fragment share
     * rows.
     */
    private List<Model> getModel() {
        Add_ListtoAdapter();
        return list;
    }

    private Model get(String s) {
        return new Model(s);
    }

    String getSharedIDserial;

    /**
     * Looks up id in the id_serial string, laid out as id ",:," serial ",#," name ",*,". An r of
     * "serial" returns the text between ",:," and ",#,", and "name" returns the text between ",#,"
     * and ",*,". Any other r, or an id not found, gives "". For "A,:,B,#,C,*," and id "A": ",:,"
     * at 1 gives start 4, and ",#," at 5 gives serial "B". The name then runs from 8 to ",*," at
     * 9, giving "C".
     */
    private String GetSerialFromId(String id, String r) {
        String res = "";
        int index = getSharedIDserial.indexOf(id);
        if (index >= 0) {
            int index_start = getSharedIDserial.indexOf(",:,", index) + 3;
            int index_end = getSharedIDserial.indexOf(",#,", index);
            int index_endName = getSharedIDserial.indexOf(",*,", index);
            if (r.equals("serial"))
                res = getSharedIDserial.substring(index_start, index_end);
            else if (r.equals("name"))
                res = GetName(index_end + 3, index_endName);
        }
        return res;
    }

    /**
     * Both bounds are character offsets into getSharedIDserial, end exclusive.
     */
    private String GetName(int start, int end) {
        return getSharedIDserial.substring(start, end);
    }

    private void readPref() {
        Log.i(LOG_TAG, "odczyt listy  id");
        // Entries are separated by ",:::,"; the result is wrapped in an ArrayList so it can be
        // changed.
        ID_list = new ArrayList<String>(Arrays.asList(TextUtils.split(SharedPrefs.readPreferences(getActivity(), "id_list", ""),
                ",:::,")));
    }

    private void savePref() {
        Log.i(LOG_TAG, "zapis listy id");

        // Each entry is the flag sum (1 for active plus 2 for alarm) followed by the ID; a row
        // with only alarm set is saved as "2" plus its ID, which Add_ListtoAdapter reads back the
        // same way.
        String[] myStringList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            int check = 0;
            if (list.get(i).isSelected_activ())
                check = 1;
            if (list.get(i).isSelected_alarm())
                check += 2;
            String check_string = String.valueOf(check);
            check_string += list.get(i).getName();
            myStringList[i] = check_string;
        }
        // The whole list is rewritten each time, so deletions and flag changes need no separate
        // handling.
        SharedPrefs.savePreferences(getActivity(), "id_list", TextUtils.join(",:::,", myStringList));

    }

    private void Showdialog() {
        // The dialog prefers the name from id_serial; a name shorter than two characters,
        // including none, falls back to the 1-based position, so remove_pos 0 shows "pos: 1".
        pos = GetSerialFromId(list.get(remove_pos).getName(), "name");
        if (pos.length() < 2)
            pos = "pos: " + Integer.toString(remove_pos + 1);
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(R.drawable.ic_help_outline_white_24dp)
                .setTitle(getString(R.string.chceszUsunacPozycje))
                .setMessage(pos)
                .setPositiveButton(getString(R.string.tak), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Notification 0 is cancelled before the entry is removed.
                        ChallengesActionReceiver.cancelNotification(getActivity(), 0);
                        // remove_pos is read when the button is pressed, not when the dialog was
                        // built.
                        list.remove(remove_pos);
                        Log.i(LOG_TAG, "delete " + remove_pos);
                        list_.invalidateViews();
                        savePref();
                        // Show snackbars
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.usunieto) + " " + pos, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.show();
                    }
                }).setNegativeButton(getString(R.string.cancel), null);
        // create and show the alert dialog
        alertDialogBuilder.show();
    }

    /**
     * Holder Model Pattern
     */
    public class InteractiveArrayAdapter extends ArrayAdapter<Model> {

        /**
         * Same list object as the fragment's list field, passed in through getModel.
         */
        private final List<Model> list;
        Activity activity;
        LayoutInflater inflator;

        public InteractiveArrayAdapter(Activity activity, List<Model> list) {
            super(activity, R.layout.id_list, list);
            this.list = list;
            this.activity = activity;
            inflator = activity.getLayoutInflater();
        }

        /**
         * ViewHolder
         */
        private class ViewHolder {
            /**
             * The holder is cached in each row's tag so recycled rows skip findViewById.
             */
            protected TextView text, tvserial, lab_cnt;
            protected CheckBox checkbox_activ, checkbox_alarm;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The icon font loaded from assets supplies the bell glyph set on the alarm checkbox.
            final Typeface fontFamily = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
            if (convertView == null) {

                view = inflator.inflate(R.layout.id_list, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.text = (TextView) view.findViewById(R.id.label);
                viewHolder.tvserial = (TextView) view.findViewById(R.id.tv_serial);
                viewHolder.checkbox_activ = (CheckBox) view.findViewById(R.id.checkBox_active);
                viewHolder.lab_cnt = (TextView) view.findViewById(R.id.lab_cnt);
                viewHolder.checkbox_alarm = (CheckBox) view.findViewById(R.id.check_alarm);
                viewHolder.checkbox_alarm.setTypeface(fontFamily);
                viewHolder.checkbox_alarm.setText(R.string.font_awesome_bell);
                // EVENT
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The row is found again from the ID text on screen because a recycled
                        // view keeps the listener created for whatever row it first showed.
                        String tv = viewHolder.text.getText().toString();
                        int position = IsIdList(tv);
                        // An empty serial is replaced by the R.string.brak text.
                        String show = GetSerialFromId(list.get(position).getName(), "serial");
                        if (show.equals(""))
                            show = getString(R.string.brak);
                        // Show snackbars
                        Snackbar snackbar = Snackbar.make(v, show, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.show();
                    }
                });
                // EVENT
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String tv = viewHolder.text.getText().toString();
                        int position = IsIdList(tv);
                        // Stored in the fragment so the dialog's confirm callback removes this
                        // row.
                        remove_pos = position;
                        Showdialog();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                viewHolder.checkbox_activ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox tag holds the Model currently bound to this row, so the
                        // change goes to the right item even after recycling.
                        Model element = (Model) viewHolder.checkbox_activ.getTag();
                        element.setSelected_activ(buttonView.isChecked());
                        savePref();
                    }
                });

                viewHolder.checkbox_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Model element = (Model) viewHolder.checkbox_alarm.getTag();
                        element.setSelected_alarm(buttonView.isChecked());
                        savePref();
                    }
                });
                view.setTag(viewHolder);
                // Tags are set on both paths before setChecked below, so any listener fired by
                // setChecked writes to the Model at this position.
                viewHolder.checkbox_activ.setTag(list.get(position));
                viewHolder.checkbox_alarm.setTag(list.get(position));
            } else {
                view = convertView;
                ((ViewHolder) view.getTag()).checkbox_activ.setTag(list.get(position));
                ((ViewHolder) view.getTag()).checkbox_alarm.setTag(list.get(position));
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            String id = list.get(position).getName();
            String name = GetSerialFromId(id, "name");
            // Numbering shown to the user is 1-based.
            holder.lab_cnt.setText(position + 1 + ". ");
            holder.text.setText(id);
            holder.tvserial.setText(name);
            holder.checkbox_activ.setChecked(list.get(position).isSelected_activ());
            holder.checkbox_alarm.setChecked(list.get(position).isSelected_alarm());
            return view;
        }
    }

    @Override
    public void onPause() {
        Log.i(LOG_TAG, "onPause");
        super.onPause();
        // Saving on pause keeps checkbox changes even if the fragment is not shown again.
        savePref();
        Utils.hideKeyboard(getActivity());
        Utils.FullScreencall(getActivity().getWindow());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy ID_activity");
    }
}
