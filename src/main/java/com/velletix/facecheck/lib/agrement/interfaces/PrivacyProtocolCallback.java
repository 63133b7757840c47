/*
 * Callback for a two-way outcome: onSuccess or onError, each with a code and a message.
 */
package com.velletix.facecheck.lib.agrement.interfaces;

public interface PrivacyProtocolCallback {
    void onSuccess(String code, String msg);

    void onError(String code, String msg);
}
