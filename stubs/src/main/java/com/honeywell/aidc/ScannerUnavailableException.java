// Stand-in for the Honeywell AIDC SDK's ScannerUnavailableException.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
}
