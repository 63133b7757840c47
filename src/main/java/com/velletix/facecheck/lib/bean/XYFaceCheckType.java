package com.velletix.facecheck.lib.bean;

/**
 * What the face-check screen asks of the person; getDesc() is the tip shown (and spoken).
 */
public enum XYFaceCheckType {
    TYPE_FACE_FRAME("请将脸部置于框内"),
    TYPE_PASS("检测通过"),
    TYPE_BLINK("眨眨眼"),
    TYPE_SHAKE_LEFT("向左摇头"),
    TYPE_SHAKE_RIGHT("向右摇头"),
    TYPE_NOD("点点头"),
    TYPE_OPEN_MOUTH("张张嘴"),
    TYPE_LARGE("请离远一点"),
    TYPE_SMALL("请靠近一点"),
    TYPE_BRIGHT("光线太亮"),
    TYPE_DARK("光线太暗");

    private final String desc;

    XYFaceCheckType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
