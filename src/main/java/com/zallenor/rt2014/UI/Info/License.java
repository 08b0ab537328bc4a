/*
 * License screen: it lists the entries of the license_list array and, when that list is touched,
 * reads an asset text file on a background task. The text is shown in a dialog titled by the next
 * entry of license_header. The dialog's next button starts another read, using the file that
 * showLicense chose for the new header position. The pos and file fields carry that choice from
 * one dialog to the next. The bottom bar gets a single tab, which posts an EventChangeFragment to
 * "fr_logger" with sender "fr_license".
 */
package com.zallenor.rt2014.UI.Info;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

public class License extends Fragment {
    BottomNavigationBar bottomNavigationBar;
    AlertDialog.Builder alertDialogBuilder;
    BusEvent bus;
    TextView license;
    TextView list;
    String[] list_lic;
    String[] lic_header;
    int pos = 0;
    String file = "";
    private static final String LOG_TAG = "License";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        bus = BusEvent.getInstance();
        // Both arrays are loaded here, before onCreateView, because showList and showLicense index
        // into them.
        list_lic = getResources().getStringArray(R.array.license_list);
        lic_header = getResources().getStringArray(R.array.license_header);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.license, container, false);

        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.content_frame_footer);
        license = (TextView) rootView.findViewById(R.id.tv_lic);
        list = (TextView) rootView.findViewById(R.id.tv_list);
        // The listener runs for every touch event the view receives, not only for a finished tap,
        // and each run starts a new read of licenseApacheV2.txt. Returning false leaves the event
        // unconsumed.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                new Readtextfile().execute(new String[]{"licenseApacheV2.txt"});
                return false;
            }
        });
        license.setText(R.string.licenseInfo);
        showList();
        setBottomTab();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_license);


        return rootView;
    }

    private void showList() {
        // Appends to whatever text the view already holds, with one item per line.
        for (String item : list_lic) {
            list.append(item + "\n");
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

        // A single tab is added, so switchMenu only ever handles position 0.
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState");
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        // Re-running onCreate reloads the bus and both string arrays each time the screen resumes.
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

    /*################  Bus Event ###################*/
    private void SendEventChangeFragment(String idFragment) {
        Log.i("mainService", "send busevent to MainActivity: " + idFragment);
        EventChangeFragment event = new EventChangeFragment();
        event.setIdfragment(idFragment);
        event.setIdFrom("fr_license");
        bus.getBus().post(event);
    }

/*################  Read File Task ###################*/

    public class Readtextfile extends AsyncTask<String, String, String> {

        /**
         * The dialog is created on the UI thread in onPreExecute and dismissed in onPostExecute,
         * before the license dialog opens.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            StringBuilder response = new StringBuilder();


            try {
                // params[0] is the asset file name; the fragment must still be attached, because
                // getActivity supplies the asset manager from the worker thread.
                BufferedReader in = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(params[0])));
                String line = null;
                // readLine strips line terminators, so each line gets its break back.
                while ((line = in.readLine()) != null) {
                    response.append(line).append("\n");
                }

                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // After an IOException the text read so far, possibly empty, is returned, and the
            // dialog is still shown.
            return response.toString();
        }


        protected void onProgressUpdate() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before showLicense opens the next dialog on the UI
            // thread.
            progressDialog.dismiss();
            Log.d(LOG_TAG, "Response is " + result);

            showLicense(result);
        }

    }

    /*################ Opis licencji ###################*/
    protected void showLicense(String text) {

        // pos moves forward by one and wraps to 0 after the last header; with three headers it
        // goes 0 to 1, 2, 0, 1, and so on. The text passed in was read before this step, while the
        // title uses the new pos.
        if (lic_header.length - 1 == pos) pos = 0;
        else pos++;
        String header = lic_header[pos];
        // The file is reset on every call, so OFL.txt is chosen only while pos is 2, and the
        // Apache file is chosen otherwise.
        file = "licenseApacheV2.txt";
        if (pos == 2) file = "OFL.txt";


        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(header)
                .setMessage(text)
                .setPositiveButton(getActivity().getString(R.string.nextLic), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the file field when the button is clicked, which is the value that
                        // the latest showLicense call set.
                        new Readtextfile().execute(new String[]{file});
                    }
                })
                .setNeutralButton(getString(R.string.cancel), null)
                .show();

    }
}
