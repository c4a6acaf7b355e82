/*
 * Application subclass whose onCreate adds nothing beyond the superclass call.
 */
package eu.ralvoza.readServiceApp;

import android.app.Application;

public class OnScanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
