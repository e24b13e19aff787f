package com.elravo.baseutil;

import java.util.regex.Pattern;

public final class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String[] split(String s, String separator) {
        // The separator is quoted, so "." or "|" split literally; trailing empty parts are
        // dropped.
        return isEmpty(s) ? new String[0] : s.split(Pattern.quote(separator));
    }

    public static int parseInt(String s, int def) {
        try {
            // Null or unparsable input gives def; " 42 " gives 42 after trimming.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
