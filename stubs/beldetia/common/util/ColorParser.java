/* Stand-in for outside code that cannot be had here. */
package beldetia.common.util;

import java.awt.Color;

public class ColorParser {
    public static Color parseColor(String s) { return null; }
}
