/*
 * Tests ChangeLogger.MoveLogger on three loggers A, B and C, with B timed out. MoveLogger skips
 * timed-out loggers, wraps past either end, keeps the current index for an empty direction, and
 * gives -1 when every logger is timed out.
 */
package com.zallenor.rt2014;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Control.ChangeLogger;
import com.zallenor.rt2014.Model.DataLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Stepping through the loggers skips timed-out ones and wraps at both ends. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLoggerTest {

    @Test
    public void movesPastTimedOutLoggersAndWraps() throws Exception {
        // Singletons are reset so that state left by other tests does not affect the indexes.
        RunningApp.resetSingletons();
        DataHolder holder = DataHolder.getInstance();
        holder.initializeInstance();
        for (String serial : new String[]{"RT0000000000A", "RT0000000000B", "RT0000000000C"})
            holder.addRT_array(new DataLogger(serial, -1));
        holder.getRT_array().get(1).SetTimeout(true);
        ChangeLogger change = ChangeLogger.getInstance();

        holder.setIndexArrayLogger(0);
        // Each call starts from index 0, as the left result shows. Right skips B to reach C at 2,
        // left wraps from A round to C, and an empty direction returns 0.
        assertEquals(2, change.MoveLogger("right"));
        assertEquals(2, change.MoveLogger("left"));
        assertEquals(0, change.MoveLogger(""));
        holder.setIndexArrayLogger(2);
        // From C, right wraps to A, and left skips B to reach A.
        assertEquals(0, change.MoveLogger("right"));
        assertEquals(0, change.MoveLogger("left"));

        holder.getRT_array().get(0).SetTimeout(true);
        holder.getRT_array().get(2).SetTimeout(true);
        // With all three timed out there is nowhere to move, so the result is -1.
        assertEquals(-1, change.MoveLogger("right"));
    }
}
