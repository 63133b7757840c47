/*
 * Reply parsed by Gson whose boolean data is false when the key is absent.
 */
package com.velletix.facecheck.lib.bean;

/**
 * License校验的返回，data为true时授权通过
 */
public class LicenseResponse extends BaseResponse {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
