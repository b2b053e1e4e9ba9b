/*
 * Callback module that edits a document's page settings in a confirm dialog. The three set calls
 * store the document, the panel and the canvas, and "show" needs all three: it reads the
 * document's page settings, centres the dialog on the canvas and refreshes the panel afterwards.
 * Other method names are ignored, and every call answers null.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MDocument;
import beldetia.struc.PageSettings;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** The page settings module: "show" edits multipage on/off and the rows and columns of pages. */
public class DocumentSettings implements CallbackIface {
    private MDocument document;
    private SketchPanel panel;
    private SketchCanvas canvas;

    public Object callback(String method, Object arg) {
        if (method.equals("setDocument")) {
            document = (MDocument) arg;
        } else if (method.equals("setSketchPanel")) {
            panel = (SketchPanel) arg;
        } else if (method.equals("setSketchCanvas")) {
            canvas = (SketchCanvas) arg;
        } else if (method.equals("show")) {
            show();
        }
        return null;
    }

    private void show() {
        PageSettings ps = document.getPageSettings();
        JCheckBox multi = new JCheckBox("Multipage document", ps.isMultiPageEnabled());
        // Counts are raised to at least 1 because the spinner model's range starts at 1 and a
        // start value below it would throw.
        JSpinner rows = new JSpinner(new SpinnerNumberModel(Math.max(1, ps.getRowCount()), 1, 100, 1));
        JSpinner columns = new JSpinner(new SpinnerNumberModel(Math.max(1, ps.getColumnCount()), 1, 100, 1));
        Object[] message = {multi, "Rows", rows, "Columns", columns};
        // Anything but OK, including closing the window, leaves the settings untouched.
        if (JOptionPane.showConfirmDialog(canvas, message, "Document Settings", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return;
        }
        ps.setMultiPageEnabled(multi.isSelected());
        // The spinners hold Integers because their models were built from int arguments.
        ps.setRowCount((Integer) rows.getValue());
        ps.setColumnCount((Integer) columns.getValue());
        // The view and the pages menu are rebuilt for the new page grid; the status bar is
        // refreshed only while visible.
        panel.doResetView();
        panel.updatePagesMenu();
        if (panel.isStatusBarVisible()) {
            panel.updateStatusBar();
        }
    }
}
