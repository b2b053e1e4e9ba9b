package beldetia.marvin.swing;

import java.awt.Component;

public class MDialogProgressMonitor {
    public MDialogProgressMonitor(Component parent, String title) {}
}
