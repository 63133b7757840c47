/*
 * Holds string constants only: an interface version string and the file names of several .bin
 * model and parameter files, with no behaviour of its own.
 */
package com.velletix.facecheck.lib.bean;

public class Keys {

    public static final String INTERFACE_VERSION = "0.0.4";

    public static final String VELLETIX_FACEDET_V1 = "velletix_facedet_v1.bin";
    public static final String VELLETIX_FACEDET_V1_PARAM = "velletix_facedet_v1.param.bin";

    public static final String NCNN_HAVEVE_MODEL = "ncnn_havEve_model.bin";
    public static final String NCNN_BLINK_MODEL = "ncnn_blink_model.bin";
    public static final String NCNN_TRACKING_WEIGHTS = "ncnn_tracking_weights.bin";

}
