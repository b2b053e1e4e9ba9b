package beldetia.marvin.sketch.swing;

import beldetia.struc.Molecule;
import javax.swing.JDialog;

public class PeriodicSystemDialog extends JDialog {
    public void open() {}
    public void close() {}
    public void setMolecule(Molecule m) {}
    public void releaseAll() {}
}
