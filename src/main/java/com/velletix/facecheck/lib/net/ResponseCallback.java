/*
 * Network result callback: a typed value on success, an ErrorCode on failure.
 */
package com.velletix.facecheck.lib.net;

import com.velletix.facecheck.lib.util.ErrorCode;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorCode code);
}
