package beldetia.marvin.util;

import java.lang.reflect.InvocationTargetException;

/**
 * A module loaded by class name. Short names such as "sketch.swing.FormatDialog" are resolved
 * against the package beldetia.marvin; full names are used as they are.
 */
public abstract class MarvinModule {
    private static final String PREFIX = "beldetia.marvin.";

    /** Creates the named class with its no-argument constructor; null (reported) if that fails. */
    public static Object load(String className, Object requester) {
        try {
            return load(className, new Class[0], new Object[0], requester);
        } catch (Exception e) {
            System.err.println("Cannot load module " + className + ": " + e);
            return null;
        }
    }

    public static Object load(String className, Class[] argTypes, Object[] args, Object requester)
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        String name = className.startsWith("beldetia.") ? className : PREFIX + className;
        Class<?> c = Class.forName(name);
        return c.getConstructor(argTypes).newInstance(args);
    }

    public abstract void modfunc(Object arg);
}
