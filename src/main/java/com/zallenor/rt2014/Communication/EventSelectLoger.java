/*
 * Immutable event naming the selected logger by serial number; the serial is fixed at construction
 * and is null if null is passed.
 */
package com.zallenor.rt2014.Communication;

/**
 * Select logger system eventbus
 * use
 * BusEvent.getInstance().getBus().register(this); in subcribe
 * BusEvent.getInstance().getBus().post(new EventSelectLoger(serial_number));
 */


public class EventSelectLoger {
    private final  String serial;

    public EventSelectLoger (String serial){
        this.serial = serial;

    }

    public String getSerial() {
        return serial;
    }
}
