// Stand-in for the Honeywell AIDC SDK's UnsupportedPropertyException.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
}
