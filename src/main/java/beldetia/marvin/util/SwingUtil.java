package beldetia.marvin.util;

import java.awt.GridBagConstraints;

public class SwingUtil {
    public static GridBagConstraints createTopLeftConstraints() { return null; }
}
