/*
 * Empty class with no fields or methods, so it adds no behaviour.
 */
package com.zallenor.rt2014.Common;

public class CompressString {
}
