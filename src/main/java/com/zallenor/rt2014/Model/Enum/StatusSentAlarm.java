/*
 * Four sending stages, declared in order from None to SentEnd.
 */
package com.zallenor.rt2014.Model.Enum;

public enum StatusSentAlarm {
    None,
    ToSendAlarm,
    EndAlarm,
    SentEnd;
}
