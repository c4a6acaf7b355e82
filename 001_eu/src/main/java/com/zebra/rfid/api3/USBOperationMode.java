package com.zebra.rfid.api3;

/**
 * Mutable holder for a USB mode and an LLRP override flag.
 */
public class USBOperationMode {
    private USB_OPERATION_MODE mode;
    private boolean allowLLRPConnectionOverride;

    //Default USB operation mode is "ActiveSync", and AllowLLRPConnectionOverride is false.
    public USBOperationMode() {
        mode = USB_OPERATION_MODE.ACTIVE_SYNC;
        allowLLRPConnectionOverride = false;
    }

    /**
     * This function is the parameterized constructor to initialize setting the usb port mode.
     * @param  mode USB operation mode
     * @param  allowLLRPConnectionOverride LLRP connection override flag
     */
    public USBOperationMode(USB_OPERATION_MODE mode, boolean allowLLRPConnectionOverride) {
        this.mode = mode;
        this.allowLLRPConnectionOverride = allowLLRPConnectionOverride;
    }

    /**
     * This function gets the USB operation mode.
     * @return USB operation mode
     */
    public USB_OPERATION_MODE getMode() {
        return mode;
    }

    /**
     * This function sets the usb port mode
     * @param  mode USB_OPERATION_MODE value.
     */
    public void setMode(USB_OPERATION_MODE mode) {
        this.mode = mode;
    }


    /**
     * This function gets the connection override.
     * @return LLRP connection override flag
     */
    public boolean getAllowLLRPConnectionOverride() {
        return allowLLRPConnectionOverride;
    }

    /**
     * This function sets the connection override.
     * @param  allowLLRPConnectionOverride LLRP connection override flag
     */
    public void setAllowLLRPConnectionOverride(boolean allowLLRPConnectionOverride) {
        this.allowLLRPConnectionOverride = allowLLRPConnectionOverride;
    }

}
