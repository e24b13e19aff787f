package com.elravo.sdk.business.adn.data;

/**
 * Hears an ADN's ads once their data is ready.
 */
public interface AdnDataListener<T> {
}
