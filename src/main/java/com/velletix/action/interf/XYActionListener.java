package com.velletix.action.interf;

import java.util.List;
import java.util.Map;

/**
 * Called on the main thread by XYActionChecker.
 */
public interface XYActionListener {
    void onReady();

    void onStatusChanged(Map<String, Object> status);

    void onCollectedImages(List<byte[]> images);

    void onFinish(Map<String, Object> result);
}
