/*
 * Checks two checksums against fixed inputs: the Modbus CRC-16 of the digits 1 to 9, and the two
 * check digits that close every nine-digit ID that ID_map issues.
 */
package com.zallenor.rt2014;

import com.zallenor.rt2014.Common.Crc16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChecksumTest {

    @Test
    public void modbusCrcOfTheCheckString() {
        // The Modbus CRC of this standard check string is 0x4B37, and the method returns it low
        // byte first, so the array reads 0x37 and then 0x4B.
        assertArrayEquals(new byte[]{0x37, 0x4B}, Crc16.GetCRC_modbus("123456789".getBytes(), 9));
    }

    @Test
    public void loggerIdsPassTheIdListChecksum() {
        ID_map map = new ID_map(RuntimeEnvironment.getApplication());
        for (String serial : new String[]{"RT0123456789A", "RT0987654321B", "X1"}) {
            String id = map.Save_ID(serial, "name");
            assertTrue(id, id.matches("\\d{9}"));
            // crc_control is fed the whole nine-digit ID, its own last two digits included, and
            // its output must equal those two digits; short serials such as X1 follow the same
            // rule.
            assertEquals(id.substring(7), new String(map.crc_control(id.getBytes())));
        }
    }
}
