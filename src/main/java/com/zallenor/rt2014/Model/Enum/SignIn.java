/*
 * Three sign-in choices; User starts with none until another is set.
 */
package com.zallenor.rt2014.Model.Enum;

public enum SignIn {
    none,
    facebook,
    google;
}
