package com.tencent.visualchecker.util;

public class MathUtil {

    /**
     * How many screen pixels one magnifier edge shows: the count itself when odd, else one less,
     * so that one pixel sits in the centre.
     */
    public static int calcSampleSize(int count) {
        return count % 2 == 1 ? count : count - 1;
    }

    /**
     * 0 for text that is not a whole number.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
