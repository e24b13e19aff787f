package com.elravo.api;

/**
 * Why an ad load failed.
 */
public class AdError {

    /**
     * A shared instance; toString prints it as "102: " followed by the message.
     */
    public static final AdError TEMPLATE_ERROR = new AdError(102, "no ad matches a render template");

    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
