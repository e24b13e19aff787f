package com.meltezo.adv2.loader.convert;

/**
 * desription 接口响应：code 0 RSA 密文，1 明文 JSON，2 DES 密文
 */
public class BaseResponse {
    /**
     * Starts at -1 so that a body without a code is never counted as a success.
     */
    public int code = -1;
    public String message;
    public Object result;

    public boolean isSuccess() {
        return code == 0 || code == 1 || code == 2;
    }
}
