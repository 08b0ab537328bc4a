/*
 * Builds and posts an alarm notification whose sound, vibration and light are chosen by bits of
 * one int setting. createNotification stores that int and derives the sound default, then a
 * builder picked by Android version adds an action broadcasting notif_button_potw and hands the
 * result to setFlag, which adds light and vibration and posts it. Every post uses id 0, so a new
 * alarm replaces the one already shown.
 */
package com.zallenor.rt2014.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zallenor.rt2014.R;

public class NotificationActivity
{
    public static final String notif_button_potw="com.zallenor.rt2014.ok";
    public static final String notif_button_pozn="com.zallenor.rt2014.pozn";

    Context context;
    private int checkedbox_notif= 0 ; // ustawienia notifikacji
    int sounds=0;



    /**
     * Static, so the count in the subtext keeps growing across instances; each built notification
     * shows it and then adds one.
     */
    public static int numMess = 1; // liczba wiadomosci w notifikacji

    public NotificationActivity(Context context) {
        this.context=context;
    }

    /**
     * Shifts bit pos down and masks it, so src 0b1010 gives true for pos 1 and false for pos 2.
     */
    private boolean checkState(int src,int pos)
    {
        boolean res=false;
        int mask=0x01;
        if(((src>>pos)&mask)==1) {
            res = true;
        }
        return res;
    }

    /**
     * Constant order is the bit layout: notif_on is bit 0, notif_buzzer bit 1, notif_led bit 2 and
     * notif_sound bit 3, so reordering changes which bit each one reads.
     */
    public enum notification
    {
        notif_on,
        notif_buzzer,
        notif_led,
        notif_sound;
    }

    /**
     * Tests the bit at the named constant's ordinal, so a setting of 8 enables only notif_sound;
     * an unknown name throws IllegalArgumentException.
     */
    private Boolean isNotifChecked(String check)
    {
        boolean res=false;


        if(checkState(checkedbox_notif,notification.valueOf(check).ordinal()))
        {
            res=true;
        }

        return res;
    }

    @SuppressWarnings("deprecation")
    public void createNotification(String title, String message,int notif)
    {

        Log.i("notif", "wysylam notif " + title + " " + message+" notif "+notif);

        // Stored first because the sound check below and setFlag both read it.
        checkedbox_notif=notif;

        // sounds goes to setDefaults.
        if(isNotifChecked("notif_sound")){
            sounds=Notification.DEFAULT_SOUND;
        }
        else
        {
            sounds=0;
        }


        Log.i("notif", "version "+Build.VERSION.SDK_INT);

        // Jelly Bean and later use the framework builder with big text; older versions use the
        // support builder with plain content text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                createNotificationAPI11(title,message);
            }else
            {
                createNotificationAPI11(title,message);
            }

        }

        else {
            Log.i("notif", "version "+Build.VERSION.SDK_INT);

        createNotificationOtherAPI(title,message);
        }
    }

    private void createNotificationOtherAPI(String title, String message)
    {
        Intent potwIntent = new Intent(notif_button_potw);
        PendingIntent potwPendingIntent = PendingIntent.getBroadcast(context, 0, potwIntent, 0);

        Notification noti = new NotificationCompat.Builder(context)
                .setTicker("RT2014 "+title)
                .setContentTitle("RT2014 "+title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo_notif)
                .setSubText(context.getString(R.string.nowychPowiadomien)+numMess++)
                .setDefaults(sounds)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .addAction (R.drawable.ic_error_outline_white_18dp, context.getString(R.string.kasuj),
                        potwPendingIntent)
                .build();

        setFlag(noti);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createNotificationAPI11(String title, String message)
    {

        Intent potwIntent = new Intent(notif_button_potw);
        PendingIntent potwPendingIntent = PendingIntent.getBroadcast(context, 0, potwIntent, 0);


        Notification noti = new Notification.Builder(context)
                .setTicker("RT2014 "+title)
                .setContentTitle("RT2014 "+title)
                .setStyle( new Notification.BigTextStyle().bigText(message) )
                .setSmallIcon(R.drawable.logo_notif)
                .setSubText(context.getString(R.string.nowychPowiadomien)+numMess++)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(sounds)
                .setAutoCancel(true)
                .setWhen(0)
                .addAction (R.drawable.ic_error_outline_white_18dp, context.getString(R.string.potwierdzenie), potwPendingIntent)
                .build();

        setFlag(noti);
    }

    private void setFlag(Notification noti)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // Replaces the setWhen(0) from both builders with the current time.
        noti.when= System.currentTimeMillis();

        if(isNotifChecked("notif_led")){
            noti.flags |= Notification.FLAG_SHOW_LIGHTS;

        }

        if(isNotifChecked("notif_buzzer")){
            // Added on top of the sound default set in the builder, so both can apply.
            noti.defaults |= Notification.DEFAULT_VIBRATE;

        }


        // Light colour and the 1.5 second on and off timing are set every time but take effect
        // only with FLAG_SHOW_LIGHTS.
        noti.ledARGB = Color.WHITE;
        noti.ledOnMS = 1500;
        noti.ledOffMS = 1500;

        notificationManager.notify(0, noti);
    }

}
