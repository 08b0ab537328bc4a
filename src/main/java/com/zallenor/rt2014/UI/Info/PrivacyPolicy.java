/*
 * Privacy policy screen: it reads a whole HTML asset chosen by the "lang" preference and renders
 * it into a text view through Html.fromHtml. MyTagHandler receives the tags that fromHtml passes
 * on and turns list items into bullet or numbered lines. The bottom bar gets a single tab, which
 * posts an EventChangeFragment to "fr_logger" with sender "fr_priv_polcy". The bus is taken in
 * onCreate and taken again on every resume.
 */
package com.zallenor.rt2014.UI.Info;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.R;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.XMLReader;

public class PrivacyPolicy extends Fragment {
    BottomNavigationBar bottomNavigationBar;
    BusEvent bus;
    private static final String LOG_TAG = "PrivacyPolicy";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before onCreateView, because the tab listener posts through it.
        bus = BusEvent.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        TextView text = (TextView) rootView.findViewById(R.id.tv_privacyPolice);

        setBottomTab();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_privacyPolcy);

        // A null image getter means img tags get no drawable; list tags go to MyTagHandler.
        text.setText(Html.fromHtml(readAssetText(), null, new MyTagHandler()));


        return rootView;
    }

    private String readAssetText() {
        // A stored value of 0 selects privacyPolicy_pl.html; any other value, including the
        // default 1, selects privacyPolicy_en.html.
        int localize = SharedPrefs.readPreferencesInt(getActivity(), "lang", 1);

        try {
            InputStream is;
            if (localize == 0)
                is = getActivity().getAssets().open("privacyPolicy_pl.html");
            else
                is = getActivity().getAssets().open("privacyPolicy_en.html");

            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            return new String(buffer);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so the view is never
            // created.
            throw new RuntimeException(e);
        }
    }


    /*################ Bottom tab ###################*/
    private void setBottomTab() {
        bottomNavigationBar.clearAll();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                Log.i(LOG_TAG, "onTabSelected, position: " + position);
                switchMenu(position);
            }

            @Override
            public void onTabUnselected(int position) {
                Log.i(LOG_TAG, "onTabUnSelected, position: " + position);
            }

            @Override
            public void onTabReselected(int position) {
                Log.i(LOG_TAG, "onTabReSelected, position: " + position);
                switchMenu(position);
            }
        });

        // One tab at position 0, which is the only case switchMenu handles.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(Helpers.getIcon(R.string.font_awesome_reply, 24, getActivity()), getActivity().getString(R.string.nav_bottom_reply))).initialise();
    }

    private void switchMenu(int position) {
        Log.i(LOG_TAG, "position: " + position);

        switch (position) {
            case 0:
                SendEventChangeFragment("fr_logger");
                break;
            default:
                break;
        }
    }


    /*################  Other ###################*/
    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        // Re-running onCreate fetches the bus singleton again on each resume.
        onCreate(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomNavigationBar != null) {
            bottomNavigationBar = null;
        }

        Log.i(LOG_TAG, "onDestroy");
    }


    /*################  Bus Event ###################*/
    private void SendEventChangeFragment(String idFragment) {
        Log.i("mainService", "send busevent to MainActivity: " + idFragment);
        EventChangeFragment event = new EventChangeFragment();
        event.setIdfragment(idFragment);
        // The sender id is fixed, so the bus listener always sees this screen as the origin.
        event.setIdFrom("fr_priv_polcy");
        bus.getBus().post(event);
    }


    /**
     * TagHandler zamieniający listy ul/ol na punkty i numerowane wiersze.
     */
    public class MyTagHandler implements Html.TagHandler {
        /**
         * first flips on each li call, because fromHtml calls the handler once for the opening tag
         * and once for the closing tag. The text is appended only on the first of the pair, and
         * index is never reset, so a second numbered list continues the count.
         */
        boolean first = true;
        String parent = null;
        int index = 1;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // parent is set on both the opening and the closing ul or ol tag, so li items use the
            // type of the list tag seen most recently.
            if (tag.equals("ul")) parent = "ul";
            else if (tag.equals("ol")) parent = "ol";
            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    if (first) {
                        output.append("\n\t\u2022 ");
                        first = false;
                    } else {
                        first = true;
                    }
                } else {
                    if (first) {
                        // For example, <ol><li>a</li><li>b</li></ol> yields a new line, a tab and
                        // "1. a", then a new line, a tab and "2. b".
                        output.append("\n\t" + index + ". ");
                        first = false;

                        index++;
                    } else {
                        first = true;

                    }
                }
            }
        }
    }
}
