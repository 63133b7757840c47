/*
 * Preview events: the current tip type, success, or failure with a code and message.
 */
package com.velletix.facecheck.lib.interfaces;

import com.velletix.facecheck.lib.bean.XYFaceCheckType;

public interface OnXYPreviewListener {
    void onTypeChanged(XYFaceCheckType type);

    void onSuccess();

    void onFailure(String code, String msg);
}
