package com.velletix.facecheck.lib.bean;

/**
 * 活体检查回调上报的返回
 */
public class CallbackInfo extends BaseResponse {
}
