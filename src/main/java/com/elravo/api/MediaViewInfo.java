package com.elravo.api;

import android.view.ViewGroup;

/**
 * The media view of a video ad and the options of its extra images.
 */
public class MediaViewInfo {

    /**
     * Both fields are null until set.
     */
    public ViewGroup mediaView;
    public BitmapOption extImageBitmapOption;
}
