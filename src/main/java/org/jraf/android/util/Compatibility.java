/*
 * Calls a public method by name through reflection. It returns the method's result, or null when
 * the method is missing, not accessible or throws.
 */
package org.jraf.android.util;

import java.lang.reflect.Method;

public class Compatibility {

    public static Object invokeIfPossible(Object target, String method, boolean arg) {
        Class<?>[] classes = new Class[] {boolean.class};
        Object res = null;
        try {
            Method m = target.getClass().getMethod(method, classes);
            res = m.invoke(target, arg);
        } catch (Exception e) {
        }
        return res;
    }

    public static Object invokeIfPossible(Object target, String method, Object... objs) {
        Class<?>[] classes = new Class[objs.length];
        for (int i = 0; i < objs.length; i++) {
            // Parameter types come from the arguments' runtime classes, so a method declared with
            // a primitive or supertype parameter is not matched and the result is null.
            classes[i] = objs[i].getClass();
        }
        Object res = null;
        try {
            Method m = target.getClass().getMethod(method, classes);
            res = m.invoke(target, objs);
        } catch (Exception e) {
        }
        return res;
    }
}
