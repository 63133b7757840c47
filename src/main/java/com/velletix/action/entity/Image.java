package com.velletix.action.entity;

/**
 * One collected picture, as encoded bytes.
 */
public class Image {
    private final byte[] data;

    public Image(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
