/*
 * State snapshot posted to update a widget: client count, alarm status, whether the main service
 * runs, socket login state and server type, plus a Context. Numbers start at 0, booleans at false,
 * and the String and Context at null until set.
 */
package com.zallenor.rt2014.Communication;

import android.content.Context;

/**
 * Send control widget with updating frame
 */

public class EventToWidget {

    private Context context;
    private int cntClient;
    private int statusAlarm;
    private boolean statusMainService;
    private boolean socketLogin;
    private String typeServer;

    public boolean isSocketLogin() {
        return socketLogin;
    }

    public void setSocketLogin(boolean socketLogin) {
        this.socketLogin = socketLogin;
    }

    public int getStatusAlarm() {
        return statusAlarm;
    }

    public void setStatusAlarm(int statusAlarm) {
        this.statusAlarm = statusAlarm;
    }

    public String getTypeServer() {
        return typeServer;
    }

    public void setTypeServer(String typeServer) {
        this.typeServer = typeServer;
    }

    public boolean isStatusMainService() {
    return statusMainService;
}

public void setStatusMainService(boolean statusMainService) {
    this.statusMainService = statusMainService;
}

public int getCntClient() {
    return cntClient;
}

public void setCntClient(int cntClient) {
    this.cntClient = cntClient;
}


    public Context getContext() {
        return context;
    }

    /**
     * Keeps the Context reference for as long as the event object lives, so a long-lived event
     * keeps that Context reachable.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
