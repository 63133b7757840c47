package com.velletix.facecheck.lib.bean;

/**
 * define a step enum of the face recognition.
 * 定义的步骤枚举
 *
 */
public enum XYFaceCheckStep {

    /**
     * face_detect_step
     */
    STEP_LIVEPIC_CHECK(1),

    /**
     * face recognition step
     */
    STEP_FACE_CHECK(2);

    XYFaceCheckStep(int value) {
        this.stepValue = value;
    }

    /**
     * The initializer runs before the constructor body, so each constant keeps its own value.
     */
    private int stepValue = 2;

    public int getStepValue() {
        return stepValue;
    }

}
