// Stand-in for the Honeywell AIDC SDK's ScannerNotClaimedException.
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
}
