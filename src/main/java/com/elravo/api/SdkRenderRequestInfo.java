package com.elravo.api;

import com.elravo.common.Image;

import java.util.List;

/**
 * What the render service needs to lay out an ad's images.
 */
public class SdkRenderRequestInfo {

    /**
     * The images to lay out, in order.
     */
    public List<Image> images;
    public String slotKey;
    public int createType;
    public String templateId;
    public RequestInfo adRequestInfo;
    public AdRenderParam renderParam;
}
