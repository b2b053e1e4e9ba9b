package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.struc.PageSettings;
import java.awt.FlowLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The panel's status bar: the clean dimension, the zoom, the selected page of a multipage
 * document (Enter in the field goes to the page typed) and the structure checker's component.
 */
public class SketchStatusBar extends JPanel {
    private final SketchPanel panel;
    private final JLabel dimLabel = new JLabel();
    private final JLabel zoomLabel = new JLabel();
    private final JLabel pageLabel = new JLabel("Page");
    private final JTextField pageField = new JTextField(3);
    private final JLabel pageCount = new JLabel();

    public SketchStatusBar(SketchPanel p, SketchGUIModule m) {
        super(new FlowLayout(FlowLayout.LEFT, 8, 1));
        panel = p;
        add(dimLabel);
        add(zoomLabel);
        add(pageLabel);
        add(pageField);
        add(pageCount);
        add(CheckerStatusbarComponent.getInstance(p).getComponent());
        pageField.addActionListener(m.getActions().getAction("doGoToPage"));
        setDim(p.getCleanDim());
        update();
    }

    public void update() {
        zoomLabel.setText(Math.round(panel.getScale() / SketchPanel.DEFAULT_SCALE * 100) + "%");
        PageSettings ps = panel.getEditor().getDocument().getPageSettings();
        boolean multi = ps.isMultiPageEnabled();
        pageLabel.setVisible(multi);
        pageField.setVisible(multi);
        pageCount.setVisible(multi);
        pageField.setText(String.valueOf(ps.getSelectedPage() + 1));
        pageCount.setText("of " + ps.getColumnCount() * ps.getRowCount());
    }

    public void setDim(int dim) {
        dimLabel.setText(dim + "D");
    }

    public JTextField getSelectedPageField() {
        return pageField;
    }
}
