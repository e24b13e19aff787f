package com.elravo.api;

/**
 * What the SDK hands to its plugins.
 */
public interface ISdkBridge {
}
