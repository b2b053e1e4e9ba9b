package beldetia.marvin.common.swing;

import java.awt.Component;
import javax.swing.JOptionPane;

/** Messages of the page commands. */
public class PagesActions {

    /** The page number typed names no page of the document. */
    public static void showErrorMessageDialog(Component c) {
        JOptionPane.showMessageDialog(c, "No such page in the document.", "Go to Page",
                JOptionPane.ERROR_MESSAGE);
    }
}
