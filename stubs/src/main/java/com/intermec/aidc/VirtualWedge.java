// Stand-in for the Intermec AIDC SDK's VirtualWedge (the CN51's one keyboard wedge), on as the device starts.
package com.intermec.aidc;

public class VirtualWedge {

    private static boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnable(boolean enable) throws VirtualWedgeException {
        enabled = enable;
    }
}
