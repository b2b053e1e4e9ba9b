package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.struc.Molecule;
import javax.swing.JDialog;

/**
 * Joins the child panel of the new substituent dialog to its parent panel: the child starts
 * empty, and what it transfers is added to the parent's structure.
 */
public class SubstituentMoleculeProvider implements MoleculeProvider {
    private final SketchPanel parent;
    private final JDialog dialog;

    public SubstituentMoleculeProvider(SketchPanel parent, SketchPanel child, JDialog d) {
        this.parent = parent;
        this.dialog = d;
    }

    public Molecule getMolecule() {
        return new Molecule();
    }

    public void setMolecule(Molecule m) {
        parent.appendMolecule(m.cloneMolecule());
    }

    public void editingFinished() {
        dialog.dispose();
    }
}
