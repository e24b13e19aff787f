package com.elravo.api.delegate;

import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.ResponseCallback;

/**
 * The host's HTTP connection, used for plugin downloads when the host or the config asks for it.
 */
public interface IHttpConnectDelegate {

    /**
     * The result comes back through callback, not a return value.
     */
    void connect(HttpRequest request, ResponseCallback callback);
}
