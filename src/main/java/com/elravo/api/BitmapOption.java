package com.elravo.api;

/**
 * Options for an ad's extra images.
 */
public class BitmapOption {

    /**
     * False unless set.
     */
    public boolean needGroupImageDivider;
}
