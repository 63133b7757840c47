package com.velletix.action.entity;

/**
 * One frame's detection result, filled in by the engine's aliveDetect.
 */
public class FaceInfo {
    public int land_mark_count;
    /** Bits 3 to 6 flag area_large, area_small, dark and bright. */
    public short face_status;
    /** left, top, right, bottom */
    public int[] face_rect = new int[4];
    public int multi_face;
    /** The engine's current action code. */
    public int alive_action;
    public int collected_image_count;

    public short getFace_status() {
        return face_status;
    }

    public int[] getFace_rect() {
        return face_rect;
    }

    public int getCollected_image_count() {
        return collected_image_count;
    }
}
