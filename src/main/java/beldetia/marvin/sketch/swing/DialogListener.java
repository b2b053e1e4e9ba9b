/*
 * Declares serializable callbacks for a dialog starting to show or closing.
 */
package beldetia.marvin.sketch.swing;

import java.io.Serializable;
import javax.swing.JDialog;

public interface DialogListener extends Serializable {
    void dialogShowing(JDialog d);
    void dialogClosing(JDialog d);
}
