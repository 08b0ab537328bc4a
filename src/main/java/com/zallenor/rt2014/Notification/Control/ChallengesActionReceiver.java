/*
 * Handles taps on the alarm notification's action buttons: the confirm action selects the logger
 * whose serial DataHolder holds, then opens MainActivity in a fresh task.
 */
package com.zallenor.rt2014.Notification.Control;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventSelectLoger;
import com.zallenor.rt2014.UI.MainActivity.MainActivity;

public class ChallengesActionReceiver extends BroadcastReceiver {
    public static final String notif_button_potw = "com.zallenor.rt2014.ok";
    public static final String notif_button_pozn = "com.zallenor.rt2014.pozn";

    BusEvent bus = BusEvent.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the confirm action does more than cancel; the event is posted sticky, so
        // MainActivity, started just after, can still receive it.
        if (intent.getAction().equals(notif_button_potw)) {
            SendEventToMainActivity();

            // Closes the notification shade so the started activity is visible.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            Intent intentStartActivity = new Intent(context, MainActivity.class);
            intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentStartActivity);
        }
        // Every action, confirm included, cancels notification id 0.
        cancelNotification(context, 0);
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    private void SendEventToMainActivity() {
        EventSelectLoger event = new EventSelectLoger(DataHolder.getInstance().getNotifSerial());
        bus.getBus().postSticky(event);
    }
}
