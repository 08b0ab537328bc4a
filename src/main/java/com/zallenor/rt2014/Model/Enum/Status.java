/*
 * Six status values, with ok declared first and so at ordinal zero.
 */
package com.zallenor.rt2014.Model.Enum;

public enum Status {
    ok,
    alarm,
    warnLo,
    warnHi,
    alaLo,
    alaHi;
}
