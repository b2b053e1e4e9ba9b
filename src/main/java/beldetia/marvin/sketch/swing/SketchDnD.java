/*
 * Handles drag and drop for the sketcher through string-named callbacks. "setSketchPanel" must
 * supply the panel first. "drop" loads the dropped data into that panel and reports success as a
 * Boolean. "export" returns molfile text to drag out, or null. When both a file list and plain
 * text are offered, the file list is used.
 */
package beldetia.marvin.sketch.swing;

import beldetia.formats.MolExporter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The sketcher's drag and drop handler (see DnD): a dropped structure file or molfile/SMILES text
 * is loaded into the panel; the selection, or the whole structure without one, is exported as
 * molfile text.
 */
public class SketchDnD implements CallbackIface {
    private SketchPanel panel;

    public Object callback(String method, Object arg) {
        if ("setSketchPanel".equals(method)) {
            panel = (SketchPanel) arg;
        } else if ("drop".equals(method)) {
            return drop((Transferable) arg);
        } else if ("export".equals(method)) {
            return export();
        }
        return null;
    }

    private Boolean drop(Transferable t) {
        try {
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List<?> files = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
                // An empty file list falls through to false, and of several files only the first
                // is loaded.
                if (!files.isEmpty()) {
                    panel.setMol((File) files.get(0), null);
                    return true;
                }
            } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                panel.setMol((String) t.getTransferData(DataFlavor.stringFlavor), null);
                return true;
            }
        } catch (UnsupportedFlavorException | IOException e) {
            // Read failures are shown on the panel, and the drop then reports false.
            panel.getErrorDisplay().error(e);
        }
        return false;
    }

    private Transferable export() {
        MolEditor med = panel.getEditor();
        // The selection wins over the whole structure, and an absent or empty result gives nothing
        // to drag.
        Molecule m = med.hasSelection() ? med.getSelectionMolecule() : panel.getMol();
        if (m == null || m.isEmpty()) {
            return null;
        }
        try {
            return new StringSelection(MolExporter.exportToFormat(m, "mol"));
        } catch (IOException e) {
            // Export failures are shown on the panel and leave nothing to drag.
            panel.getErrorDisplay().error(e);
            return null;
        }
    }
}
