package com.elravo.sdk.constant;

/**
 * Marks a click that came from a shake: its click type (4 = shake) and action type.
 */
public class ShakeAction {

    private final int mClickType;
    private int mType;

    /**
     * A clickType of 4 marks a shake; the action type is set separately with setType.
     */
    public ShakeAction(int clickType) {
        mClickType = clickType;
    }

    public void setType(int type) {
        mType = type;
    }
}
