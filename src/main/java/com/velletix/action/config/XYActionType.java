package com.velletix.action.config;

/**
 * 活体动作类型. The engine knows each type's action sequence by its id: ACTION12 a nod, then a
 * blink; ACTION13 and ACTION14 a blink. While it runs, the engine reports its current action as
 * one of the ALIVE_* codes (FaceInfo.alive_action).
 */
public enum XYActionType {
    ACTION12(12),
    ACTION13(13),
    ACTION14(14);

    /** The engine's action codes. 0, 1, 2 and negative values are its result codes, never actions. */
    public static final int ALIVE_BLINK = 3;
    public static final int ALIVE_NOD = 4;
    public static final int ALIVE_SHAKE_LEFT = 5;
    public static final int ALIVE_SHAKE_RIGHT = 6;
    public static final int ALIVE_OPEN_MOUTH = 7;

    private final int actionID;

    XYActionType(int actionID) {
        this.actionID = actionID;
    }

    /** The id handed to the engine's setAliveType. */
    public int getActionID() {
        return actionID;
    }

    /**
     * The tip for the engine's current action code; "" for a code that names no action.
     */
    public String getActionTip(int aliveAction) {
        switch (aliveAction) {
            case ALIVE_BLINK:
                return "请眨眨眼";
            case ALIVE_NOD:
                return "请点点头";
            case ALIVE_SHAKE_LEFT:
                return "请向左摇头";
            case ALIVE_SHAKE_RIGHT:
                return "请向右摇头";
            case ALIVE_OPEN_MOUTH:
                return "请张张嘴";
            default:
                return "";
        }
    }
}
