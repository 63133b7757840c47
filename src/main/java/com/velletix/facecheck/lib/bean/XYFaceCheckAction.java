package com.velletix.facecheck.lib.bean;

/**
 * define a action enum of the live eye test
 * 定义的动作枚举
 *
 */
public enum XYFaceCheckAction {

    /**
     * 眨眨眼
     */
    ACTION_BLINK_OTHERONE,

    /**
     * 眨眨眼
     *
     */
    ACTION_BLINK_OTHERTWO,

    /**
     * 先点头、后眨眼
     *
     */
    ACTION_BLINK_NOD_OTHERTWO,

}
