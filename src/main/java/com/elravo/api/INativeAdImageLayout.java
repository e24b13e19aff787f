package com.elravo.api;

/**
 * A view group laying out a native ad's images.
 */
public interface INativeAdImageLayout {

    /**
     * Called when the layout is done with, to release what it holds.
     */
    void destroy();
}
