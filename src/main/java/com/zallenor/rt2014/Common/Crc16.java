/*
 * Computes and checks 16-bit and 8-bit checksums over byte arrays. CheckResponse_modbus rebuilds a
 * received frame's bytes and compares its last two bytes with the result of GetCRC_modbus.
 * CRC16_ID offers the same table-driven 16-bit update through the java.util.zip.Checksum
 * interface. SHT2x_CheckCrc is a separate bitwise CRC-8. Both 16-bit routines start from 0xFFFF
 * and depend on the shared lookup table Constants.CRC_TABLE.TABLE.
 */
package com.zallenor.rt2014.Common;

import android.util.Log;

import com.zallenor.rt2014.Frame;

import java.nio.ByteBuffer;
import java.util.zip.Checksum;

public class Crc16 {
    /**
     * Returns true only when the last two of the Get_lenFrame() assembled bytes equal the CRC of
     * every byte before them, low byte first. The id, length and data must together fit in
     * Get_lenFrame() bytes, or put throws BufferOverflowException.
     */
    public static boolean CheckResponse_modbus(Frame fr) {
        int ch_crc=0;
        byte CRC[]=new byte[2];
        ByteBuffer buff=ByteBuffer.allocate(fr.Get_lenFrame());
        buff.put(fr.getIdFrame());
        buff.put(fr.getLenFrame());
        buff.put(fr.GetDataFrame());
        byte[] data = buff.array();
        CRC=GetCRC_modbus(data,fr.Get_lenFrame()-2);
        if(CRC[0]==data[fr.Get_lenFrame()-2] && CRC[1]==data[fr.Get_lenFrame()-1])
        {
            ch_crc=1;
        }
    return ch_crc!=0;}
    /**
     * Runs one table lookup per byte over the first dl bytes, starting at 0xFFFF, and returns the
     * 16-bit result low byte first; with dl of 0 the result stays {0xFF, 0xFF}.
     */
    public static byte[] GetCRC_modbus(byte DataFrame[], int dl)
    {
        int crc=0xFFFF;
        byte  CRC[]={(byte) 0xFF, (byte) 0xFF};
        for(int a=0; a<dl; a++)
        {

            // The 0xFF mask keeps the index in 0..255 even when the byte is sign-extended to a
            // negative int.
            crc=(crc>>>8)^Constants.CRC_TABLE.TABLE[(DataFrame[a]^crc)& 0x00FF];
        }
    CRC[0]=(byte) (crc&0x00FF);
    CRC[1]=(byte) ((crc&0xFF00)>>>8);
        Log.i("mainService", "crc16 "+CRC[0]+" "+CRC[1]+" "+crc);
        return CRC;}
    // ************************************** calc CRC ***************************************************************
    public static class CRC16_ID implements Checksum {

        public long getValue() {
            return sum;
        }

        public void reset() {
            sum = 0xFFFF;
        }

        public void update(byte[] b, int off, int len) {
            for (int i = off; i < off + len;)
                update(b[i++]);
        }

        public void update(int b) {
            // Only the low 8 bits of b reach the index, so a sign-extended negative byte picks the
            // same entry as its unsigned value.
            sum = (sum >> 8) ^ Constants.CRC_TABLE.TABLE[((sum ^ b) & 0xff)];
        }

        static CRC16_ID updatecrc(byte[] in)
        {
            CRC16_ID crc = new CRC16_ID();
            crc.update(in,0,in.length);
            return crc;
        }

        /**
         * Feeds the whole array into a fresh instance and returns the final sum as an int.
         */
        public static int Getcrc(byte[] in)
        {  return (int) updatecrc(in).getValue();
        }
        private int GetcrcInt(byte[] in)
        {  return (int) updatecrc(in).getValue();
        }


        /**
         * Running CRC; it starts at 0xFFFF and reset() returns it to 0xFFFF, so a new instance and
         * a reset one give the same result.
         */
        private int sum = 0xFFFF;
    }
    // ************************************** end calc CRC ***************************************************************
    // ************************************** calc SHT2x_CheckCrc ***************************************************************
    public static int SHT2x_CheckCrc(byte data[], int length) {
        // Bitwise CRC-8, most significant bit first, with polynomial 0x07 and initial value 0. It
        // reads length bytes, which must not exceed data.length, and returns 0..255, or 0 when
        // length is 0.
        int crc = 0;
        int polynomial = 0x07;
        for (short byteCtr = 0; byteCtr < length; ++byteCtr)
        {
            crc ^= data[byteCtr];
            for (short bit = 8; bit > 0; --bit)
            {
                // Each step shifts left and XORs the polynomial when the top bit was set; the byte
                // cast and the 0xFF mask keep crc within 8 bits, which also drops any sign
                // extension from the XOR above.
                if ((crc & 0x80) != 0)
                    crc = (byte) ((crc << 1) ^ polynomial) & 0x00FF;
                else
                    crc = (byte) (crc << 1) & 0x00FF;

            }
        }
        return crc;
    }
    // ************************************** end calc SHT2x_CheckCrc ***************************************************************
}
