/*
 * Receives the final face-check result, whether it succeeded or failed.
 */
package com.velletix.facecheck.lib.interfaces;

import com.velletix.facecheck.lib.bean.XYResultInfo;

public interface OnXYFaceCheckListener {
    void onCallBack(XYResultInfo resultInfo);
}
