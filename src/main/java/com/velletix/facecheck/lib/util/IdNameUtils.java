/*
 * Helpers for checking ID-number and name input.
 */
package com.velletix.facecheck.lib.util;

public class IdNameUtils {


    //判断是否含有数字或字母   false没有；为null时返回true
    public static boolean inputCharacter(String cardnum) {
        // A null input yields true.
        boolean result = true;
        if (cardnum != null) {
            int nomber = 0;
            int letter = 0;
            for (int i = 0; i < cardnum.length(); i++) {
                String isstr = cardnum.substring(i, i + 1);
                if ("qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM".contains(isstr)) {
                    letter++;
                } else if ("0123456789".contains(isstr)) {
                    nomber++;
                }
            }
            // True when at least one ASCII letter or digit is present; "张三" gives false and "a张"
            // gives true, while full-width digits do not count.
            result = letter > 0 || nomber > 0;
        }
        return result;
    }

    /**
     * 姓名验证
     */
    public static boolean isValidatedName(String name) {
        return RegexUtils.isName(name);
    }


}
