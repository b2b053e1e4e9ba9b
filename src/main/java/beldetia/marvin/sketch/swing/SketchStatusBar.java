package beldetia.marvin.sketch.swing;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class SketchStatusBar extends JPanel {
    public SketchStatusBar(SketchPanel p, SketchGUIModule m) {}
    public void update() {}
    public void setDim(int dim) {}
    public JTextField getSelectedPageField() { return null; }
}
