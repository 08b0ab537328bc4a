/*
 * Sends a text to the phone number stored in shared preferences under telefony and reports how it
 * went. sendSMS first reads and checks the number, then SMSout splits the text, registers
 * receivers for the sent and delivered broadcasts and hands everything to SmsManager. Results
 * become snackbar events only when the object was made with activ true, while send failures always
 * broadcast an error intent. A missing or too short number stops the send and makes sendSMS return
 * false.
 */
package com.zallenor.rt2014.Notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

import java.util.ArrayList;

public class SMS {
    Context context;
    String nrtel  = "";
    Intent intBroadcastFragment;
    private Boolean source_activ=false; // false mainService, true activity
    BusEvent bus;
    // The last receivers registered, by any SMS object: each send replaces them, since the shared
    // PendingIntents would fire every receiver left from earlier sends.
    private static BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * With activ true, events are posted to the bus; with false, only the error broadcasts go out.
     */
    public SMS(Context context, Boolean activ)
    {
        this.context = context;
        this.source_activ = activ;

        // brodcast do kalsy activity z informacja o niewysłaniu sms
        this.intBroadcastFragment = new Intent("com.zallenor.rt2014.Service.MainService.notif_sended_alarm");

        this.bus = BusEvent.getInstance();
    }

    /**
     * Returns true as soon as the text is handed to SMSout, before any sent or delivered result
     * arrives; false only when the stored number fails the check.
     */
    public Boolean sendSMS(String mess) {

        Log.i("SMS","wysyłam sms "+ mess);
        Boolean b;

        if (odczUst()) {
            // odczytano ustawienia.

            SMSout(mess);
            b = true;
        } else {
            // brak ustawien
            if (source_activ) {
                SendEventToMainActivity(context.getString(R.string.bladNrTelefonu), SnackBarView.warning);
            }

            Log.i("SMS", "Brak numeru telefonu! ");
            b = false;
        }
        return b;

    }

        /**
         * Also loads the number into nrtel, which SMSout relies on, so this must run first; a
         * number under 9 characters, such as 8 digits, fails.
         */
        private boolean odczUst() {
        int res = 0; // 0 = ok

        nrtel = SharedPrefs.readPreferences(context,"telefony", "");

        if(nrtel =="" || nrtel.length()<9) { res++;} // 0 - ok

        return (res == 0);
    }

    // wysyla event do Main activity zeby wyświetlic snackBara z komunikatem
    private void SendEventToMainActivity(String message, SnackBarView kol)
    {
        EventShowSnackMessage event = new EventShowSnackMessage();
        event.setMessage(message);
        event.setView(kol);
        bus.getBus().post(event);
    }

    private void SMSout(String msg){
        //---sends an SMS message to another device---
        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts, and sendMultipartTextMessage
        // sends them all.
        ArrayList<String> msgTexts = sms.divideMessage(msg);

        // The broadcast actions are the localized resource texts, so the two filters stay apart
        // only while those texts differ.
        String SENT = context.getString(R.string.smsWyslany);
        String DELIVERED = context.getString(R.string.smsDostarczony);

        ArrayList<PendingIntent> sentPI = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredPI = new ArrayList<PendingIntent>();

        // Request code 0 and no flags, so every send reuses the same PendingIntent for an
        // identical action.
        sentPI.add(PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0));
        deliveredPI.add(PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0));

        // Both receivers are always registered together, so checking sentReceiver alone stands for
        // both.
        if (sentReceiver != null) {
            context.unregisterReceiver(sentReceiver);
            context.unregisterReceiver(deliveredReceiver);
        }
    //---when the SMS has been sent---
        context.registerReceiver(sentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Only the listed result codes are handled; any other code raises no event or
                // broadcast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.smsWyslany), SnackBarView.info);
                        }
                        break;
                    // Each failure case broadcasts the error intent even when source_activ is
                    // false, so listeners learn of it either way.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.UnknowError), SnackBarView.warning);
                        }
                        SendBroadcastErrAlarm();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.wylaczonyTrybTelefonu), SnackBarView.warning);
                        }
                        SendBroadcastErrAlarm();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.ErrorServiceSMS), SnackBarView.warning);
                        }
                        SendBroadcastErrAlarm();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.ErrorServiceSMS), SnackBarView.warning);
                        }
                        SendBroadcastErrAlarm();
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        context.registerReceiver(deliveredReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Delivery results only raise snackbar events; a failed delivery sends no error
                // broadcast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.smsDostarczony), SnackBarView.info);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        if (source_activ) {
                            SendEventToMainActivity(context.getString(R.string.smsNieDostarczony), SnackBarView.warning);
                        }
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));


        // A null service centre address makes the device use its default.
        sms.sendMultipartTextMessage(nrtel, null, msgTexts, sentPI, deliveredPI);
    }

    /**
     * Reuses the one intent made in the constructor, and the extra always names sms as the failed
     * channel.
     */
    private void SendBroadcastErrAlarm() {
        // wysylamy intent z informacja o bledzie wysylania sms
        intBroadcastFragment.putExtra("err_sendedAlarm","sms");
        context.sendBroadcast(intBroadcastFragment);

    }
}
