package com.elravo.api;

/**
 * The host's settings for the SDK.
 */
public class SdkConfig {

    private String oaid;
    /**
     * False unless the host sets it.
     */
    private boolean encryptRequest;

    public String getOaid() {
        return oaid;
    }

    public SdkConfig setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public boolean getEncryptRequest() {
        return encryptRequest;
    }

    public SdkConfig setEncryptRequest(boolean encryptRequest) {
        this.encryptRequest = encryptRequest;
        return this;
    }
}
