package beldetia.marvin.sketch.swing;

import javax.swing.JDialog;

public interface DialogListener {
    void dialogShowing(JDialog d);
    void dialogClosing(JDialog d);
}
