/*
 * A command module driven by string callbacks. setDocument, setSketchPanel and setSketchCanvas
 * must arrive before show. show asks for a 1-based page number, checks it against the document's
 * page grid, makes it the selected page and recentres the panel on it.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MDocument;
import beldetia.struc.PageSettings;
import javax.swing.JOptionPane;

/** The go-to-page module: "show" asks for a page number of the document and selects that page. */
public class IntegerDialog implements CallbackIface {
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
        // The page count is the grid size: 2 columns by 3 rows give pages 1 to 6.
        int count = ps.getColumnCount() * ps.getRowCount();
        // The suggested answer is the current page, 1-based.
        String s = JOptionPane.showInputDialog(canvas, "Page (1-" + count + "):", ps.getSelectedPage() + 1);
        if (s == null) {
            return;
        }
        // At most nine digits, so parseInt cannot overflow; " 4 " gives 4, while "4a" or "" give
        // 0, which is then rejected.
        int page = s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : 0;
        if (page < 1 || page > count) {
            PagesActions.showErrorMessageDialog(canvas);
            return;
        }
        // Stored 0-based, so page 1 becomes 0.
        ps.setSelectedPage(page - 1);
        panel.centraliseSelectedPage(ps);
        canvas.repaint();
        if (panel.isStatusBarVisible()) {
            panel.updateStatusBar();
        }
    }
}
