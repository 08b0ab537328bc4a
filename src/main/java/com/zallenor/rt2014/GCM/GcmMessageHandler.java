package com.zallenor.rt2014.GCM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.zallenor.rt2014.Notification.Control.AlarmNotif;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.UI.GCM.Gcm_message;

/**
 * Receives push messages, hands alarm messages to AlarmNotif and then always opens Gcm_message
 * with the payload. The value and mail setting start from their defaults for each message, so a
 * missing key leaves no value from the previous message.
 */
public class GcmMessageHandler extends GcmListenerService {
	String message = "";
	String serial = null;
	String submessage = "";
	boolean sendMailserwer = false;
    char value_mess = '0';

	AlarmNotif Al_notif;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		final Context context = getBaseContext();
		Al_notif = new AlarmNotif(context);

		Intent i = new Intent(context,Gcm_message.class);
		Bundle b = new Bundle();

        value_mess = '0';
        sendMailserwer = false;
        try {
            serial = data.getString("serial_rt2104");
            message = data.getString("message_rt2104");
            submessage = data.getString("sub_message_rt2104");
            // Only the first character is used; '1' and '2' choose the icon below.
            value_mess = data.getString("value_message_rt2104").charAt(0);
            // Any text other than exactly "True" turns mail sending off.
            if(data.getString("mail_setting_rt2104").equals("True")) {
                sendMailserwer = true;
            } else {
                sendMailserwer = false;
            }
        }
        catch (Exception e)
        {
            Log.i("MyGcmListenerService", "error recive message " + e);
        }

        Log.i("Gcm_message", "message from serwer: " + message +" submess: " + submessage + "value: " +value_mess+
                " sendmail_serwer: " + sendMailserwer);

        // sprawdzanie czy wiadomosc nie jest pusta
        if (message != null && !message.isEmpty() && value_mess != '\0') {
            // wysylamy wiadomosc do Al_notif ktory stworzy odpowiednie powiadomienia dzwiekowe i email
            Al_notif.sendAlarmOut(message + "\n" + submessage, message, sendMailserwer);
        }

        // przekazujemy parametry zeby zbudowac aktywnosc
		b.putString("gcm_message_name",message);
		b.putString("gcm_message_body",submessage);
		b.putString("gcm_message_serial",serial);

        // A value of '2' also sets the alarm flag; values other than '1' and '2' add no icon and
        // no flag.
        switch (value_mess) {
            case '1': // info
                b.putInt("gcm_icon", R.drawable.info);
                break;
            case '2': // komunikat
                b.putInt("gcm_icon", R.drawable.red_warning2);
                b.putBoolean("gcm_alarm", true);
                break;
        }

        // NEW_TASK is needed to start an activity from a service context; with CLEAR_TASK the old
        // task is replaced, so only this screen is shown.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtras(b); // dolaczamy przekazane parametry do intenta
        context.startActivity(i); // startujemy aktywnosc
	}
}
