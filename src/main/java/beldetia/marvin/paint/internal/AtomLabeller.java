package beldetia.marvin.paint.internal;

import beldetia.struc.Molecule;

public class AtomLabeller {
    public AtomLabeller(MolPainterCommon c) {}
    public void setMol(Molecule m) {}
}
