/*
 * Lays out, in one left-aligned row, the clean dimension label, the page field with its page count
 * and the structure checker's component. update re-reads the document's page settings and has to
 * be called again whenever they change. Pressing Enter in the page field fires the "doGoToPage"
 * action.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.struc.PageSettings;
import java.awt.FlowLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Clean dimension, page field (Enter goes to the page typed) and structure checker. */
public class SketchStatusBar extends JPanel {
    private final SketchPanel panel;
    private final JLabel dimLabel = new JLabel();
    private final JTextField pageField = new JTextField(3);
    private final JLabel pageCount = new JLabel();

    public SketchStatusBar(SketchPanel p, SketchGUIModule m) {
        super(new FlowLayout(FlowLayout.LEFT, 8, 1));
        panel = p;
        add(dimLabel);
        add(pageField);
        add(pageCount);
        add(CheckerStatusbarComponent.getInstance(p).getComponent());
        pageField.addActionListener(m.getActions().getAction("doGoToPage"));
        setDim(p.getCleanDim());
        update();
    }

    public void update() {
        // The page count is columns times rows, so 2 columns and 3 rows show "/ 6"; the selected
        // page is zero-based and is shown plus one.
        PageSettings ps = panel.getEditor().getDocument().getPageSettings();
        boolean multi = ps.isMultiPageEnabled();
        // In single-page mode the page field and count are hidden, though their text is still
        // refreshed.
        pageField.setVisible(multi);
        pageCount.setVisible(multi);
        pageField.setText(String.valueOf(ps.getSelectedPage() + 1));
        pageCount.setText("/ " + ps.getColumnCount() * ps.getRowCount());
    }

    public void setDim(int dim) {
        dimLabel.setText(dim + "D");
    }

    public JTextField getSelectedPageField() {
        return pageField;
    }
}
