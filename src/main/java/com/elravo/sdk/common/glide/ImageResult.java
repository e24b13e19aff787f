package com.elravo.sdk.common.glide;

/**
 * A loaded image; the splash product keeps the slot icon's under 1025.
 */
public class ImageResult {
}
