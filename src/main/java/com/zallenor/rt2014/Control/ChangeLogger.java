/*
 * Picks which logger index the app should show after a swipe or when the current logger times out,
 * reading the logger list and current index from DataHolder. MoveLogger checks that at least one
 * logger is not in timeout, then either keeps the current index or lets MoveFrame search
 * circularly in the given direction for the nearest logger not in timeout.
 */
package com.zallenor.rt2014.Control;

import android.util.Log;

import com.zallenor.rt2014.Common.DataHolder;

/**
 * Controller change a logger method, give the next logger
 */
public class ChangeLogger {
    private static ChangeLogger ourInstance = new ChangeLogger();
    private DataHolder dataHolder = DataHolder.getInstance();

    public static ChangeLogger getInstance() {
        return ourInstance;
    }

    private ChangeLogger() {
    }

    /**
     * Returns -1 when no logger is available; with an empty direction and a current logger not in
     * timeout it returns the current index unchanged, which must be valid in the list. An empty
     * direction with a timed-out current logger reaches MoveFrame, which returns -1 because it
     * handles only "left" and "right".
     */
    public int MoveLogger(String direct) {
        int index_toGo = dataHolder.getIndexArrayLogger();
        if (!IsRTBaseUnderTimeout())
            index_toGo = -1;
        else {
            if ((!"".equals(direct)) || (dataHolder.getRT_array().get(index_toGo).GetTimeout())) // if a direction is given or the current logger is in timeout
            {
                index_toGo = MoveFrame(direct, index_toGo);
            }
        }
        return index_toGo;
    }

    /**
     * Returns true when at least one logger is not in timeout; a null list triggers
     * DataHolder.initializeInstance and returns false, as does an empty list.
     */
    private boolean IsRTBaseUnderTimeout() {
        boolean res = false;
        if (!dataHolder.IsRt_arrayNull()) {
            if (dataHolder.getRT_array().size() > 0) {
                for (int i = 0; i < dataHolder.getRT_array().size(); i++) {
                    if (!dataHolder.getRT_array().get(i).GetTimeout()) {
                        res = true;
                        break;
                    }
                }
            }
        } else
            dataHolder.initializeInstance();


        return res;
    }

    /**
     * Searches from the neighbour of yetIndex, wrapping at the ends. The scans always end with a
     * hit because MoveLogger calls this only when some logger is not in timeout. Example: size 3
     * and yetIndex 2 start the right scan at 0; yetIndex 0 starts the left scan at 2.
     */
    private int MoveFrame(String direct, int yetIndex) {
        int index_toGo;
        int index_prev = 0;
        if (direct.equals("right")) {
            boolean find = false;
            index_prev = yetIndex;
            Log.i("mainService", "turn right index prev" + index_prev);
            if (index_prev < dataHolder.getRT_array().size() - 1)
                index_prev++;
            else
                index_prev = 0;

            if (index_prev < 0)
                index_prev = 0;

            Log.i("mainService", "turn right index " + index_prev);

            index_toGo = index_prev;
            while (true) {
                while (index_toGo < dataHolder.getRT_array().size()) {
                    if (!dataHolder.getRT_array().get(index_toGo).GetTimeout()) {
                        return index_toGo;      // logger go to data
                    }
                    index_toGo++;
                }
                // wrap around to the start of the list
                index_toGo = 0;
                if (index_toGo == index_prev)
                    break;
            }
            Log.i("mainService", "turn find right " + find + index_prev);
        } else if (direct.equals("left")) {
            boolean find = false;
            index_prev = yetIndex;
            if (index_prev > 0)
                index_prev--;
            else
                index_prev = dataHolder.getRT_array().size() - 1;

            if (index_prev < 0)
                index_prev = dataHolder.getRT_array().size() - 1;
            Log.i("mainService", "turn left index " + index_prev);
            index_toGo = index_prev;
            while (true) {
                while (index_toGo >= 0) {
                    if (!dataHolder.getRT_array().get(index_toGo).GetTimeout()) {
                        return index_toGo;      // logger go to data
                    }
                    index_toGo--;
                }
                // wrap around to the end of the list
                index_toGo = dataHolder.getRT_array().size() - 1;
                if (index_toGo == index_prev)
                    break;
            }
            Log.i("mainService", "turn find left " + find + index_prev);
        }

        return -1;
    }
}
