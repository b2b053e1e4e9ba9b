/*
 * Holds one static boolean flag, false until some code sets it.
 */
package beldetia.marvin.util;


public class Environment {
    public static boolean APPLET;
}
