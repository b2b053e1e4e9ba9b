package beldetia.marvin.sketch;

import beldetia.struc.Molecule;

public class OwnMultiCenterFilter {
    public OwnMultiCenterFilter(Molecule m) {}
}
