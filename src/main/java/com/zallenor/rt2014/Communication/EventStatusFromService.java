/*
 * Status report from the service: who_event names which status the event carries, and
 * loginToSerwer, false by default, holds the login result. Enumevent has only the loginToSerwer
 * value.
 */
package com.zallenor.rt2014.Communication;

public class EventStatusFromService {
    private Enumevent who_event;

    public boolean isLoginToSerwer() {
        return loginToSerwer;
    }

    public void setLoginToSerwer(boolean loginToSerwer) {
        this.loginToSerwer = loginToSerwer;
    }

    private boolean loginToSerwer = false;

    public enum Enumevent {
        loginToSerwer,
    }

    public Enumevent getWho_event() {
        return who_event;
    }

    public void setWho_event(Enumevent who_event) {
        this.who_event = who_event;
    }
}
