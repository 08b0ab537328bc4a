/*
 * Unit tests of AlarmControl.odczytDanych, which decodes a frame's data bytes into a DataLogger's
 * items and alarm bookkeeping. Each test builds data with RtLogger for RT0123456789A. It checks
 * item 2 (temperature) or item 3 (power), the per-item sent-alarm map, alarm_out, and DataHolder's
 * alarm counter.
 */
package com.zallenor.rt2014;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Control.AlarmControl;
import com.zallenor.rt2014.Model.DataLogger;
import com.zallenor.rt2014.Model.DataLogger_item;
import com.zallenor.rt2014.Model.Enum.StatusSentAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Decoding a logger frame into items, statuses and alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmControlTest {
    private AlarmControl control;
    private DataLogger logger;

    @Before
    public void setUp() {
        // The shared DataHolder is reset before each test, so the alarm counter starts fresh.
        DataHolder.getInstance().initializeInstance();
        control = new AlarmControl(RuntimeEnvironment.getApplication());
        logger = new DataLogger("RT0123456789A", -1);
        logger.SetName("Cold");
    }

    private DataLogger_item read(String... options) {
        return read(RtLogger.data("RT0123456789A", "Cold", RunningApp.options(options)));
    }

    private DataLogger_item read(byte[] data) {
        control.odczytDanych(logger, data);
        // Item 2 is the temperature input in these frames.
        return logger.l_dt_item.get(2);
    }

    private String digital(byte[] data) {
        control.odczytDanych(logger, data);
        DataLogger_item power = logger.l_dt_item.get(3);
        return power.getName() + " " + power.getValue() + " " + power.getStatus_degress();
    }

    @Test
    public void analogItemsTakeValueUnitAndStatusFromTheirWarningAndAlarmBytes() {
        DataLogger_item temp = read("temp=21.5");
        assertEquals("Temp 21,5 °C ok", temp.getName() + " " + temp.getValue() + " " + temp.get_char() + " " + temp.getStatus_degress());
        // Item 0 is shown with three decimals and a comma, as in 3,812.
        assertEquals("3,812", logger.l_dt_item.get(0).getValue());
        // Warning byte 2 gives warnLo and 3 gives warnHi; alarm byte 2 gives alaLo and 3 gives
        // alaHi.
        assertEquals("warnLo", read("warn=2").getStatus_degress().name());
        assertEquals("warnHi", read("warn=3").getStatus_degress().name());
        assertEquals("alaLo", read("alarm=2").getStatus_degress().name());
        // With both bytes set to 3, the alarm status wins over the warning.
        assertEquals("alaHi", read("warn=3", "alarm=3").getStatus_degress().name());
    }

    @Test
    public void digitalItemsShowTheInactiveOrActiveName() {
        assertEquals("Power OK ok", digital(RtLogger.data("RT0123456789A", "Cold", RunningApp.options("power=0"))));
        byte[] activeNoAlarm = RtLogger.data("RT0123456789A", "Cold", RunningApp.options("power=1"));
        // Zeroing the sixth byte from the end leaves the input active with no alarm flagged in the
        // frame. The status still reads alarm, yet nothing is recorded as sent.
        activeNoAlarm[activeNoAlarm.length - 6] = 0; // the logger's alarm byte
        assertEquals("Power FAIL alarm", digital(activeNoAlarm));
        assertNull(logger.hm_pos_sent_alarm.get(3));
        assertEquals("Power FAIL alarm", digital(RtLogger.data("RT0123456789A", "Cold", RunningApp.options("power=1"))));
        // With the frame's alarm byte set, the active input is recorded as SentEnd, and its active
        // name goes into alarm_out.
        assertEquals(StatusSentAlarm.SentEnd, logger.hm_pos_sent_alarm.get(3));
        assertEquals("Power FAIL\n", logger.alarm_out);
    }

    @Test
    public void anAlarmIsSentOnceAndItsEndOnce() {
        read("temp=31.2", "alarm=3");
        // After the first alarm frame the item is recorded as SentEnd, and the counter shows one
        // event.
        assertEquals(StatusSentAlarm.SentEnd, logger.hm_pos_sent_alarm.get(2));
        assertEquals("High limit exceeded: Temp 31,2°C\n", logger.alarm_out);
        assertEquals(1, DataHolder.getInstance().getStatAlarm());

        // A second alarm frame with a new value does not count again while the entry is present.
        read("temp=31.4", "alarm=3");
        assertEquals(1, DataHolder.getInstance().getStatAlarm());

        read("temp=20.0", "alarm=0");
        // The end of the alarm removes the map entry, writes an end message and counts as a second
        // event.
        assertFalse(logger.hm_pos_sent_alarm.containsKey(2));
        assertEquals("End of alarm: Temp 20,0°C\n", logger.alarm_out);
        assertEquals(2, DataHolder.getInstance().getStatAlarm());

        // A repeated normal frame adds nothing, because no entry remains.
        read("temp=20.0", "alarm=0");
        assertEquals(2, DataHolder.getInstance().getStatAlarm());
    }
}
