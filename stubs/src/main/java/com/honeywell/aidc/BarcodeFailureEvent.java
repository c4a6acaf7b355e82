// Stand-in for the Honeywell AIDC SDK's BarcodeFailureEvent: a decode that found no code.
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
