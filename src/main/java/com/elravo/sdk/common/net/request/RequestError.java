package com.elravo.sdk.common.net.request;

/**
 * Wraps whatever stopped a response from arriving; the reason is in getCause.
 */
public class RequestError extends Exception {

    public RequestError(Throwable cause) {
        super(cause);
    }
}
