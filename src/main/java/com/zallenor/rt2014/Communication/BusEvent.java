/*
 * Wraps one EventBus, created once at class load, behind a singleton; posts reach only subscribers
 * registered on this same bus through getInstance().getBus().
 */
package com.zallenor.rt2014.Communication;

import org.greenrobot.eventbus.EventBus;

/**
 * Selection logger system eventbus
 * use
 * BusEvent.getInstance().getBus().post(new EventSelectLoger(serial_number));
 */
public class BusEvent {
    private final static BusEvent Instance = new BusEvent();
    private static final EventBus bus = new EventBus();

    private BusEvent()
    {}

    public static BusEvent getInstance() {
          return Instance;
    }

    public EventBus getBus() {
        return bus;
    }
}
