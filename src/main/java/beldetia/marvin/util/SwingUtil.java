package beldetia.marvin.util;

import java.awt.GridBagConstraints;

public class SwingUtil {

    /** Constraints for cell (0, 0), anchored at the top left corner. */
    public static GridBagConstraints createTopLeftConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        return c;
    }
}
