package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import java.util.HashSet;
import java.util.Set;

/** Keeps the multicenter atoms of a molecule out of its join points. */
public class OwnMultiCenterFilter {

    private final Set<MolAtom> centres = new HashSet<MolAtom>();

    public OwnMultiCenterFilter(Molecule m) {
        for (int i = 0; i < m.getSgroupCount(); i++) {
            MolAtom c = MolEditor.multicenterOf(m.getSgroup(i));
            if (c != null) centres.add(c);
        }
    }

    boolean accept(MolAtom a) {
        return !centres.contains(a);
    }
}
