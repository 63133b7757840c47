/*
 * Holds the string keys shared by the config map given to XYActionChecker and the maps it hands
 * back to the listener. In the finish result, ERROR maps to an XYActionError. The remaining keys
 * are plain constants whose meaning depends on the code that reads each map.
 */
package com.velletix.action.config;

/**
 * Map keys for the config and result maps. prepare() rejects a config without ACTION_TYPE.
 */
public class XYActionKeys {
    /**
     * 开始检测(入参)
     */
    public static final String ACTION_BEGIN = "action_begin";

    /**
     * 活体类型(入参)
     */
    public static final String ACTION_TYPE        = "action_type";

    /** 错误常量(错误回调返回Key) */
    public static final String ERROR              = "error";

    /** 动作配置(配置返回Key) */
    public static final String ACTION_RESULT      = "action_result";
    public static final String ACTION_CUR_NAME    = "action_name";
    public static final String ACTION_PART_RESULT = "action_part_result";

    // 两个图集返回的人脸状态
    public static final String ACTION_FACE_STATUS = "face_status";
    public static final String ACTION_FACE_COUNT  = "face_count";

    /** 活体key */
    public static final String AREA_LARGE = "area_large";
    /**
     * Each liveness key is only a map key string. Its value type is set by whoever puts it into a
     * map.
     */
    public static final String AREA_SMALL = "area_small";
    public static final String DARK       = "dark";
    public static final String BRIGHT     = "bright";
    public static final String MOUTH      = "mouth";

    public static final String POSTURE  = "posture"; //姿态
    public static final String MOVEMENT = "movement";//运动
    public static final String SECRET_KEY = "LicenseSecret";


    /**
     * 人脸个数key
     */
    public static final String IS_MULTI_FACE = "is_multi_face";

    /**
     * 动作信息最新得
     */
    public static final String ALIVE_ACTION = "alive_action";
}
