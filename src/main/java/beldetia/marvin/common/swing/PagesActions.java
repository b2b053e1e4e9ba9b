package beldetia.marvin.common.swing;

import java.awt.Component;

public class PagesActions {
    public static void showErrorMessageDialog(Component c) {}
}
