/*
 * Shows the log file as a list that loads one part at a time. onCreateView makes a FileSD reader
 * and a fresh Result_LogFile cursor, then fillAdapter reads the first part and the ArrayAdapter is
 * built over the cursor's adapter_item list. A scroll listener calls fillAdapter again when the
 * list comes to rest at its last row. A bottom bar offers delete after a confirmation dialog,
 * refresh, sending the log by mail and going back. The back action and file errors go to
 * MainActivity as events posted on BusEvent.
 */
package com.zallenor.rt2014.UI.Daily;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.FileSD;
import com.zallenor.rt2014.Notification.NotificationActivity;
import com.zallenor.rt2014.Notification.mail;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

import java.io.IOException;

public class Daily extends Fragment {
    private static final String LOG_TAG = "Daily";
    AlertDialog.Builder alertDialogBuilder;
    FileSD file;
    TextView log_info; //Info about file->length,part of reading
    BottomNavigationBar bottomNavigationBar;
    private ListView listlog;
    ArrayAdapter itemsAdapter;
    Result_LogFile result_logFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreateView");

        // The reader and mail helper are created again each time the view is built, including
        // after refresh re-attaches the fragment.
        file = new FileSD(getActivity(), true);
        mail = new mail(getActivity(), true);
        // The bus must be set before fillAdapter runs, because a read error there posts through
        // it.
        bus = BusEvent.getInstance();
        // A new cursor makes each new view read the log from the start.
        result_logFile = new Result_LogFile();

        View rootView = inflater.inflate(R.layout.daily, container, false);
        listlog = (ListView) rootView.findViewById(R.id.Log_listview);
        log_info = (TextView) rootView.findViewById(R.id.tv_log_info);
        // fillAdapter runs before the adapter exists, so the adapter already wraps the first part
        // of the log when it is created.
        fillAdapter();

        // The adapter uses the cursor's adapter_item list itself, so rows added to that list show
        // after notifyDataSetChanged.
        itemsAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_log, R.id.list_content, result_logFile.adapter_item);
        listlog.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        //delete icon_alarm from notification. icon_alarm will set when receive GCM in next time
        NotificationActivity.numMess = 1;
////////////init RightBottom menu    
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        // The bar belongs to the activity layout, so this fragment replaces whatever items it held
        // before.
        setBottomTab();
//////////////////////

//////////scroll listview
        listlog.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int fvi, int vic, int ttc) {
                // onScrollStateChanged gets no positions of its own, so the latest values are
                // cached here for it.
                firstVisibleItem = fvi;
                visibleItemCount = vic;
                totalItemCount = ttc;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, if the first visible row is 90 and 10 rows are visible out of 100,
                // lastItem is 100, which equals the total, so the list is at its end.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // The next part is read only when the cursor's position is above 0; the
                        // list is still notified either way.
                        if (result_logFile.getPosition() > 0) {
                            //next part of log
                            fillAdapter();
                        }
                        itemsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.dziennikZdarzen));

        return rootView;
    }

    /**
     * read date from file and add it to adapter
     */
    private void fillAdapter() {

        ///////////////read next part of log file and write it to adapter
        try {
            // The returned object replaces the cursor; on IOException the previous cursor stays
            // and the info line below is still refreshed.
            result_logFile = file.ReadRandomFile(result_logFile);
        } catch (IOException e) {
            // The warning goes out as a sticky snack-message event rather than being shown here.
            SendEventToMainActivity (getActivity().getString(R.string.errorOperationOnFile), SnackBarView.warning);
        }
        //info about file
        long fl = result_logFile.getFileLength();
        // Dividing the byte length by 1024F gives kilobytes as a float; for example, 2560 bytes
        // becomes 2.5 before it is formatted.
        String len = Helpers.ConvertFloattoString(fl / 1024F, (short) 1);
        String info;
        // The info line joins string resources around the size and the count of entries loaded so
        // far.
        info = getActivity().getString(R.string.Dailyfile) + len +
                getActivity().getString(R.string.log_wczytane) +
                result_logFile.adapter_item.size() + getActivity().getString(R.string.log_wpisow);
        log_info.setText(info);
    }

    ////////////////create right bottom menu
    private void setBottomTab() {
        // clearAll runs first because this method runs on every onCreateView; without it, each
        // refresh would add four more tabs.
        bottomNavigationBar.clearAll();
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switchMenu(position);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the selected tab again repeats its action, so refresh or send can be
                // triggered twice in a row.
                switchMenu(position);
            }
        });
        // The order of the items sets their indices, and switchMenu relies on it: 0 delete, 1
        // refresh, 2 send, 3 back.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(
                        Helpers.getIcon(R.string.font_awesome_trasho,
                                24.0F, getActivity()), getActivity().getString(R.string.Log_action_delete)))
                .addItem(new BottomNavigationItem(
                        Helpers.getIcon(R.string.font_awesome_refresh,
                                24.0F, getActivity()), getActivity().getString(R.string.Log_action_refresh)))
                .addItem(new BottomNavigationItem(
                        Helpers.getIcon(R.string.font_awesome_at,
                                24.0F, getActivity()), getActivity().getString(R.string.Log_action_send)))
                .addItem(new BottomNavigationItem(
                        Helpers.getIcon(R.string.font_awesome_reply,
                                24.0F, getActivity()), getActivity().getString(R.string.nav_bottom_reply)))
                .initialise();
    }

    /**
     * Buttons' click event
     *
     * @param position
     */
    private void switchMenu(int position) {
        Log.i(LOG_TAG, "position: " + position);
        // Positions outside 0 to 3 fall through the switch and do nothing.
        switch (position) {
            case 0:
                dialog();
                break;
            case 1:
                refresh();
                break;
            case 2:
                send();
                break;
            case 3:
                SendEventChangeFragment("fr_logger");
                break;
        }
    }

    ////////////////

    /**
     * Attach file to mail and send it to dst address
     */
    private mail mail;
    /**
     * Reads the "id_viewer" preference, which defaults to a single space, and adds it after the
     * sent-from text passed to sendMail.
     */
    private void send() {
        //send file to email
        String from =  SharedPrefs.readPreferences(getActivity(), "id_viewer", " ");
        mail.sendMail (getString(R.string.daily2014), getString(R.string.wyslanyOd) + from, true);
        Log.i ("Main", "wysyłam mail z załącznikiem");
    }

    BusEvent bus;

    /**
     * refresh fragment list
     */
    private void refresh() {
        // The fresh cursor resets the read position and the loaded entries.
        result_logFile = new Result_LogFile();
        listlog.setSelectionAfterHeaderView();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Detaching and attaching tears down the view and runs onCreateView again, which rereads
        // the log from its first part.
        ft.detach(this).attach(this).commit();
    }

    /**
     * dialog window. If confirmed, delete the log file and refresh the list
     */
    private void dialog() {
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(R.drawable.ic_help_outline_white_24dp).setTitle(getString(R.string.potwierdzenie)).
                setMessage(getString(R.string.daily_deleteDaily)).setPositiveButton(getString(R.string.tak), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(LOG_TAG, "click OK deleteFile");
                // The list is refreshed after deleting so it shows the file as it is after the
                // delete; the negative button has no listener and only closes the dialog.
                file.DeleteFile();
                refresh();
            }
        }).setNegativeButton(getString(R.string.nie), null).show();
    }

    /**
     * These fields are written by onScroll and read by onScrollStateChanged.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.i(LOG_TAG, "onSaveInstanceState");

    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        onCreate(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference stops the fragment from holding the activity's navigation bar
        // after it is destroyed.
        if (bottomNavigationBar != null) {
            bottomNavigationBar = null;
        }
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

    private void SendEventChangeFragment (String idFragment) {
        Log.i ("mainService", "send busevent to MainActivity: " + idFragment);
        EventChangeFragment event = new EventChangeFragment();
        event.setIdfragment (idFragment);
        // "fr_daily" tells the receiver which fragment asked for the change.
        event.setIdFrom("fr_daily");
        bus.getBus().post(event);
    }

    private void SendEventToMainActivity(String message, SnackBarView view) {
        EventShowSnackMessage event = new EventShowSnackMessage();
        event.setMessage(message);
        event.setView(view);
        // The event is posted as sticky, unlike the normal post used to change fragments.
        bus.getBus().postSticky(event);
    }
}
