/*
 * Holds the common reply fields that Gson fills by reflection: success by its field name, and code
 * and message under XYConstant's keys. A key absent from the JSON leaves false or null.
 */
package com.velletix.facecheck.lib.bean;

import com.google.gson.annotations.SerializedName;
import com.velletix.facecheck.lib.util.XYConstant;

/**
 * 服务端返回的公共字段，由Gson解析
 */
public class BaseResponse {

    private boolean success;

    @SerializedName(XYConstant.KEY_CODE)
    private String errorCode;

    @SerializedName(XYConstant.KEY_MSG)
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
