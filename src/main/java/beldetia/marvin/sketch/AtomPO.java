/*
 * Wraps one MolAtom as a PointedObject, fixed at construction.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;

public class AtomPO extends PointedObject {

    private final MolAtom atom;

    public AtomPO(MolAtom a) {
        atom = a;
    }

    public MolAtom getAtom() { return atom; }
}
