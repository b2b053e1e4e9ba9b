/*
 * Gets and replaces a molecule, and is told when editing ends.
 */
package beldetia.marvin.common.swing;

import beldetia.struc.Molecule;

public interface MoleculeProvider {
    Molecule getMolecule();
    void setMolecule(Molecule m);
    void editingFinished();
}
