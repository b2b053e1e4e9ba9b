/*
 * Edits a structure's R-group logic text in a form dialog, driven through string-named callbacks.
 * "setSketchPanel" must supply the panel before "show" opens the dialog for a molecule, since the
 * dialog, its owner and the undo step all use that panel.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;
import java.io.Serializable;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The R-group logic dialog: the logic text (occurrence, rest H, if-then of each R-group, a line each)
 * kept as the structure's "rlogic" property.
 */
public class RlogicDialog implements CallbackIface, Serializable {
    private SketchPanel panel;

    public Object callback(String method, Object arg) {
        if ("setSketchPanel".equals(method)) {
            panel = (SketchPanel) arg;
        } else if ("show".equals(method)) {
            show((Molecule) arg);
        }
        return null;
    }

    private void show(final Molecule mol) {
        // A missing property is edited as empty text, so the later comparison treats an unset
        // value and empty text alike.
        final String old = mol.getProperty("rlogic") == null ? "" : mol.getProperty("rlogic").toString();
        final JTextArea area = new JTextArea(old, 6, 30);
        FormDialog d = new FormDialog(panel, "R-group Logic") {
            @Override
            protected boolean ok() {
                String t = area.getText().trim();
                if (!t.equals(old)) {
                    // Only changed text is stored and recorded as an undo step; blank text is
                    // stored as null.
                    mol.setProperty("rlogic", t.isEmpty() ? null : t);
                    panel.getEditor().historize(true);
                }
                return true;
            }

            @Override
            protected void close() {
                // Tells the panel this dialog is going before the base class closes it.
                panel.closeRlogicDialog(this);
                super.close();
            }
        };
        d.addRow("e.g. R1 >0 RestH=off If R1 Then R2", new JScrollPane(area));
        d.open(panel);
    }
}
