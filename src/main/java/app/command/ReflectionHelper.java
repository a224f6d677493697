/*
 * Builds objects and calls methods by reflection from parsed Argument arrays. Argument values are
 * unwrapped with Argument.valuesOf. For objects they pick a public constructor by count and type
 * fit; for calls, a public method is looked up by the exact classes from Argument.classesOf.
 */
package app.command;

import app.bitmap.Argument;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {

    public static Object createInstance(final Class clazz, final Argument[] args)
    throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The public constructor whose parameters fit the argument values is used; getConstructors
        // returns constructors in no particular order.
        final Object[] objs = Argument.valuesOf(args);
        final Constructor ctor = findConstructor(clazz, objs);
        return ctor.newInstance(objs);
    }

    /**
     * Picks the first constructor, in getConstructors order, with as many parameters as values.
     * Each parameter must accept its value: a primitive only needs a non-null value, and a
     * reference type takes null or an instance. If none fits, the first constructor is returned
     * anyway.
     */
    private static Constructor findConstructor(final Class clazz, final Object[] objs) {
        final Constructor[] ctors = clazz.getConstructors();
        for (final Constructor c : ctors) {
            final Class[] types = c.getParameterTypes();
            if (types.length != objs.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = types[i].isPrimitive() ? objs[i] != null : objs[i] == null || types[i].isInstance(objs[i]);
            }
            if (fits) {
                return c;
            }
        }
        return ctors[0];
    }

    public static void invokeMethod(final Object target, final String methodName, final Argument[] args)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Class[] clazzes = Argument.classesOf(args);
        // getMethod needs the parameter classes to match exactly, so a subclass argument does not
        // find a method declared with its superclass.
        final Method method = target.getClass().getMethod(methodName, clazzes);
        method.invoke(target, Argument.valuesOf(args));
    }

}
