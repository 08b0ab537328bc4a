/*
 * Holds app-wide fixed values: a CRC lookup table, filled once when its class is first used, and
 * the storage folder for files.
 */
package com.zallenor.rt2014.Common;

import android.os.Environment;

/**
 * Fixed values shared by the app.
 */
public class Constants {

    /**
     * Lookup table of the CRC-16/Modbus (reflected polynomial 0xA001), indexed by the low byte of
     * crc ^ data.
     */
    public static class CRC_TABLE {
        public static final int[] TABLE = new int[256];

        static {
            // Each entry is its index i run through eight shift-and-xor steps, so a checksum loop
            // can handle a whole byte with one lookup.
            for (int i = 0; i < 256; i++) {
                int crc = i;
                for (int bit = 0; bit < 8; bit++)
                    crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
                TABLE[i] = crc;
            }
        }
    }

    /**
     * Folder of the logger and user pictures, ending in "/" so a file name can follow.
     */
    public static class FILES {
        /**
         * Read once when the class loads, so a later change of external storage is not picked up.
         */
        public static final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RT2014/";
    }
}
