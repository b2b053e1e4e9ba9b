package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.util.ArrayList;

public class MolJoin {
    public Molecule getThatMolecule() { return null; }
    public ArrayList<MolAtom> getFilteredJoinPoints(String kind, OwnMultiCenterFilter f) { return null; }
    public double getMergedst() { return 0; }
    public MolBond[] getCorrupt() { return null; }
}
