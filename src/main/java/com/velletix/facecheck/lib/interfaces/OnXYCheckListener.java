package com.velletix.facecheck.lib.interfaces;

/**
 * The outcome of checkSDK: "00000" when the face check may start, else an error code.
 */
public interface OnXYCheckListener {
    void onChecked(String code, String msg);
}
