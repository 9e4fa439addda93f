/*
 * Turns a speed figure into text with a unit and rounds floats to a fixed number of decimals.
 * formatSpeed divides by 8, then by 1024 for each unit step, and takes the largest unit whose
 * count is strictly above 1. For example, 8000 gives 8000/8192 ≈ 0.98 KB, which is not above 1, so
 * it falls back to 1000.0B/s.
 */
package com.braterix.wifi.detect.utils;

import java.math.BigDecimal;

public class MathUtil {
    public static String formatSpeed(float speed){
        float masCount=speed/(1024*1024 * 8);
        if(masCount>1) {
            return reserveBit(1, masCount) + "MB/s";
        }
        float kbCount=speed / (1024 * 8);
        if(kbCount>1){
            return reserveBit(1,kbCount)+ "KB/s";
        }
        return reserveBit(1,speed /8)+"B/s";
    }

    /**
     * 变异数保留n位并四舍五入
     *
     * @param count 保留位数
     * @param var   变异数
     * @return
     */
    public static float reserveBit(int count, float var) {
        // BigDecimal(float) keeps the float's exact binary value, so rounding applies to that
        // value. 2.25f is exact and rounds up to 2.3 under HALF_UP.
        BigDecimal bigDecimal = new BigDecimal(var);
        bigDecimal = bigDecimal.setScale(count, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
}
