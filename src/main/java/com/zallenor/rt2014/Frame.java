/*
 * Holds one frame: a two-byte length, an id byte, the data bytes and a serial string, with plain
 * accessors.
 */
package com.zallenor.rt2014;

public class Frame {

	private byte[] lenFrame = new byte[2];
	public byte[] dataFrame;
	private byte idFrame;
	private String serial;
	
	public int Get_lenFrame(){
		
		// Reads the length as little-endian, so {0x34, 0x12} gives 52 + 18 * 256 = 4660; the &
		// 0xff keeps bytes above 127 positive.
		return ((getLenFrame()[0] & 0xff) + (getLenFrame()[1] & 0xff) * 256);
	}

	public byte[] GetDataFrame() {
		return dataFrame;
	}


	public byte getIdFrame() {
		return idFrame;
	}

	public void setIdFrame(byte idFrame) {
		this.idFrame = idFrame;
	}

	public void setLenFrame(byte[] lenFrame) {
		this.lenFrame = lenFrame;
	}

	public byte[] getLenFrame() {
		return lenFrame;
	}

	public String getSerial() {
		return serial;
	}


	public void setSerial(String serial) {
		this.serial = serial;
	}

}
