// Stand-in for the Intermec AIDC SDK's AidcManager (the CN51's scanner service): connects at once.
package com.intermec.aidc;

import android.content.Context;

public class AidcManager {

    public interface IServiceListener {
        void onConnect();

        void onDisconnect();
    }

    public static void connectService(Context context, IServiceListener listener) {
        listener.onConnect();
    }
}
