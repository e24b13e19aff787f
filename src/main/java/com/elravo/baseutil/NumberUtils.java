package com.elravo.baseutil;

public final class NumberUtils {

    public static float parseFloat(String s, float def) {
        try {
            // Null, empty or non-numeric input gives def; " 12.5 " gives 12.5 after trimming.
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
