// Stand-in for the vendor barcode API's UserPreference settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class UserPreference {
    public int addonSecurityLevel;
    public int laserOnTime;
    public int timeoutBetweenSameSymbol;
}
