/*
 * Name check: the whole string must be Han characters, optionally joined by single middle dots;
 * null or empty fails.
 */
package com.velletix.facecheck.lib.util;

/**
 * 正则校验
 */
public class RegexUtils {
    /**
     * 汉字姓名，少数民族姓名中间可用间隔号“·”
     */
    private static final String REGEX_NAME = "[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*";

    public static boolean isName(String name) {
        return name != null && name.matches(REGEX_NAME);
    }
}
