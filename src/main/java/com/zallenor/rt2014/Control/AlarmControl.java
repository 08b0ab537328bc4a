/*
 * Decodes an alarm frame from a logger into that logger's analog, digital, item and alarm lists,
 * then notifies the user of alarm changes. odczytDanych clears the lists, skips the header, checks
 * the logger clock, reads the block count and hands each block to odczytDanychBlok, which advances
 * a running offset and tracks each position's notification state in hm_pos_sent_alarm. After the
 * last block, send_alarm gathers the pending alarm texts into one notification through AlarmNotif.
 * Decoding state lives in instance fields, so one instance must not decode two frames at once.
 */
package com.zallenor.rt2014.Control;

import android.content.Context;
import android.util.Log;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Model.DataLogger;
import com.zallenor.rt2014.Model.DataLogger_alarm;
import com.zallenor.rt2014.Model.DataLogger_analog;
import com.zallenor.rt2014.Model.DataLogger_digital;
import com.zallenor.rt2014.Model.DataLogger_item;
import com.zallenor.rt2014.Model.Enum.Status;
import com.zallenor.rt2014.Model.Enum.StatusSentAlarm;
import com.zallenor.rt2014.Notification.Control.AlarmNotif;
import com.zallenor.rt2014.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * This class decoded data from alarm receive frame
 */

public class AlarmControl {
    String nameLoger;
    String serial;
    DataLogger dataLogger;
    int nr_thread_tcp; // tcp thread number of the logger
    private byte[] frame;
    /**
     * Blocks still to decode in the current frame; odczytDanychBlok reads a value of 1 as meaning
     * it holds the last block.
     */
    short il_elem = 0;
    int year;
    int month;
    int day;
    int hour;
    int min;
    int sec;
    DataHolder dataHolder = DataHolder.getInstance();
    /**
     * Zero-based index of the block being decoded, reset per frame; it is the key into
     * hm_pos_sent_alarm and matches the index of the block's entry in l_dt_alarm.
     */
    int pos = 0;
    AlarmNotif Al_notif;
    Context context;

    /**
     * Builds the AlarmNotif once, so every frame decoded by this instance notifies through the
     * same object.
     */
    public AlarmControl(Context context) {
        this.context = context;
        Al_notif = new AlarmNotif(context);

    }

    /**
     * Decodes an alarm frame received from the logger
     *
     * @param dataLogger logger to fill with the decoded items
     * @param frame      contain data from nr logger
     */
    public void odczytDanych(DataLogger dataLogger, byte[] frame) throws IndexOutOfBoundsException {
        this.dataLogger = dataLogger;
        // Lists are cleared so they hold only this frame's items; hm_pos_sent_alarm is kept, since
        // each position's alarm state must survive across frames.
        dataLogger.l_dt_analog.clear();
        dataLogger.l_dt_digital.clear();
        dataLogger.l_dt_alarm.clear();
        dataLogger.l_dt_item.clear();

        pos = 0;
        int offset = 3;
        this.frame = frame; // make local access
        nr_thread_tcp = dataLogger.GetNrThread_tcp(); // make local access
        serial = dataLogger.GetSerial(); // make local access
        nameLoger = dataLogger.GetName(); // make local access

        // Offset 3 is the length byte of the model string; each skip jumps the length plus its own
        // byte. Example: frame[3]=4 moves offset to 8, the version length byte.
        offset += frame[offset] + 1; // model len
        offset += frame[offset] + 1; // wersion
        offset += frame[offset] + 1; // serial

        // Six single bytes of the logger's clock follow, year to second, read as signed values.
        year = frame[offset];
        offset++;
        month = frame[offset];
        offset++;
        day = frame[offset];
        offset++;
        hour = frame[offset];
        offset++;
        min = frame[offset];
        offset++;
        sec = frame[offset];
        offset++;

        // Checked only when the local server is active; a failure to send the time is logged and
        // decoding continues.
        if (dataHolder.ISActiveServerLocal()) if (!Helpers.Comp_time(year, month, day, hour, min, sec))
        // jesli czas pobrany z ramki jest inny niż aktualny
        {
            Log.i("mainService", "send time");
            try {
                Al_notif.sendTime(nr_thread_tcp); // sending time info to logger
            } catch (Exception e) {
                Log.i("mainService", "alarm send time exception " + e);
            }
        }


        // Block count byte; a zero or negative count leaves every list empty and sends no alarm.
        il_elem = frame[offset];
        offset++;

        Log.i("mainService", "test il_elem " + il_elem);

        if (il_elem >= 1) {
            do {
                Log.i("mainService", "test il_elem_while " + il_elem);
                // Each call returns the offset just past its block, which becomes the start of the
                // next block.
                offset = odczytDanychBlok(offset);
                il_elem--;
            }
            while (il_elem > 0);

        }

    }

    /**
     * Decodes one block starting at its type byte and returns the offset after it. Type 0 is an
     * analog input, type 1 a digital input; any other type consumes only the type byte yet still
     * adds an empty alarm entry and advances pos.
     */
    private int odczytDanychBlok(int offset) throws IndexOutOfBoundsException {
        int next;
        String nazwa;
        String nazwa_noActiv;
        String nazwa_Activ;
        String name_value;
        String value;
        String char_iso8859_2 = null;
        short precyzja;
        byte[] wartosc = new byte[5];
        short typ = 0;
        int stan_DI;
        int wartosc_DI;
        int status;
        Boolean alarmDI;

        // Indexes 0, 1 and 2 are the high-limit, low-limit and end-of-alarm prefixes used below.
        String[] alarm_mess = {context.getString(R.string.przekroczenieGorne), context.getString(R.string.przekroczenieDolne), context.getString(R.string.koniecAlarmu)};
        Log.i("mainService", "offset pos:" + pos + " typ:" + typ + " offset:" + offset);
        typ = frame[offset];
        next = offset + 1;

        // An alarm entry is added for every block, even without alarm text, so the l_dt_alarm
        // index equals pos and send_alarm can line them up.
        DataLogger_alarm dataLogger_alarm = new DataLogger_alarm();
        dataLogger.l_dt_alarm.add(dataLogger_alarm);
        if (typ == 0) {

            // Strings are length-prefixed: one length byte, then that many bytes; next then jumps
            // to the following length byte.
            name_value = new String(frame, next + 1, frame[next]); // name_value
            next += 1 + frame[next]; // unit
            try {
                // Unit text is decoded as ISO-8859-2 and trimmed; if the charset is unavailable it
                // stays null.
                char_iso8859_2 = new String(frame, next + 1, frame[next], "ISO-8859-2").trim();    // char
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            next += 1 + frame[next]; // precision
            precyzja = frame[next]; // precision
            next++;

            // The raw float bytes and the precision byte go to Helpers to format the value text.
            for (int b = next; b <= next + 4; b++) {
                wartosc[b - next] = frame[b];
            }
            value = Helpers.ConvertByteFloattoString(wartosc, precyzja); //value
            next += 4;

            byte warning = frame[next];
            next += 1;                 // warning

            byte alarm = frame[next];
            next += 1;                 // alarm
            next++; // edit_warn
            /*
            bajty: warning - alarm - edit_warn
            */

            DataLogger_analog dl_analog = new DataLogger_analog(); // nowe obiekty wejść analogowych
            DataLogger_item dl_item = new DataLogger_item();


            // --- logger data for alarm
            dl_item.setName(name_value);
            dl_item.setValue(value);
            dl_analog.SetWarning(warning);
            dl_item.set_char(char_iso8859_2);
            dl_analog.SetAlarm(alarm);
            dataLogger.l_dt_analog.add(dl_analog);
            dataLogger.l_dt_item.add(dl_item); // added every analog item in list


            // Status is first set from the warning byte; the alarm switch below overrides it for
            // alarm codes 1 to 3, so the alarm wins. Example: warning 3 with alarm 2 gives alaLo.
            switch (warning) {
                case 0:
                    dl_item.setStatus_degress(Status.ok);
                    break;
                case 1:
                    dl_item.setStatus_degress(Status.alarm);
                    break;
                case 2:
                    dl_item.setStatus_degress(Status.warnLo);
                    break;
                case 3:
                    dl_item.setStatus_degress(Status.warnHi);
                    break;
            }

            switch (alarm) {
                case 0:
                    // A position whose alarm was already notified (SentEnd) moves to EndAlarm, so
                    // send_alarm reports its end once; untracked positions stay untracked.
                    if (dataLogger.hm_pos_sent_alarm.containsKey(pos)) {
                        if (dataLogger.hm_pos_sent_alarm.get(pos).equals(StatusSentAlarm.SentEnd))
                            dataLogger.hm_pos_sent_alarm.put(pos, StatusSentAlarm.EndAlarm);
                    }
                    // no alarm: the status stays as the warning byte set it
                    dataLogger_alarm.SetAlarm(alarm_mess[2] + name_value + " " + value + char_iso8859_2 + "\n");
                    break;
                case 1:
                    dl_item.setStatus_degress(Status.alarm);
                    break;
                case 2:
                    // Only an untracked position is queued, so an alarm that persists across
                    // frames is not notified again while it stays SentEnd.
                    if (!dataLogger.hm_pos_sent_alarm.containsKey(pos))
                        dataLogger.hm_pos_sent_alarm.put(pos, StatusSentAlarm.ToSendAlarm);
                    dataLogger_alarm.SetAlarm(alarm_mess[1] + name_value + " " + value + char_iso8859_2 + "\n");
                    dl_item.setStatus_degress(Status.alaLo);
                    break;
                case 3:
                    if (!dataLogger.hm_pos_sent_alarm.containsKey(pos))
                        dataLogger.hm_pos_sent_alarm.put(pos, StatusSentAlarm.ToSendAlarm);
                    dataLogger_alarm.SetAlarm(alarm_mess[0] + name_value + " " + value + char_iso8859_2 + "\n");

                    dl_item.setStatus_degress(Status.alaHi);

                    break;
            }

            Log.i("mainService", "offset pos:" + pos + " typ:" + typ + " offset:" + next);
        }

        if (typ == 1) {

            Boolean alarm;
            alarmDI = false;

            Log.i("mainService", "offset pos:" + pos + " typ:" + typ + " offset:" + next);
            // Digital layout: name, inactive name, stan_DI byte, a four-byte wartosc_DI field of
            // which the first byte is read, status byte, alarm byte, active name.
            nazwa = new String(frame, next + 1, frame[next]); // name_value
            next += 1 + frame[next]; // name_noactiv
            nazwa_noActiv = new String(frame, next + 1, frame[next]); // name_noact1
            next += 1 + frame[next]; // stan_DI
            stan_DI = frame[next]; // stan_DI
            next++;
            wartosc_DI = frame[next]; // wartosc_DI
            next += 4;
            status = frame[next]; // status
            next++;

            alarm = frame[next] == 1; // is alarm computes in logger
            next++;
            nazwa_Activ = new String(frame, next + 1, frame[next]); // name_activ
            next += 1 + frame[next];

            DataLogger_digital dl_digital = new DataLogger_digital(); // nowe obiekty wejść cyfrowych
            DataLogger_item dl_item = new DataLogger_item();

            // --- logger data for alarm
            dl_item.setName(nazwa);
            dl_digital.SetAlarmDI(alarm);
            dl_digital.SetName_activ(nazwa_Activ);
            dl_digital.SetStatus(status);
            dl_digital.SetTryb_no_nc(stan_DI);
            dl_digital.SetWartDI(wartosc_DI);
            dl_digital.SetName_no_activ(nazwa_noActiv);

            Log.i("AlarmControl", "wartosc_DI:" + wartosc_DI + " stan_DI:" + stan_DI + " alarmDI:" + alarm);

            // When the input differs from stan_DI and the logger reports no alarm, the input
            // counts as cleared: the end-of-alarm text is stored and a SentEnd position moves to
            // EndAlarm.
            if (wartosc_DI != stan_DI && !alarm) {
                if (dataLogger.hm_pos_sent_alarm.containsKey(pos)) {
                    if (dataLogger.hm_pos_sent_alarm.get(pos).equals(StatusSentAlarm.SentEnd))
                        dataLogger.hm_pos_sent_alarm.put(pos, StatusSentAlarm.EndAlarm);
                }
                dataLogger_alarm.SetAlarm(alarm_mess[2] + nazwa + " " + nazwa_Activ + "\n");
            }

            // Later checks override earlier ones, so a logger alarm or status 1 always shows the
            // active name with Status.alarm. Example: stan_DI 1, wartosc_DI 0, status 0, no alarm
            // gives the inactive name and Status.ok.
            if (wartosc_DI == stan_DI && !alarm) {
                dl_item.setValue(nazwa_Activ);
                dl_item.setStatus_degress(Status.alarm);

            } else if (wartosc_DI != stan_DI && !alarm) {
                dl_item.setValue(nazwa_noActiv);
                dl_item.setStatus_degress(Status.ok);
            }
            if (alarm) {
                dl_item.setValue(nazwa_Activ);
                dl_item.setStatus_degress(Status.alarm);
            }

            if (status == 1 && !alarm) {
                dl_item.setValue(nazwa_Activ);
                dl_item.setStatus_degress(Status.alarm);
            }

            dataLogger.l_dt_digital.add(dl_digital);
            dataLogger.l_dt_item.add(dl_item);

            // Queues the position for notification only if it is untracked, with the name and
            // active name as alarm text.
            if (alarm) {
                if (!dataLogger.hm_pos_sent_alarm.containsKey(pos))
                    dataLogger.hm_pos_sent_alarm.put(pos,StatusSentAlarm.ToSendAlarm);
                dataLogger_alarm.SetAlarm(nazwa + " " + nazwa_Activ + "\n");
            }
        }

        pos++;

    // il_elem is decremented only after this call returns, so 1 means this is the frame's last
    // block and every position is known.
    if (il_elem == 1) {
        String res_alarm = send_alarm(serial, nameLoger);
        Log.i("mainService", "check send alarm " + serial + " alarm: " + res_alarm);
    }

        Log.i("mainService", "offset pos:" + pos + " typ:" + typ + " offset:" + next);

        return next;

    }


    /**
     * Walks alarm entries alongside positions: ToSendAlarm entries become SentEnd, EndAlarm
     * entries are removed from the map, and the text of each is appended. Returns the collected
     * text, empty when nothing was due. Example: position 0 in ToSendAlarm and 1 untracked gives
     * only entry 0's text, and 0 becomes SentEnd.
     */
    private String send_alarm(String serial, String nameLoger) {
        Log.i("MainService", "send_alarm");

        String LF = "\n";
        String fullName = serial + " " + nameLoger + " ";
        String message = fullName + LF;
        String alarm = "";

        int _pos = 0;
        try {
            // Iterates a copy of the list; if a ConcurrentModificationException still arises,
            // new_alarm is cleared and nothing is notified for this frame.
            ArrayList<DataLogger_alarm> copy = new ArrayList<>(dataLogger.l_dt_alarm);
            for (DataLogger_alarm item : copy) {
                if (dataLogger.hm_pos_sent_alarm.containsKey(_pos))
                if (dataLogger.hm_pos_sent_alarm.get(_pos).equals(StatusSentAlarm.ToSendAlarm) || dataLogger.hm_pos_sent_alarm.get(_pos).equals(StatusSentAlarm.EndAlarm)) // get pos to sent
                {
                    if (dataLogger.hm_pos_sent_alarm.get(_pos).equals(StatusSentAlarm.ToSendAlarm))
                        dataLogger.hm_pos_sent_alarm.put(_pos, StatusSentAlarm.SentEnd);
                    else if (dataLogger.hm_pos_sent_alarm.get(_pos).equals(StatusSentAlarm.EndAlarm)) // end of alarm sent, forget this position
                    dataLogger.hm_pos_sent_alarm.remove(_pos);
                    dataLogger.new_alarm = true;
                    alarm += item.GetAlarm();
                }
                _pos++;
            }
        } catch (ConcurrentModificationException e) {
            dataLogger.new_alarm = false;
        }
        message += alarm;
        Log.i("MainService","send_alarm newAlarm:"+dataLogger.new_alarm+" cnt:"+dataHolder.getStatAlarm()+" message: " + message);
        // Sends one notification with the header line and all collected texts, records the serial
        // for the notification and counts it in the DataHolder alarm statistic; new_alarm is reset
        // for the next frame.
        if (dataLogger.new_alarm) {
            DataHolder.getInstance().setNotifSerial(serial); // for notification to show text message in log
            dataLogger.new_alarm = false;
            dataLogger.alarm_out = alarm;
            Al_notif.sendAlarmOut(message, fullName, false);
            dataHolder.incrementStatAlarm();
            alarm = dataLogger.alarm_out;
        }
        return alarm;
    }


    /**
     * Uses the logger set by the latest odczytDanych call, so it must not be called before one.
     */
    public void ClearAlarm() {
        dataLogger.l_dt_alarm.clear();
    }
}
