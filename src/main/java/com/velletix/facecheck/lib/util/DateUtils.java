/*
 * Formats the current time with the given pattern in the default locale, using a new formatter on
 * each call.
 */
package com.velletix.facecheck.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String PATTERN_YYYYMMddHHMMSS = "yyyyMMddHHmmss";

    public static String getCurrentDateString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
