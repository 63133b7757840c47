package com.velletix.action.interf;

public interface StringCallback {
    /** The response body, or null when the request failed. */
    void onResult(String result);
}
