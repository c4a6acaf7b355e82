/*
 * Describes one trigger button event from the reader: which button, and whether it is pressed or
 * double-pressed. RfManager builds it from the EXTRA_1 Bundle of a MSG_TRIGGER_STATE_CHANGED
 * feedback. createBundle writes the same three keys the Bundle constructor reads, so a round trip
 * keeps every field. The setters allow the pressed flags to change after construction.
 */
package eu.ralvoza.readUtils.rfid;

import android.os.Bundle;

import java.io.Serializable;

/**
 * This class contains all the data related to a rfid reader trigger which can be useful:
 * <ul>
 *     <li>isPressed: if the trigger is pressed</li>
 *     <li>isDoublePressed: if the trigger is double pressed</li>
 *     <li>buttonType: indicating trigger button ID</li>
 * </ul>
 */
public class TriggerState implements Serializable {
    /**
     * Button ids stored under TS_BUT_TYPE; NO_BTN is also the fallback when no id is present.
     */
    public static final int NO_BTN = 0;
    public static final int BTN_SCAN = 1;

    private static final String TS_IS_PRESSED = "TS_IS_PRESSED";
    private static final String TS_IS_DOUBLE_PRESSED = "TS_IS_DOUBLE_PRESSED";
    private static final String TS_BUT_TYPE = "TS_BUT_TYPE";

    private boolean isPressed;
    private boolean isDoublePressed;
    private int buttonType = NO_BTN;

    /**
     * Leaves isDoublePressed false; call setDoublePressed afterwards to set it.
     */
    public TriggerState(int buttonType, boolean isPressed) {
        this.isPressed = isPressed;
        this.buttonType = buttonType;
    }

    /**
     * Creates a TriggerState object containing all the data to retrieve from bundle
     *
     * @param b {@link Bundle} used to create a TriggerState instance
     */
    public TriggerState(Bundle b) {
        // A null Bundle or missing keys give NO_BTN with both flags false, the same as an
        // unpressed event with no button.
        if (b != null) {
            buttonType = b.getInt(TS_BUT_TYPE, NO_BTN);
            isDoublePressed = b.getBoolean(TS_IS_DOUBLE_PRESSED, false);
            isPressed = b.getBoolean(TS_IS_PRESSED, false);
        }
    }

    /**
     * Creates a Bundle object containing all the data of TriggerState to be sent to the ReadService application
     * @see eu.ralvoza.readUtils.common.GlobalIntentValues
     *
     * @return {@link Bundle} containing all the trigger state
     */
    public Bundle createBundle() {
        Bundle b = new Bundle();
        b.putInt(TS_BUT_TYPE, buttonType);
        b.putBoolean(TS_IS_PRESSED, isPressed);
        // All three fields are always written, false values included, so the Bundle constructor
        // never needs its fallbacks for a Bundle made here.
        b.putBoolean(TS_IS_DOUBLE_PRESSED, isDoublePressed);

        return b;
    }

    /**
     * Will return {@link TriggerState#BTN_SCAN} if it was the scan button
     *
     * @return {@code int} button id of the button which has changed state
     */
    public int getButtonType() {
        return buttonType;
    }

    /**
     * It claims if the trigger is double pressed
     *
     * @return {@code true} if the button was double pressed
     */
    public boolean isDoublePressed() {
        return isDoublePressed;
    }

    public void setDoublePressed(boolean doublePressed) {
        isDoublePressed = doublePressed;
    }

    /**
     * It claims if the trigger is pressed
     *
     * @return {@code true} if the button is pressed
     */
    public boolean isPressed() {
        return isPressed;
    }

    /**
     * Set if the trigger has been pressed
     *
     * @param pressed if the button has been pressed
     */
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }
}
