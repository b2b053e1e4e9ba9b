package beldetia.marvin.util;

import beldetia.struc.Molecule;

public class CleanUtil {
    public static void arrangeMolecules(Molecule[] mols, int dim, int i) {}
}
