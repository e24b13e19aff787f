package com.elravo.sdk.service;

/**
 * Hears an ad whose structured content was parsed.
 */
public interface AdStructCallback {
}
