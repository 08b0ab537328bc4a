/*
 * Read-only message object with getters only: serial and data stay null, and command stays 0,
 * unless they are filled when the object is built.
 */
package com.zallenor.rt2014.Tcp.Model;

/**
 * One JSON line from the gate server: command is the Command ordinal, serial and data (the
 * logger frame's data bytes) come with rTframe.
 */
public class Communication {
    private int command;
    private String serial;
    private byte[] data;

    public int getCommand() {
        return command;
    }

    public String getSerial() {
        return serial;
    }

    public byte[] getData() {
        return data;
    }
}
