package com.velletix.facecheck.lib.handler;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 处理抽象类
 */
public abstract class BaseHandler<T> {
    /**
     * 业务处理
     *
     * @param map      参数集
     * @param callback 回调通知
     */
    public abstract void handle(@NonNull Map<String, String> map, @NonNull Callback<T> callback);

    /**
     * 回调通知
     *
     * @param <T> 泛型
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onError(String code, String message);
    }
}
