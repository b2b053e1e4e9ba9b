package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;

public class AtomPO extends PointedObject {
    public MolAtom getAtom() { return null; }
}
