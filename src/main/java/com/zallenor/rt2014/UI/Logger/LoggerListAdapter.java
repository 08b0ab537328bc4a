/*
 * Renders DataLogger_item rows with a name, value and unit, plus a Font Awesome status glyph whose
 * symbol and colour depend on the item's status. It uses the view-holder pattern: each newly
 * inflated row gets a holder that is stored in its tag and reused when the row is recycled. Value
 * and unit colours follow the theme id held in DataHolder.
 */
package com.zallenor.rt2014.UI.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Model.DataLogger_item;
import com.zallenor.rt2014.Model.Enum.Status;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

import java.util.ArrayList;

public class LoggerListAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, so count and rows reflect its current contents at each
	 * redraw.
	 */
	private ArrayList<DataLogger_item> logger_item;
	private Activity activity;

	/**
	 * Static, so it is shared by all adapter instances; each new holder overwrites it with its
	 * name view's text colours.
	 */
	static ColorStateList oldColors;

	public LoggerListAdapter(Activity activity, ArrayList<DataLogger_item> rt_item) {
		this.activity = activity;
		this.logger_item = rt_item;
	}

	@Override
	public int getCount() {
		return logger_item.size();
	}

	@Override
	public Object getItem(int position) {
		return logger_item.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows its slot rather than its item when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderPattern view_holder = null;
		View v = convertView;

		// Inflation and view lookup happen only when no recycled row is offered.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// inflate the layout
			v = inflater.inflate(R.layout.logger_item, null);
			view_holder = new ViewHolderPattern(v);
			// store the holder with the view.
			v.setTag(view_holder);
		} else {
			// The ViewHolder allows us to avoid re-looking up view references
			// Since views are recycled, these references will never change
			view_holder = (ViewHolderPattern) v.getTag();
		}
		// Every field is rebound on each call because a recycled row still shows the previous
		// item's values.
		view_holder.tv_name.setText(logger_item.get(position).getName());
		view_holder.tv_value.setText(logger_item.get(position).getValue());
		view_holder.tv_unit.setText(logger_item.get(position).get_char());
		Status status = logger_item.get(position).getStatus_degress();
		int colorDefault; 
		// Any theme other than THEME_DEFAULT uses the dark text colour resource; the default theme
		// uses the light one.
		if (DataHolder.getInstance().getId_theme() != Utils.THEME_DEFAULT) colorDefault = R.color.colorTheamTextDark;
		else colorDefault = R.color.colorTheamTextLight;
		view_holder.tv_value.setTextColor(activity.getResources().getColor(colorDefault));
		view_holder.tv_unit.setTextColor(activity.getResources().getColor(colorDefault));
		// Warnings are yellow and alarms red, with a down arrow for Lo and an up arrow for Hi. A
		// general alarm shows an exclamation mark, and ok shows a check in the theme text colour.
		switch (status) {
		case warnLo:	
			view_holder.tv_check.setText(R.string.font_awesome_arrowDown);
			view_holder.tv_check.setTextColor(Color.YELLOW);
			break;
		case warnHi:	
			view_holder.tv_check.setText(R.string.font_awesome_arrowUp);
			view_holder.tv_check.setTextColor(Color.YELLOW);
			break;
		case alaLo:	
			view_holder.tv_check.setText(R.string.font_awesome_arrowDown);
			view_holder.tv_check.setTextColor(Color.RED);
			break;
		case alaHi:	
			view_holder.tv_check.setText(R.string.font_awesome_arrowUp);
			view_holder.tv_check.setTextColor(Color.RED);
			break;
		case alarm:	
			view_holder.tv_check.setText(R.string.font_awesome_exclamation);
			view_holder.tv_check.setTextColor(Color.RED);
			break;		
		case ok:	
			view_holder.tv_check.setText(R.string.font_awesome_check);
			view_holder.tv_check.setTextColor(activity.getResources().getColor(colorDefault));
			break;
		}
		return v;
	}

	protected class ViewHolderPattern {
		public TextView tv_name;
		public TextView tv_value;
		public TextView tv_unit;
		public TextView tv_check;

		/**
		 * Loads the icon font from assets once per inflated row and caches the four text views.
		 */
		public ViewHolderPattern(View convertView) {

			Typeface fontFamily;
			fontFamily = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");

			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			tv_check = (TextView) convertView.findViewById(R.id.tv_check);
			tv_check.setTypeface(fontFamily);

			oldColors = tv_name.getTextColors();

		}

	}
}
