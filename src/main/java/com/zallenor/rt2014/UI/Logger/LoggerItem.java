/*
 * Shows the logged data items of one entry of the shared DataHolder RT array as a list, with the
 * entry chosen by an index passed in the fragment arguments. The fragment is registered on the
 * event bus while it is active: onCreate and onResume register it, and onPause unregisters it. It
 * reacts to EventData in two ways. A refresh event redraws the list. An event for a different
 * index posts an EventChangeFragment asking for "fr_logger" in the left direction. The adapter
 * keeps the entry's l_dt_item list by reference, so notifyDataSetChanged shows changes made to
 * that list elsewhere.
 */
package com.zallenor.rt2014.UI.Logger;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.Communication.EventData;
import com.zallenor.rt2014.R;

import org.greenrobot.eventbus.Subscribe;

public class LoggerItem extends Fragment {

	private static final String LOG_TAG = "LoggerFragmentItem";
	private static final String ARG_INDEX_ARRAY = "indexArray";
	BusEvent bus;
    private View view;
    
    /**
     * Process-wide singleton; the list data is read from it on every view creation and refresh.
     */
    DataHolder dataHolder = DataHolder.getInstance();
	
    private ListView mList;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int mParam_IndexArray;
    private LoggerListAdapter loggeradapter = null;
    
	public LoggerItem() {
	}

	/**
	 * The index goes into the arguments Bundle so the framework can restore it when it recreates
	 * the fragment.
	 */
	public static LoggerItem newInstance(int indexArray) {
		LoggerItem	 fragment = new LoggerItem();
	    Bundle args = new Bundle();
	    
        args.putInt(ARG_INDEX_ARRAY,indexArray);
        
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bus = BusEvent.getInstance();
	    // The guard is needed because onResume calls onCreate again, and greenrobot EventBus
	    // throws if a subscriber registers twice.
	    if (!bus.getBus().isRegistered(this)) { 
		   	     bus.getBus().register(this); }
	    Log.d(LOG_TAG,"onCreate");
	    if (getArguments() != null) {
            mParam_IndexArray = getArguments().getInt(ARG_INDEX_ARRAY);
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
	   	Log.d(LOG_TAG,"onCreateView index: "+mParam_IndexArray);
        view = inflater.inflate(R.layout.logger_list_analog, container, false);
        // The adapter is built only when the array has entries and the index is non-negative.
        // Otherwise the empty layout is returned and loggeradapter stays null, which refresh
        // checks later.
        if ((dataHolder.getRT_array().size() >= 1) && (mParam_IndexArray >= 0)) {
        	
        		loggeradapter = new LoggerListAdapter(getActivity(), dataHolder.getRT_array().get(mParam_IndexArray).l_dt_item);
        		mList = (ListView)view.findViewById(R.id.analog_list_logger);
        		mList.setAdapter(loggeradapter);
        		loggeradapter.notifyDataSetChanged();
                Log.d(LOG_TAG,"return view : ");
        		return view;
        	}
        return view;
	}
	
	/**
	 * With data present, an existing adapter is just notified. Without one, detaching and
	 * re-attaching rebuilds the view, so onCreateView runs again and can create the adapter now
	 * that data exists. An empty array does nothing.
	 */
	public void refresh() {
		if (dataHolder.getRT_array().size() >= 1) {
		    if (loggeradapter !=null) loggeradapter.notifyDataSetChanged();
		    else {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.detach(this).attach(this).commit();
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) { 
	   super.onAttach(activity);
	   }
	
	@Override
    public void onDetach() {
		super.onDetach();
    }	
	
	@Override
    public void onResume() {
		Log.i(LOG_TAG,"onResume");
	    // Re-registers because onPause unregistered the fragment.
	    if (!bus.getBus().isRegistered(this)) { 
	   	     bus.getBus().register(this); }
		// The onCreate(null) that follows repeats the registration check and reloads the index
		// from the arguments.
		super.onResume();
        // Refresh this fragment

        onCreate(null);
    }	
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG,"onDestroy");
    }
	
	@Override
    public void onStop() {
		super.onStop();
		Log.i(LOG_TAG,"onStop");
    }
	
	@Override
    public void onPause() {
		// Paired with the registration in onResume, so a paused fragment receives no events.
		if (bus.getBus().isRegistered(this)) bus.getBus().unregister(this);
	    Log.i(LOG_TAG,"onPause");
	    super.onPause();
    }
	
	//Subscribe
    @Subscribe
    public void onEventData(EventData event) {
    	Log.d(LOG_TAG,"event received refresh?"+event.isRefresh());
    	// For example, on the fragment with index 2, a non-refresh event with index 0 posts a
    	// change request; an event with index 2 is ignored.
    	if (event.isRefresh()) refresh();
    	else if (mParam_IndexArray != event.getIndex()) SendEventChangeFragment("fr_logger", EventChangeFragment.direct.left);
    }
    
	//Publish
	private void SendEventChangeFragment(String idFragment,EventChangeFragment.direct direct) {
        Log.i("mainService", "send busevent to MainActivity: " +idFragment);
        // The event carries the target id, the fixed source "fr_logger" and the direction, and is
        // posted on the shared bus.
        EventChangeFragment event = new EventChangeFragment();
        event.setIdfragment(idFragment);
        event.setIdFrom("fr_logger");
        event.setDirect(direct);
        // getting the Bus, after event created.
        bus.getBus().post(event);
	}
    

}
