package com.elravo.baseutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Null or empty input gives an empty list. The list is fixed-size, so add and remove throw.
     * "a,,b" gives "a", "" and "b", and "a,b," gives "a" and "b".
     */
    public static List<String> parseList(String commaList) {
        return Arrays.asList(StringUtils.split(commaList, ","));
    }
}
