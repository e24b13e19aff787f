package com.elravo.api;

/**
 * How the render service draws an ad's images.
 */
public class AdRenderParam {

    /**
     * Zero unless set.
     */
    public int groupImageDividerWidth;

    public void setGroupImageDividerWidth(int width) {
        groupImageDividerWidth = width;
    }
}
