/*
 * Defines the error codes of the liveness check and wraps one code together with a Chinese
 * description. buildDescription works out the description once, in the constructor, and
 * getErrorDescription and toString only read it afterwards.
 */
package com.velletix.action.config;

import java.util.Locale;

/**
 * Describe:检测错误码
 */

public final class XYActionError {

    public static final int UNKNOWN = 1001;
    /**
     * Equals 1002. It is the only code whose description includes the extra info passed to the
     * constructor.
     */
    public static final int WRONG_ARGS = UNKNOWN + 1;

    /** MODEL模型文件 */
    public static final int FAILED_ERROR_MODELFILE_EMPTY = 1007;
    public static final int FAILED_ERROR_MODELFILE_DATA_ERROR = 1008;

    /** 引擎繁忙 */
    public static final int BUSY = 1009;
    public static final int CANCELED = 1010;
    public static final int SDK_CHECK_FAIL = 1014;
    public static final int ALIVE_ACTION_FAILED = 1015;
    public static final int TIMEOUT = 1016;

    /** 动作出错误:触发错误条件 */
    public static final int ACTION_FAILED_NO_FACE = 1017;
    public static final int ACTION_BIG              = 1018; // 动作幅度过大
    public static final int FAILED_ACTION_ERROR     = 1019;
    public static final int FAILED_ACTION_NO_FACE   = 1021;

    public static final int NOT_PREPARED            = 1102;
    /**  错误码   */
    private int errorCode;

    /** 错误描述 */
    private String description;

    /**
     * With no extra info, WRONG_ARGS gets the description 参数缺失: with nothing after the colon.
     */
    public XYActionError(int errorCode) {
        this.errorCode = errorCode;
        this.description = buildDescription(errorCode, "");
    }

    /**
     * For every code except WRONG_ARGS, extraInfo is ignored. For example, SDK_CHECK_FAIL with a
     * message still reads SDK校验失败.
     */
    public XYActionError(int errorCode, String extraInfo) {
        this.errorCode = errorCode;
        this.description = buildDescription(errorCode, extraInfo);
    }

    private String buildDescription(int errCode, String errInfo) {
        // Codes without a case keep this fallback text. That includes UNKNOWN itself and any
        // number not listed below.
        String str = "未知错误";
        switch (errCode) {
            case WRONG_ARGS:
                str = "参数缺失:" + errInfo;
                break;
            case FAILED_ERROR_MODELFILE_EMPTY:
                str = "模型文件不存在";
                break;
            case FAILED_ERROR_MODELFILE_DATA_ERROR:
                str = "模型数据不合法";
                break;
            case BUSY:
                str = "引擎忙";
                break;
            case CANCELED:
                str = "已取消";
                break;
            case SDK_CHECK_FAIL:
                str = "SDK校验失败";
                break;
            case ALIVE_ACTION_FAILED:
                str = "动作检测失败";
                break;
            case TIMEOUT:
                str = "检测超时";
                break;

            case ACTION_FAILED_NO_FACE:
                str = "长时间未检测到人像";
                break;
            case ACTION_BIG:
                str = "动作幅度过大";
                break;
            case FAILED_ACTION_ERROR:
                str = "请按要求做动作";
                break;
            case FAILED_ACTION_NO_FACE:
                str = "未采集到人脸";
                break;
            case NOT_PREPARED:
                str = "未准备好，需要先调用相应的prepare方法.";
                break;
        }
        return str;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    @Override
    public String toString() {
        // The description comes first and the code follows in parentheses. For example, new
        // XYActionError(TIMEOUT) prints 检测超时(1016), and new XYActionError(WRONG_ARGS, "context")
        // prints 参数缺失:context(1002).
        return String.format(Locale.getDefault(), "%s(%d)", description, errorCode);
    }
}
