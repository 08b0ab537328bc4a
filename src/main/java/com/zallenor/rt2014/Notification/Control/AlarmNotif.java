/*
 * Routes alarm and status events to the channels the user enabled: mail, SMS, a status-bar
 * notification, the daily log file and a snackbar event on the shared bus. Each channel is gated
 * by one bit of an integer mask kept in SharedPreferences. Every is*Checked call rereads the masks
 * through odczUst before testing a bit with checkState, so preference changes take effect without
 * rebuilding the object. sendAlarmOut drives the alarm path, and errorAlarmSended logs failures
 * reported later by broadcast. sendTime builds a CRC-protected time frame for a TCP client.
 */
package com.zallenor.rt2014.Notification.Control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallenor.rt2014.Common.Crc16;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.FileSD;
import com.zallenor.rt2014.Notification.NotificationActivity;
import com.zallenor.rt2014.Notification.SMS;
import com.zallenor.rt2014.Notification.mail;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Tcp.MultiThreadedSocketServer;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

import java.io.IOException;

public class AlarmNotif {

    /**
     * These four ints are bitmasks filled by odczUst; bit n of each matches ordinal n of daily,
     * alarm, server_activ and notification, in that order, and the preference default 0 turns
     * every option off.
     */
    private int checkedbox_daily = 0;
    private int checkedbox_alarm = 0;
    private int choose_server = 0;
    private int checkedbox_notif = 0;
    private final Context context;

    private FileSD file;
    private mail mail;
    NotificationActivity notif;
    private SMS sms;
    Intent intBroadcastFragment;
    BusEvent bus;

    public AlarmNotif(Context context){
        // Keeps the application context, so the helpers below never hold an Activity; mail is
        // built with activ false, so it never shows its progress dialog.
        this.context = context.getApplicationContext();
        file = new FileSD(this.context, false);
        mail = new mail(this.context, false);
        notif = new NotificationActivity(this.context);
        sms = new SMS(this.context, false);
        odczUst();
        Log.i("AlarmNotif", "odczyt ustawien Alarmnotif");

        // One intent is reused for every SMS error broadcast, and putExtra overwrites the previous
        // err_sendedAlarm value.
        intBroadcastFragment = new Intent("com.zallenor.rt2014.Service.MainService.notif_sended_alarm");

        bus = BusEvent.getInstance();
    }

    public enum notification{
        notif_on,
        notif_buzzer,
        notif_led,
        notif_bar
    }


    public enum alarm{
        sms,
        mail
    }

    public enum daily{
        an_alarm,
        login_device,
        start_app,
        warning_phone
    }

    public enum server_activ{
        tcp_server,
        tcp_client
    }

    /**
     * permission must be a daily constant name, otherwise valueOf throws IllegalArgumentException.
     */
    public void Save_notify_info(String info, String permission){
        if(isDailyChecked(permission)) {
           file.Writefile_Task(info,context.getString(R.string.save_case_to_daily));
        }
    }

    public void StatusBar_notif(String title, String mess){
        if(isNotifChecked("notif_on")){
            // The whole notif mask is passed on, so the other notification bits reach
            // createNotification once bit 0 is set.
            notif.createNotification(title, mess, checkedbox_notif);
        }
    }

    /**
     * Returns true only when an SMS went out; mail is sent asynchronously, so its outcome never
     * affects the result and arrives later as a broadcast.
     */
    public Boolean sendAlarmOut(String message, String serial, boolean gcm_email_block){

        boolean res = false;
        boolean alarm_mail = isAlarmChecked("mail");
        boolean alarm_sms = isAlarmChecked("sms");
        String alarm_sended = "";

        Log.i("AlarmNotif", "send_alarmOut");

        if(gcm_email_block){
            alarm_mail=false;
        }

        // Builds the text appended to the daily-log entry: with mail and SMS both enabled it is a
        // newline, the mail string and a short SMS suffix; with only SMS it is a newline and the
        // SMS string.
        if(alarm_mail)alarm_sended+="\n"+context.getString(R.string.alarmWyslanyPrzezMail);
        if(alarm_sms && alarm_mail)alarm_sended+=" i sms";
        else if(alarm_sms)alarm_sended+="\n"+context.getString(R.string.AlarmWyslanyPrzezSms);

        if (alarm_mail){
            mail.sendMail("!ALARM! RT2014 "+serial,Helpers.getStringData("yyyy-MM-dd HH:mm:ss")+"\n"+message, false);
            Log.i("AlarmNotif", "wysy\u0142am mail"+message);
        }
        if (alarm_sms){
            // On SMS failure the broadcast carries err_sendedAlarm=sms, the name errorAlarmSended
            // expects.
            if(!sms.sendSMS(Helpers.getStringData("yyyy-MM-dd HH:mm:ss")+"\n"+message)){
                Log.i("AlarmNotif", "b\u0142\u0105d wys\u0142ania sms");
                intBroadcastFragment.putExtra("err_sendedAlarm", "sms");
                context.sendBroadcast(intBroadcastFragment);
            }
            else {
                StatusBar_notif("Info", context.getString(R.string.WyslanySmsAlarmowy));
                res = true;
            }
            Log.i("AlarmNotif", "wysy\u0142am sms"+message);
        }
        // The alarm notification, log entry and warning snackbar happen whatever the channels'
        // results.
        StatusBar_notif("ALARM!", context.getString(R.string.NowyAlarmPrzekroczenia)+"\n"+message);
        if(isDailyChecked("an_alarm")) {
            file.Writefile_Task(message+alarm_sended,context.getString(R.string.save_case_to_daily));
        }
        SendEventToMainActivity(message, SnackBarView.warning);

        return res;
    }

    public void errorAlarmSended(String name_err) {
        // name_err must be sms or mail; any other value makes valueOf throw before the status-bar
        // notice is posted.
        switch (alarm.valueOf(name_err)){
            case sms:{
                if(isDailyChecked("an_alarm")) {
                    file.Writefile_Task(context.getString(R.string.bladWyslaniaSms), context.getString(R.string.save_case_to_daily));
                }
            }break;

            case mail:{
                if(isDailyChecked("an_alarm")) {
                    file.Writefile_Task(context.getString(R.string.bladWyslaniaMail),context.getString(R.string.save_case_to_daily));
                }
            }break;
        }
        StatusBar_notif("ALARM!", context.getString(R.string.error_sended_alarm) + " " + name_err);
    }

    public void new_klient(String mess, String serial) {
        // Writes to the daily file only when bit 1 (login_device) is set, but always shows the
        // info snackbar.
        if(isDailyChecked("login_device")) file.Writefile_Task(mess+" "+serial,context.getString(R.string.zapisDoDziennika));
        SendEventToMainActivity(mess+" "+serial, SnackBarView.info);
    }

    //======================================================================OBS ustawień preferences============================================
    private void odczUst() {
        // Runs before each bit test, so each check costs four preference reads.
        checkedbox_alarm = SharedPrefs.readPreferencesInt(context,"alarm",0);
        checkedbox_daily = SharedPrefs.readPreferencesInt(context,"daily",0);
        choose_server = SharedPrefs.readPreferencesInt(context, "choose_server",0);
        checkedbox_notif = SharedPrefs.readPreferencesInt(context, "notif",0);
        Log.i("AlarmNotif","odczyt ustawien");
    }

    // true when bit number pos of src is set
    private boolean checkState(int src, int pos) {
        boolean res = false;
        int mask = 1;

        // Example: src 2 (binary 10) with pos 1 gives (2>>1)&1 = 1, true; with pos 0 it gives 0,
        // false.
        if(((src >> pos) & mask)==1)res = true;

        return res;
    }

    public Boolean IsActivServer(String check) {

        boolean res = false;
        odczUst();
        Log.i("AlarmNotif","odczyt ustawien isActivserver");
        // check must be tcp_server or tcp_client; a mask of 1 enables only the server.
        if(checkState(choose_server,server_activ.valueOf(check).ordinal()))res = true;

        return res;
    }

    public Boolean isAlarmChecked(String check) {

        boolean res = false;
        odczUst();
        Log.i("AlarmNotif","odczyt ustawien setcvheckalarm");
        if(checkState(checkedbox_alarm,alarm.valueOf(check).ordinal()))res = true;

        return res;
    }

    private Boolean isNotifChecked(String check) {

        boolean res = false;
        odczUst();
        Log.i("AlarmNotif","odczyt ustawien setcvhecknotif");
        if(checkState(checkedbox_notif,notification.valueOf(check).ordinal()))res = true;

        return res;
    }

    private Boolean isDailyChecked(String check) {

        boolean res = false;
        odczUst();
        Log.i("AlarmNotif","odczyt ustawien setcheckdaily");
        if(checkState(checkedbox_daily,daily.valueOf(check).ordinal()))res = true;

        return res;
    }

    //==============================================tcp Send/=================================================
    //sends the time to the client
    @SuppressLint("SimpleDateFormat")
    public void sendTime(int destClient){

        byte [] ramka = new byte[10];

        // The 12-digit yyMMddHHmmss text goes through two Helpers conversions, and the result must
        // hold at least six bytes or arraycopy throws.
        String ConvertedDate= Helpers.getStringData("yyMMddHHmmss");

        byte[] dateInBytes = ConvertedDate.getBytes();
        byte[] date = Helpers.byteArrayDecToByteArrayInt(dateInBytes);
        String tmpStr = Helpers.convert(date);
        date = tmpStr.getBytes();

        byte [] crc;

        ramka[0] = 1;
        ramka[1] = 10;
        System.arraycopy(date, 0, ramka, 2, 6);

        // CRC-16 Modbus covers the first eight bytes and is stored in the last two, so both header
        // bytes and the six date bytes must be in place before this call.
        crc = Crc16.GetCRC_modbus(ramka,8);

        System.arraycopy(crc, 0, ramka, 8, 2);

        // The frame is sent only when the tcp_server bit is set; an IOException is printed and
        // dropped.
        if(IsActivServer("tcp_server")) {
            try {
                MultiThreadedSocketServer.ClientServiceThread.sendBytes(ramka, destClient);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    // Event Bus
    private void SendEventToMainActivity(String message, SnackBarView view) {
        EventShowSnackMessage event = new EventShowSnackMessage();
        event.setMessage(message);
        event.setView(view);
        bus.getBus().post(event);
    }
}
