/*
 * An immutable pair of a response code and a message. Success means code 0 only, so every other
 * code, the helper's negative ones included, is a failure; for example, a cancel prints as
 * "IabResult: User canceled (response -1005)".
 */
package com.vallaria.overseasdk.platform.googlepay.util;

/**
 * 一次应用内支付操作的结果: response 0 为成功
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
