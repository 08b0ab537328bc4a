/*
 * Fills a header for one RT array entry. It shows the name, the serial, a battery glyph and
 * percentage coloured by thresholds, a plug glyph that is visible when the power item reads OK,
 * and a bell when any item is alarming. onCreateView binds the views through Initialize and then
 * fills them with setValue. Later refresh events from the bus call setValue again. Bus
 * registration follows the onCreate/onResume register and onPause unregister cycle.
 */
package com.zallenor.rt2014.UI.LoggerHeader;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventData;
import com.zallenor.rt2014.R;

import org.greenrobot.eventbus.Subscribe;

public class LoggerHeaderFragment extends Fragment {

	private static final String LOG_TAG = "LoggerFragmentHeader";
	private static final String ARG_INDEX_ARRAY = "indexArray";

	TextView tv_name;
	TextView tv_serial;
	TextView tv_bat;
	TextView tv_Vbat;
	TextView tv_bat_power;
	TextView tv_alarm;

	BusEvent bus;
	DataHolder dataHolder = DataHolder.getInstance();
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int mParam_IndexArray;
	
	public LoggerHeaderFragment() {
		// Required empty public constructor
	}

	public static LoggerHeaderFragment newInstance(int indexArray) {
		LoggerHeaderFragment fragment = new LoggerHeaderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX_ARRAY, indexArray);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bus = BusEvent.getInstance();
		if (!bus.getBus().isRegistered(this)) {
			bus.getBus().register(this);
		}
		if (getArguments() != null) {
			mParam_IndexArray = getArguments().getInt(ARG_INDEX_ARRAY);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.logger_header, container, false);
		Initialize(view);
		// Only -1 is treated as "no entry"; with an empty array the header keeps the layout's
		// default texts.
		if ((dataHolder.getRT_array().size() >= 1) && (mParam_IndexArray != -1)) {
			this.setValue();
			return view;
		}
		return view;
	}

	/**
	 * Must run before setValue, which writes into the fields assigned here.
	 */
	private void Initialize(View view) {
		Typeface fontFamily = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

		tv_name = (TextView) view.findViewById(R.id.tv_name_header);
		tv_serial = (TextView) view.findViewById(R.id.tv_serial_header);
		tv_bat = (TextView) view.findViewById(R.id.battery_header);
		tv_Vbat = (TextView) view.findViewById(R.id.tv_Vbat_header);
		tv_bat_power = (TextView) view.findViewById(R.id.battery_power);
		tv_alarm = (TextView) view.findViewById(R.id.tv_alarm);

		tv_bat.setTypeface(fontFamily);
		tv_bat_power.setTypeface(fontFamily);
		tv_alarm.setTypeface(fontFamily);
	}

	private void setValue() {
		// One percentage from the "Vbat" item drives the battery glyph, its colour and the "NN%"
		// text.
		int procent = Helpers.GetBat(dataHolder.getRT_array().get(mParam_IndexArray).l_dt_item, "Vbat");
		tv_name.setText(dataHolder.getRT_array().get(mParam_IndexArray).GetName());
		tv_serial.setText(dataHolder.getRT_array().get(mParam_IndexArray).GetSerial());
		tv_bat.setText(Helpers.getIconBat(procent));
		tv_bat.setTextColor(getBatColor(procent));
		tv_Vbat.setText(String.valueOf(procent) + "%");
                   	
		// The plug glyph text is always set; powerVisible alone decides whether it shows.
		powerVisible();
		tv_bat_power.setText(getString(R.string.font_awesome_plug));
		// The bell appears when any item of the entry is alarming; otherwise the text is cleared.
		if (Helpers.isAnyAlarmRt(dataHolder.getRT_array().get(mParam_IndexArray).l_dt_item))
			tv_alarm.setText(R.string.font_awesome_bell2);
		else
			tv_alarm.setText("");
	}

	private void powerVisible() {
		// Looks up the "Power" item first and, when that returns the empty literal, the
		// "Zasilanie" item instead.
		String power = Helpers.GetValue(dataHolder.getRT_array().get(mParam_IndexArray).l_dt_item, "Power");

		if (power == "")
			power = Helpers.GetValue(dataHolder.getRT_array().get(mParam_IndexArray).l_dt_item, "Zasilanie");
		// Only the exact values "OK" or "OK." show the plug; INVISIBLE keeps its space in the
		// layout.
		if (power.equals("OK") || power.equals("OK.")) tv_bat_power.setVisibility(View.VISIBLE);
		else  tv_bat_power.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Example: 24 gives red, 25 to 49 give yellow, and 50 or more give green.
	 */
	private int getBatColor(int proc) {
		if (proc < 25)
			return Color.RED;
		else if (proc < 50)
			return Color.YELLOW;
		else
			return Color.GREEN;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void refresh() {
		if (dataHolder.getRT_array().size() >= 1) {
			// Any exception from setValue, such as an index beyond the array, is discarded and the
			// header keeps its previous values.
			try {
				this.setValue();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		if (!bus.getBus().isRegistered(this)) {
			bus.getBus().register(this);
		}
		super.onResume();
		// Repeats the registration check and reloads the index from the arguments.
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
		// Paired with the registration in onResume, so a paused header receives no events.
		if (bus.getBus().isRegistered(this))
			bus.getBus().unregister(this);

		super.onPause();
	}

	// Subscribe
	@Subscribe
	public void onEventData(EventData event) {
		Log.d(LOG_TAG, "event received ");

		// Only refresh events matter here; unlike the list fragment, the event index is ignored.
		if (event.isRefresh())
			refresh();
	}
}
