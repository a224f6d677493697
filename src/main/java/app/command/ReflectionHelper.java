package app.command;

import app.bitmap.Argument;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {

    public static Object createInstance(final Class clazz, final Argument[] args)
    throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The arguments must fit the first public constructor returned. getConstructors returns
        // constructors in no particular order.
        final Constructor ctor = clazz.getConstructors()[0];
        final Object[] objs = Argument.valuesOf(args);
        Object result = ctor.newInstance(objs);
        return result;
    }

    public static void invokeMethod(final Object target, final String methodName, final Argument[] args)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Class[] clazzes = Argument.classesOf(args);
        // Only public methods whose parameter classes exactly match those from classesOf are
        // found.
        final Method method = target.getClass().getMethod(methodName, clazzes);
        method.invoke(target, Argument.valuesOf(args));
    }

}
