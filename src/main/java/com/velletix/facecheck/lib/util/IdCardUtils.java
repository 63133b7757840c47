/*
 * Checks the shape of a Chinese ID number: 15 digits, or 17 digits plus a check character verified
 * by a weighted sum.
 */
package com.velletix.facecheck.lib.util;

/**
 * 身份证号码校验
 */
public class IdCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 15位号码：全部为数字；18位号码：前17位为数字，末位为ISO 7064 MOD 11-2校验码（可为X）
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            return idcard.matches("\\d{15}");
        }
        if (idcard.length() != 18 || !idcard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes CHECK_CODES. For example, a sum of 167 gives 167 % 11 =
        // 2, so the last character must be X or x.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }
}
