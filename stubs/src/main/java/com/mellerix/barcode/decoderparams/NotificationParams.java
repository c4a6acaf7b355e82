// Stand-in for the vendor barcode API's NotificationParams settings (decoder parameters of the barcode service).
package com.mellerix.barcode.decoderparams;

public class NotificationParams {
    public int ledDuration;
    public int vibrationCounter;
}
