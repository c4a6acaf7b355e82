/*
 * Wraps a Bundle received from the read service and gives subclasses such as RfData protected
 * access to it; getBundleData returns the string stored under a key, or an empty string when there
 * is none.
 */
package eu.ralvoza.readUtils.common;

import android.os.Bundle;

/**
 * Base abstract object containing Bundle instance used to pass data between application and readService.
 */
public abstract class ReadData {
    protected Bundle originalBundle;

    public ReadData(Bundle b) {
        this.originalBundle = b;
    }

    /**
     * Method used to get data from the base Bundle object
     *
     * @param key String key to get the associated value
     * @return {@link String} value of the data or empty String if no data found
     */
    public String getBundleData(String key) {
        return originalBundle.getString(key, "");
    }
}
