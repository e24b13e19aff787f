package com.elravo.sdk.business.adn;

/**
 * Loads the ADNs of a slot; an ADN may take the loader's agent to load through it.
 */
public class AdnLoader {

    /**
     * No methods here; applyLoadAgent receives it typed by the ADN's ad type.
     */
    public interface Agent<T> {
    }
}
