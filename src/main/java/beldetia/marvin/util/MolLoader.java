package beldetia.marvin.util;

import beldetia.struc.Molecule;

public class MolLoader {
    public long getId() { return 0; }
    public Molecule[] getMols() { return null; }
    public void clear() {}
}
