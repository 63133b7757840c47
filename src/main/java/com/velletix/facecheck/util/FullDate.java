/*
 * Holds one process-wide error count as a public static field with accessors.
 */
package com.velletix.facecheck.util;

public class FullDate {
    public static int errorcount = 0;

    public static int getErrorcount() {
        return errorcount;
    }

    public static void setErrorcount(int errorcount) {
        FullDate.errorcount = errorcount;
    }
}
