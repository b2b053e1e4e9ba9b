/* Stand-in for outside code that cannot be had here. */
package beldetia.util;


public class NetUtil {
    public static void openURL(String url) {}
}
