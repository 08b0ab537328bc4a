/*
 * Turns a device serial into a nine-digit ID built from checksums, and keeps an ID, serial and
 * name record for each new serial in shared preferences. Save_ID loads the "id_list" preference
 * into ID_list and derives the ID with GetId_RT. It then appends the record to "id_serial" when
 * the serial is not yet there, and returns the ID either way.
 */
package com.zallenor.rt2014;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zallenor.rt2014.Common.Crc16;
import com.zallenor.rt2014.Common.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ID_map {

	Context context;
	private static final String LOG_TAG = "id_map";
	List<String> ID_list;

	public ID_map(Context context) {
		this.context = context;
	}
	
    private String GetId_RT(String ser) {	
    	byte[] serial = ser.getBytes();
    	byte[] crc8_twoDigitL = null, out, crc16_serial_Array;
    	
	    int crc16_int = Crc16.CRC16_ID.Getcrc(serial);    	
	
	    // ORing with 0x10000 and dropping the first character pads the CRC to four hex digits, so
	    // 0x00AB gives "100ab" and then "00ab".
	    String crc16_serial_str = Integer.toHexString(0x10000 | crc16_int).substring(1);
	    String a = crc16_serial_str.substring(0, 2).toUpperCase();
	    String b = crc16_serial_str.substring(2, 4).toUpperCase();	    
	    // Swaps the two bytes before converting to decimal, so 0x1234 becomes "3412", which is
	    // 13330 and prints as "13330".
	    int crc16_int_str = Integer.parseInt((b + a), 16);
	    String	g =	String.format("%05d", crc16_int_str);  
	    crc16_serial_Array = g.getBytes();
		    
	    int crc8_Serial = Crc16.SHT2x_CheckCrc(serial, serial.length);
	    
	    // Keeps the last two decimal digits, zero-padded, so 7 gives "0007" and then "07", while
	    // 213 gives "13".
	    String crc8_Serial_leadZero = String.format("%04d", crc8_Serial);
	    String crc8_Serial_last_digit = crc8_Serial_leadZero.substring(crc8_Serial_leadZero.length() - 2);	    
	    crc8_twoDigitL = crc8_Serial_last_digit.getBytes();
	    
	    //crc control
	    out = new byte[9];
	    System.arraycopy(crc16_serial_Array, 0, out, 0, 5);
	    System.arraycopy(crc8_twoDigitL, 0, out, 5, 2);
	    // The control digits are computed over the first seven bytes of out, so this copy must
	    // come after the two copies above.
	    System.arraycopy(crc_control(out), 0, out, 7, 2);
	    String g_out = ""; 
	    
	    for(int i =0; i < out.length; i++) {
	        g_out += (char)out[i];
	    }  
	    return g_out;
    }
    
    /**
     * Returns the last two decimal digits of the checksum over the first seven bytes of out, as
     * two ASCII bytes.
     */
    public byte[] crc_control(byte[] out) {
    	int crc8_contrl = Crc16.SHT2x_CheckCrc(out, 7);
	    String crc8_contr = String.format("%04d", crc8_contrl);
	    String crc8contr_twoDigitLast = crc8_contr.substring(crc8_contr.length() - 2);
	 
	    return crc8contr_twoDigitLast.getBytes();
    }
    
    public String Save_ID(String id, String name){
    	String ID_in, getSharedIDserial;
    	readPref();
    	ID_in = GetId_RT(id);
    	getSharedIDserial = SharedPrefs.readPreferences(context, "id_serial", "");
	    // Each record has the form ID,:,serial,#,name,*, so a serial is looked up with its
	    // separators, and one that only stands inside another record is still added.
	    if(getSharedIDserial.indexOf(",:," + id + ",#,") == -1) { 		
			getSharedIDserial += ID_in + ",:," + id + ",#," + name + ",*,";
			SharedPrefs.savePreferences(context, "id_serial", getSharedIDserial);
	    } 
	    return ID_in;
    } 
       
    private void readPref() {
 		 Log.i(LOG_TAG, "odczyt listy  id");
 	
 		 String getSharedIDlist = SharedPrefs.readPreferences(context, "id_list", "");
 	     // TextUtils.split returns an empty array for an empty string, so a missing preference
 	     // gives an empty list.
 	     ID_list = new ArrayList<>(Arrays.asList(TextUtils.split(getSharedIDlist, ",:::,")));
 	     
    }
}
