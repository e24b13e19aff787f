package com.elravo.sdk.util;

public final class ReflectUtil {

    /**
     * Calls a public static no-argument method by name; lookup and invocation failures reach the
     * caller as checked exceptions.
     */
    public static Object invokeStatic(String className, String methodName) throws Exception {
        return Class.forName(className).getMethod(methodName).invoke(null);
    }
}
