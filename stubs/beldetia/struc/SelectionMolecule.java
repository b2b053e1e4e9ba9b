// Stand-in for the structure model library: the selected part of a molecule, sharing its atoms and bonds.
package beldetia.struc;

public class SelectionMolecule extends Molecule {
    /** Adding atoms and bonds leaves their parent and bond lists as they are. */
    @Override
    boolean sharesAtoms() {
        return true;
    }
}
