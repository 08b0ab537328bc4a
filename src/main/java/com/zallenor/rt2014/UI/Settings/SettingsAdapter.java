/*
 * Builds the settings menu as nine fixed rows, each with a label, an icon-font glyph and a status
 * mark worked out from stored shared preferences. The result and imageId arrays run in parallel
 * and are indexed by position, and the switch in getView uses the same order. A row whose required
 * preferences are missing gets a red exclamation mark, which also sets the DataHolder error flag.
 * Otherwise the row gets a check mark colored by the theme. An incomplete TCP server row also
 * posts a warning snack event on the bus.
 */
package com.zallenor.rt2014.UI.Settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;
import com.zallenor.rt2014.Utils;

public class SettingsAdapter extends BaseAdapter {

    String [] result;
    private Activity activity;
    /**
     * Static, so every Activity constructor call replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    int[] imageId;
    BusEvent bus;
    /**
     * Leaves activity, result and inflater unset; getCount and getView need the Activity
     * constructor.
     */
    public SettingsAdapter(){}
    public SettingsAdapter(Activity mainActivity){

        bus = BusEvent.getInstance();
        activity = mainActivity;
        // This order must match imageId and the cases in getView.
        result = new String[]{activity.getString(R.string.numer_alarmowy), activity.getString(R.string.poczta_email),
                activity.getString(R.string.Odczyty), activity.getString(R.string.SerwerTCP),
                activity.getString(R.string.Dziennik), activity.getString(R.string.powiadomienia),
                activity.getString(R.string.Alarmy), activity.getString(R.string.rejestratory),
                activity.getString(R.string.user)};
        imageId = new int[]{R.string.font_awesome_phone, R.string.font_awesome_at, R.string.font_awesome_eye,
                R.string.font_awesome_server, R.string.font_awesome_book, R.string.font_awesome_commenting,
                R.string.font_awesome_bell, R.string.font_awesome_mobile, R.string.font_awesome_user};

        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return result.length;
    }

    /**
     * Returns the boxed position, not the label.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final String FONT_AWESOME = "fontawesome-webfont.ttf";
        Typeface fontFamily = Typeface.createFromAsset(activity.getAssets(), FONT_AWESOME);
        // Counts the missing fields for the TCP row (case 3) only.
        int err=0;
        // convertView is ignored, so a new row is inflated and looked up on every call.
        View rowView = inflater.inflate(R.layout.item_listview, null);
        Holder holder = new Holder();
        holder.tv=(TextView) rowView.findViewById(R.id.textView1);
        holder.img_check=(TextView) rowView.findViewById(R.id.check);
        holder.img=(TextView)rowView.findViewById(R.id.tv_settings_image);
        holder.img.setTypeface(fontFamily);
        holder.img_check.setTypeface(fontFamily);
        holder.tv.setText(result[position]);
        holder.img.setText(imageId[position]);
        holder.img.setTextColor(DataHolder.getInstance().getId_theme() == Utils.THEME_DEFAULT ? activity.getResources().getColor(R.color.colorTheamTextLight) : activity.getResources().getColor(R.color.Black));

        switch(position) {
            case (0):
                if (checkSharedNull("telefony", true))
                    SetImage(holder, false);
                else
                    SetImage(holder, true);
                break;
            case (1):
                if (checkShared("mail"))
                    SetImage(holder, false);
                else
                    SetImage(holder, true);
                break;
            case (2):
                SetImage(holder,true);
                break;
            case (3):
                // Both values are treated as bit fields that default to 0. A choose_server of 0 is
                // an error in itself. When bit 0 is set (hostname mode), "port" must be filled.
                // Otherwise bit 0 of Ip_checked requires IP_hostname1 and port_gate1. For example,
                // choose_server 1 with an empty port gives err 1 and a warning.
                int sharedpref = SharedPrefs.readPreferencesInt(activity, "choose_server", 0);
                int Ip_checked = SharedPrefs.readPreferencesInt(activity, "Ip_checked", 0);
                if (sharedpref == 0) { err++; }
                if (checkState(sharedpref, 0)) {//hostname
                    if (checkSharedNull("port", true))
                        err++;
                }
                else {
                    if (checkState(Ip_checked, 0)) {//ip 1
                        if (checkSharedNull("IP_hostname1", true)) err++;
                        if (checkSharedNull("port_gate1", true)) err++;
                    }
                    else if (checkState(Ip_checked, 2)) {//ip2
                    }
                }
                if (err > 0) {
                    SetImage(holder, false);
                    // The warning is posted each time this row is bound while incomplete.
                    SendEventToMainActivity(activity.getString(R.string.uzupelnij_pola), SnackBarView.warning);
                }
                else
                    SetImage(holder, true);
                break;
            case(4):
                // For int preferences, a stored 0 counts as unset.
                if (checkSharedNull("daily", false))
                    SetImage(holder, false);
                else
                    SetImage(holder, true);
                break;
            case(5):
                // This test is the reverse of the others: the check mark appears only when bit 0
                // of "notif" is set.
                if (checkState(SharedPrefs.readPreferencesInt(activity, "notif", 0 ), 0))
                    SetImage(holder, true);
                else
                    SetImage(holder, false);
                break ;
            case(6):
                if (checkSharedNull("alarm", false))
                    SetImage(holder, false);
                else
                    SetImage(holder, true);
                break ;
            case(7):
                if (checkSharedNull("id_list", true))
                    SetImage(holder, false);
                else
                    SetImage(holder, true);
                break;
            case(8):
                // The user row depends only on the Firebase auth flag of the user held in
                // DataHolder.
                if(!DataHolder.getInstance().user.getFireAuth())
                    SetImage(holder, false);
                else
                    SetImage(holder, true);
             break;
        }


        return rowView;
    }
    /**
     * Only the false path changes shared state, setting the DataHolder error flag to true;
     * SettingsFragment.onCreate clears it.
     */
    protected void SetImage(Holder holder, boolean check) {
        if(check) {
            holder.img_check.setText(R.string.font_awesome_check);
            if (DataHolder.getInstance().getId_theme() == Utils.THEME_DEFAULT)
                holder.img_check.setTextColor(activity.getResources().getColor(R.color.Silver));
            else
                holder.img_check.setTextColor(activity.getResources().getColor(R.color.colorTheamTextDark));
        } else {
            holder.img_check.setText(R.string.font_awesome_exclamation);
            holder.img_check.setTextColor(activity.getResources().getColor(R.color.Red));
            DataHolder.getInstance().setErrorSettings(true);
        }
    }
    /**
     * Returns true when the preference is unset. With typ true it reads a string, where empty
     * means unset; with typ false it reads an int, where 0 means unset.
     */
    private boolean checkSharedNull(String name, boolean typ) {

        boolean res=false;
        if(typ) {
            String number = SharedPrefs.readPreferences(activity, name, "");
            if (number.equals("")) res=true;
        } else if (!typ) {
            int value = SharedPrefs.readPreferencesInt(activity, name, 0);
            if (value == 0) res=true;
        }
        return res;

    }
    /**
     * When called with "mail", returns true if any of the four mail preferences is empty;
     * otherwise err stays 0 and the result is false.
     */
    private boolean checkShared(String name) {
        boolean res=false;
        int err=0;
        if(name == "mail") {
            if(checkSharedNull("mail", true)) err++;
            if(checkSharedNull("serw_mail", true)) err++;
            if(checkSharedNull("passw_mail", true)) err++;
            if(checkSharedNull("smtp_mail", true)) err++;
        }
        if(err>0) res=true;
        return res;
    }
    /**
     * Tests bit pos of src; for src 5 (binary 101), pos 0 gives true and pos 1 gives false.
     */
    private boolean checkState(int src, int pos) {
        boolean res = false;
        int mask = 1;
        if(((src) >>pos & mask) == 1) res=true;
        return res;
    }
    private class Holder
    {
        TextView tv;
        TextView img;
        TextView img_check;
    }
    /**
     * Posts an EventShowSnackMessage on the shared bus so a subscriber can show the message with
     * the given kind.
     */
    private void SendEventToMainActivity(String message, SnackBarView view) {
        EventShowSnackMessage event = new EventShowSnackMessage();
        event.setMessage(message);
        event.setView(view);
        bus.getBus().post(event);
    }
}
