/*
 * Binds a list of NavDrawerItem entries to drawer rows, each showing an icon, serial, name, signal
 * in dBm, battery percent and alarm text. A row is inflated only when no recycled view is given,
 * and its child views are cached in a ViewHolderPattern stored in the view tag. Theme colors come
 * from DataHolder and are applied when the row is inflated. Every call then rewrites all of the
 * row's contents from the item at that position.
 */
package com.zallenor.rt2014.UI.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Model.NavDrawerItem;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Color resource ids picked from the theme when a row is inflated; colorAlarm is read again on
     * every bind, so it holds the value from the latest inflation.
     */
    int colorIcon;
    int colorAlarm;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String FONT_AWESOME = "fontawesome-webfont.ttf";
        // Used only as the alarm color when the theme is not THEME_DEFAULT.
        int color = R.color.Green;

        // The icon font is loaded from assets on every call, for new and recycled rows alike.
        Typeface fontFamily = Typeface.createFromAsset(context.getAssets(), FONT_AWESOME);
        ViewHolderPattern view_holder = new ViewHolderPattern();
        View view = convertView;

        // Views are looked up only here and kept in the holder; the else branch depends on the tag
        // set further down.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.draver_list_item, null);

            view_holder.imgIcon  = (ImageView) view.findViewById(R.id.icon);
            view_holder.txtSerial = (TextView) view.findViewById(R.id.nav_serial);
            view_holder.txtName = (TextView) view.findViewById(R.id.nav_name);
            view_holder.txtSignal = (TextView) view.findViewById(R.id.signal);
            view_holder.txtbattery = (TextView) view.findViewById(R.id.battery);
            view_holder.txtAlarm = (TextView) view.findViewById(R.id.nav_alarm);

            // A non-default theme gives black text, green icons, a green alarm and a transparent
            // background; the default theme gives light text, white icons, a green-yellow alarm
            // and the drawer's primary background.
            int colorText = DataHolder.getInstance().getId_theme() != Utils.THEME_DEFAULT ? R.color.Black: R.color.colorTheamTextLight;
            colorIcon =  DataHolder.getInstance().getId_theme() != Utils.THEME_DEFAULT ? R.color.Green : R.color.White;
            colorAlarm = DataHolder.getInstance().getId_theme() == Utils.THEME_DEFAULT ? R.color.GreenYellow : color;
            int colorback = DataHolder.getInstance().getId_theme() != Utils.THEME_DEFAULT ? R.color.transparent : R.color.colorPrimaryDrawer;
            view_holder.txtSerial.setTextColor(context.getResources().getColor(colorText));
            view_holder.txtName.setTextColor(context.getResources().getColor(colorText));
            view_holder.txtSignal.setTextColor(context.getResources().getColor(colorIcon));
            view_holder.txtbattery.setTextColor(context.getResources().getColor(colorIcon));
            view.setBackgroundColor(context.getResources().getColor(colorback));
            view.setTag(view_holder);
        } else {
            view_holder = (ViewHolderPattern)view.getTag();
        }
        view_holder.txtSignal.setTypeface(fontFamily);
        view_holder.txtbattery.setTypeface(fontFamily);
        // Every field is set again because a recycled row still shows the previous item's values.
        view_holder.imgIcon.setImageBitmap(navDrawerItems.get(position).getIcon());
        view_holder.txtSerial.setText(navDrawerItems.get(position).getSerial());
        view_holder.txtName.setText(navDrawerItems.get(position).getName());
        // The glyph comes first, then a space, the value and the unit; a signal of -85 shows the
        // glyph followed by " -85dBm".
        view_holder.txtSignal.setText("\uf012");
        view_holder.txtSignal.append(" " + navDrawerItems.get(position).getSignal());
        view_holder.txtSignal.append("dBm");
        int bat = navDrawerItems.get(position).getBat();
        // The battery icon text depends on the level; a level of 40 shows Helpers.getIconBat(40)
        // followed by " 40%".
        view_holder.txtbattery.setText(Helpers.getIconBat(bat));
        view_holder.txtbattery.append(" " + bat);
        view_holder.txtbattery.append("%");

        // An empty alarm string means no alarm. A null alarm also takes the red branch, because
        // "".equals(null) is false.
        if(!"".equals(navDrawerItems.get(position).getAlarm())) {
            view_holder.txtAlarm.setTextColor(Color.RED);
            view_holder.txtAlarm.setText(navDrawerItems.get(position).getAlarm());
        }
        else {
            // Both branches set the color, since a recycled row may still be red from an earlier
            // alarm.
            view_holder.txtAlarm.setTextColor(context.getResources().getColor(colorAlarm));
            view_holder.txtAlarm.setText(R.string.NoAlarms);
        }
        return view;
    }
    private class ViewHolderPattern {
        ImageView imgIcon;
        TextView  txtSerial, txtName, txtSignal, txtbattery, txtAlarm;

    }
}
