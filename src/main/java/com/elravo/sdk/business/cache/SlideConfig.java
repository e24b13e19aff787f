package com.elravo.sdk.business.cache;

/**
 * The slide view's hint text for a slot.
 */
public class SlideConfig {

    /**
     * Set once by the constructor; a null title is kept as given.
     */
    public final String title;

    public SlideConfig(String title) {
        this.title = title;
    }
}
