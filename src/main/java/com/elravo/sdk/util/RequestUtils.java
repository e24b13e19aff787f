package com.elravo.sdk.util;

import com.elravo.api.RequestInfo;

import java.util.Arrays;

/**
 * What the host's request allows.
 */
public final class RequestUtils {

    /**
     * The request opts in to showing videos as images for an ADN by naming its key in the app
     * param video_as_image_adns (a comma list).
     */
    public static boolean supportsVideoAsImage(RequestInfo requestInfo, String adnKey) {
        // A missing appParams map or a missing key means no opt-in.
        String adns = requestInfo.appParams == null ? null : requestInfo.appParams.get("video_as_image_adns");
        // Entries must match exactly, so spaces after commas break matching: "a, b" never contains
        // "b".
        return adns != null && Arrays.asList(adns.split(",")).contains(adnKey);
    }
}
