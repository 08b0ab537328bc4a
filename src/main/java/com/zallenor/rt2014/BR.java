/*
 * Integer ids for data-binding variables, with 0 standing for all of them.
 */
package com.zallenor.rt2014;

public class BR {
    public static final int _all = 0;
    public static final int cnt = 1;
    public static final int cnt_logger = 2;
}
