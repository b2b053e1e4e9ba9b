package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.struc.Molecule;
import javax.swing.JDialog;

public class SubstituentMoleculeProvider implements MoleculeProvider {
    public SubstituentMoleculeProvider(SketchPanel parent, SketchPanel child, JDialog d) {}
    public Molecule getMolecule() { return null; }
    public void setMolecule(Molecule m) {}
    public void editingFinished() {}
}
