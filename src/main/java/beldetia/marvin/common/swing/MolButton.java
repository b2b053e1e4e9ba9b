package beldetia.marvin.common.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.Molecule;
import java.awt.Dimension;
import javax.swing.JToggleButton;

public class MolButton extends JToggleButton {
    public MolButton(Molecule m, int i) {}
    public static Dimension paintSize(Dimension d) { return null; }
    public void setRotDiff(double r) {}
    public void setMol(Molecule m) {}
    public void setPainter(MolPainter p) {}
    public void setReqSize(Dimension d) {}
    public void setStyle(int s) {}
}
