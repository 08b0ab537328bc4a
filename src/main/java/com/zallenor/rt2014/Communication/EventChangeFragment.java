/*
 * Carries a swipe navigation request: the target fragment id, the id it came from and the swipe
 * direction. Every field stays null until its setter is called.
 */
package com.zallenor.rt2014.Communication;

/**
 * Send when user apply left or right swipe
 */
public class EventChangeFragment  {
    private String idfragment;
    private String idFrom;

    public enum direct {
        left,
        right
    }

    private direct direct;

    public String getIdfragment() {
        return idfragment;
    }

    public void setIdfragment(String idfragment) {
        this.idfragment = idfragment;
    }


    public String getIdFrom() {
        return idFrom;
    }

    public void setIdFrom(String idFrom) {
        this.idFrom = idFrom;
    }

    public EventChangeFragment.direct getDirect() {
        return direct;
    }

    public void setDirect(EventChangeFragment.direct direct) {
        this.direct = direct;
    }
}
