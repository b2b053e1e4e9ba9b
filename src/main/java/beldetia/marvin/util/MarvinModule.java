package beldetia.marvin.util;

import java.lang.reflect.InvocationTargetException;

public class MarvinModule {
    public static Object load(String className, Object requester) { return null; }
    public static Object load(String className, Class[] argTypes, Object[] args, Object requester) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException { return null; }
    public void modfunc(Object arg) {}
}
