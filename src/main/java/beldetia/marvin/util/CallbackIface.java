/*
 * Declares a single callback taking a method name and an argument.
 */
package beldetia.marvin.util;


public interface CallbackIface {
    Object callback(String method, Object arg);
}
