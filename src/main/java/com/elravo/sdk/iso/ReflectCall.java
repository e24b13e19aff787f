package com.elravo.sdk.iso;

import com.elravo.logger.util.RunLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls classes and members by name; parameter types come from the JVM descriptor. A failure is
 * logged and gives null, or the default of a primitive result.
 */
public final class ReflectCall {

    private static final String TAG = "ReflectCall";

    public static Object invokeStatic(Object[] args, String className, String methodName, String desc) {
        return callStatic(className, methodName, desc, args);
    }

    public static void invokeStaticVoid(Object[] args, String className, String methodName, String desc) {
        callStatic(className, methodName, desc, args);
    }

    public static Object invokeStaticMethod(Object[] args, String className, String methodName, String desc) {
        return callStatic(className, methodName, desc, args);
    }

    public static Object invokeStaticObject(Object[] args, String className, String methodName, String desc) {
        return callStatic(className, methodName, desc, args);
    }

    public static Object invoke(Object[] args, String className, String methodName, String desc) {
        return callStatic(className, methodName, desc, args);
    }

    /**
     * Overload resolution: a first argument typed Object[], or a bare null, picks invoke(Object[],
     * ...) above and makes a static call. To read a static field, use getStaticField.
     */
    public static Object invoke(Object target, String className, String fieldName, String fieldDesc) {
        return readField(target, className, fieldName, fieldDesc);
    }

    public static Object invoke(Object target, Object[] args, String className, String methodName, String desc) {
        return callInstance(target, className, methodName, desc, args);
    }

    public static Object invokeMethod(Object target, Object[] args, String className, String methodName, String desc) {
        return callInstance(target, className, methodName, desc, args);
    }

    public static void invokeVoid(Object target, Object[] args, String className, String methodName, String desc) {
        callInstance(target, className, methodName, desc, args);
    }

    public static void invokeVoidMethod(Object target, Object[] args, String className, String methodName, String desc) {
        callInstance(target, className, methodName, desc, args);
    }

    public static Object invokeObject(Object target, Object[] args, String className, String methodName, String desc) {
        return callInstance(target, className, methodName, desc, args);
    }

    public static Object invokeBoolean(Object target, Object[] args, String className, String methodName, String desc) {
        return callInstance(target, className, methodName, desc, args);
    }

    public static Object invokeInterfaceMethod(Object target, Object[] args, String className, String methodName, String desc) {
        return callInstance(target, className, methodName, desc, args);
    }

    public static void callWithArgs(Object target, Object[] args, String className, String methodName, String desc) {
        callInstance(target, className, methodName, desc, args);
    }

    public static void callVoid(Object target, Object[] args, String className, String methodName, String desc) {
        callInstance(target, className, methodName, desc, args);
    }

    public static Object call(Object target, String className, String fieldName, String fieldDesc) {
        return readField(target, className, fieldName, fieldDesc);
    }

    public static Object getField(Object target, String className, String fieldName, String fieldDesc) {
        return readField(target, className, fieldName, fieldDesc);
    }

    public static Object getFieldValue(Object target, String className, String fieldName, String fieldDesc) {
        return readField(target, className, fieldName, fieldDesc);
    }

    public static Object getStaticField(String className, String fieldName, String fieldDesc) {
        return readField(null, className, fieldName, fieldDesc);
    }

    /**
     * No conversion is done: value must fit the field's type, with wrappers unboxed for primitive
     * fields. On failure the field is left as it was and only a log line marks it.
     */
    public static void setField(Object target, Object value, String className, String fieldName) {
        try {
            findField(Class.forName(className), fieldName).set(target, value);
        } catch (Throwable e) {
            RunLog.e(TAG, "setField " + className + "." + fieldName + " failed", e);
        }
    }

    /**
     * desc is the constructor descriptor, e.g. "(ILjava/lang/String;)V"; its return part is
     * ignored. Private constructors are reached too.
     */
    public static Object newInstance(Object[] args, String className, String desc) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes(desc));
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            RunLog.e(TAG, "newInstance " + className + desc + " failed", e);
            return null;
        }
    }

    private static Object callStatic(String className, String methodName, String desc, Object[] args) {
        return callInstance(null, className, methodName, desc, args);
    }

    /**
     * A null target calls a static method. If the call fails, the default is chosen from the
     * return type after ')': "(I)J" gives 0L, "V" and object types give null.
     */
    private static Object callInstance(Object target, String className, String methodName, String desc, Object[] args) {
        try {
            return findMethod(Class.forName(className), methodName, parameterTypes(desc)).invoke(target, args);
        } catch (Throwable e) {
            RunLog.e(TAG, "call " + className + "." + methodName + desc + " failed", e);
            return defaultValue(desc.charAt(desc.indexOf(')') + 1));
        }
    }

    private static Object readField(Object target, String className, String fieldName, String fieldDesc) {
        try {
            return findField(Class.forName(className), fieldName).get(target);
        } catch (Throwable e) {
            RunLog.e(TAG, "read " + className + "." + fieldName + " failed", e);
            return defaultValue(fieldDesc.charAt(0));
        }
    }

    /**
     * Public methods are found first, inherited ones included. After that each class up the chain
     * is searched for a declared one, private included. The first NoSuchMethodException is
     * rethrown when nothing is found.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, types);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw e;
        }
    }

    /**
     * Only superclasses are searched, not interfaces. The nearest declaration wins, so a field in
     * a subclass hides one of the same name above it.
     */
    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }

    /**
     * Example: "(I[Ljava/lang/String;J)V" gives int, String[], long. The leading '[' are skipped
     * to find where each type ends; an object type ends at ';'.
     */
    private static Class<?>[] parameterTypes(String desc) throws ClassNotFoundException {
        List<Class<?>> types = new ArrayList<>();
        int end = desc.indexOf(')');
        int i = desc.indexOf('(') + 1;
        while (i < end) {
            int next = i;
            while (desc.charAt(next) == '[') {
                next++;
            }
            next = desc.charAt(next) == 'L' ? desc.indexOf(';', next) + 1 : next + 1;
            types.add(typeOf(desc.substring(i, next)));
            i = next;
        }
        return types.toArray(new Class<?>[0]);
    }

    private static Class<?> typeOf(String desc) throws ClassNotFoundException {
        switch (desc.charAt(0)) {
            case 'Z': return boolean.class;
            case 'B': return byte.class;
            case 'C': return char.class;
            case 'S': return short.class;
            case 'I': return int.class;
            case 'J': return long.class;
            case 'F': return float.class;
            case 'D': return double.class;
            case 'L': return Class.forName(desc.substring(1, desc.length() - 1).replace('/', '.'));
            // Array descriptors land here and become dotted JVM names such as
            // "[Ljava.lang.String;" or "[I", which Class.forName accepts.
            default: return Class.forName(desc.replace('/', '.'));
        }
    }

    /**
     * Primitives get their zero so that a caller unboxing the result does not hit null; everything
     * else, 'V' included, gets null.
     */
    private static Object defaultValue(char type) {
        switch (type) {
            case 'Z': return false;
            case 'B': return (byte) 0;
            case 'C': return (char) 0;
            case 'S': return (short) 0;
            case 'I': return 0;
            case 'J': return 0L;
            case 'F': return 0f;
            case 'D': return 0d;
            default: return null;
        }
    }
}
