/* Stand-in for the outside colour parser: "#rrggbb", "0xrrggbb", a decimal RGB value or a java.awt.Color name such as "white". */
package beldetia.common.util;

import java.awt.Color;
import java.lang.reflect.Field;

public class ColorParser {

    public static Color parseColor(String s) {
        String t = s.trim();
        for (Field f : Color.class.getFields()) {
            if (f.getType() == Color.class && f.getName().equalsIgnoreCase(t)) {
                try {
                    return (Color) f.get(null);
                } catch (IllegalAccessException e) {
                    break;
                }
            }
        }
        return Color.decode(t);
    }
}
