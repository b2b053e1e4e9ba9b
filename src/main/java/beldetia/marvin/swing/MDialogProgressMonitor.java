package beldetia.marvin.swing;

import beldetia.common.util.MProgressMonitor;
import java.awt.Component;

/**
 * Progress monitor handed to long structure calculations such as cleaning.
 */
public class MDialogProgressMonitor implements MProgressMonitor {

    public MDialogProgressMonitor(Component parent, String title) {
    }
}
