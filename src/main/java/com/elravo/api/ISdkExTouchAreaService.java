package com.elravo.api;

/**
 * Enlarges the click area of a native ad.
 */
public interface ISdkExTouchAreaService {
}
