/*
 * Declares four constants, logger, daily, info and settings, with no extra state.
 */
package com.zallenor.rt2014.UI.Enum;

public enum FooterIcon {
    logger, daily, info, settings
}
