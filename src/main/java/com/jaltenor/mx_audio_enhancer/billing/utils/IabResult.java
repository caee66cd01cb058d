package com.jaltenor.mx_audio_enhancer.billing.utils;

/**
 * The outcome of a billing operation: the store's response code, or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only the store's OK code, 0, is a success; every helper code and every other store code
        // is a failure.
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
