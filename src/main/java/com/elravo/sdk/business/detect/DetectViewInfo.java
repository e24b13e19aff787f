package com.elravo.sdk.business.detect;

/**
 * What an ADN tells the splash view detector about one of its views.
 */
public class DetectViewInfo {
}
