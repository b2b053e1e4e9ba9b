package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the atoms of a placed structure ("that") with atoms of the document that they will be
 * merged into: the primary pair is the atom the structure is attached to, secondary pairs are
 * atoms that fall within the merge distance of a document atom.
 */
public class MolJoin {

    private final Molecule doc;
    private final Molecule that;
    private final double mergedst;
    private final ArrayList<MolAtom> primary = new ArrayList<MolAtom>();
    private final ArrayList<MolAtom> secondary = new ArrayList<MolAtom>();

    /** thatAtom goes onto docAtom (both null for a free placement). */
    MolJoin(Molecule doc, Molecule that, MolAtom thatAtom, MolAtom docAtom, double mergedst) {
        this.doc = doc;
        this.that = that;
        this.mergedst = mergedst;
        if (thatAtom != null) {
            primary.add(thatAtom);
            primary.add(docAtom);
        }
        for (MolAtom a : that.getAtomArray()) {
            if (a == thatAtom) continue;
            MolAtom best = null;
            double d = mergedst;
            for (MolAtom b : doc.getAtomArray()) {
                double x = a.getLocation().distance2D(b.getLocation());
                if (x <= d && b != docAtom && !secondary.contains(b)) {
                    d = x;
                    best = b;
                }
            }
            if (best != null) {
                secondary.add(a);
                secondary.add(best);
            }
        }
    }

    public Molecule getThatMolecule() { return that; }

    public double getMergedst() { return mergedst; }

    /** Flat pairs (that atom, document atom) of the kind "primary" or "secondary" the filter passes. */
    public ArrayList<MolAtom> getFilteredJoinPoints(String kind, OwnMultiCenterFilter f) {
        List<MolAtom> l = kind.equals("primary") ? primary : secondary;
        ArrayList<MolAtom> r = new ArrayList<MolAtom>();
        for (int i = 0; i < l.size(); i += 2) {
            if (f.accept(l.get(i))) {
                r.add(l.get(i));
                r.add(l.get(i + 1));
            }
        }
        return r;
    }

    private MolAtom partner(MolAtom a) {
        for (List<MolAtom> l : new List[] {primary, secondary}) {
            int i = l.indexOf(a);
            if (i >= 0 && i % 2 == 0) return l.get(i + 1);
        }
        return null;
    }

    /** Bonds of the placed structure that merging would collapse or double. */
    public MolBond[] getCorrupt() {
        List<MolBond> l = new ArrayList<MolBond>();
        for (MolBond b : that.getBondArray()) {
            MolAtom x = partner(b.getAtom1()), y = partner(b.getAtom2());
            if (x != null && y != null && (x == y || x.getBondTo(y) != null)) l.add(b);
        }
        return l.toArray(new MolBond[0]);
    }

    /** Adds the placed structure to the document and merges every pair. */
    void merge() {
        OwnMultiCenterFilter f = new OwnMultiCenterFilter(that);
        List<MolAtom> pairs = getFilteredJoinPoints("primary", f);
        pairs.addAll(getFilteredJoinPoints("secondary", f));
        doc.fuse(that, false);
        for (int i = 0; i < pairs.size(); i += 2) Geometry.merge(doc, pairs.get(i + 1), pairs.get(i));
    }
}
