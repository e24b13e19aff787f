package com.elravo.sdk.service;

import com.elravo.api.ISdkExTouchAreaService;

/**
 * The extended click area of one native ad, built from its touch params.
 */
public class ExTouchAreaService implements ISdkExTouchAreaService {

    private final TouchParams mParams;

    /**
     * Holds the given params by reference, so later changes to them show here.
     */
    public ExTouchAreaService(TouchParams params) {
        mParams = params;
    }
}
