// Stand-in for the structure model library: a graph of atoms and bonds with coordinates.
package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoleculeGraph implements Serializable {
    final List<MolAtom> atoms = new ArrayList<MolAtom>();
    final List<MolBond> bonds = new ArrayList<MolBond>();

    /** A graph that shares another graph's atoms (a selection) neither owns them nor registers bonds on them. */
    boolean sharesAtoms() {
        return false;
    }

    public MolAtom[] getAtomArray() { return atoms.toArray(new MolAtom[0]); }
    public MolBond[] getBondArray() { return bonds.toArray(new MolBond[0]); }
    public int getAtomCount() { return atoms.size(); }
    public int getBondCount() { return bonds.size(); }
    public MolAtom getAtom(int i) { return atoms.get(i); }
    public MolBond getBond(int i) { return bonds.get(i); }
    public int indexOf(MolAtom a) { return atoms.indexOf(a); }
    public int indexOf(MolBond b) { return bonds.indexOf(b); }
    public boolean contains(MolBond b) { return bonds.contains(b); }
    public boolean isEmpty() { return atoms.isEmpty(); }
    public boolean isAtom() { return atoms.size() == 1 && bonds.isEmpty(); }
    public MoleculeGraph getGraphUnion() { return this; }

    public void add(MolAtom a) {
        atoms.add(a);
        if (!sharesAtoms()) {
            a.parent = this;
        }
    }

    /** Adds the bond and registers it on both atoms. */
    public void add(MolBond b) {
        bonds.add(b);
        if (!sharesAtoms()) {
            b.parent = this;
            b.getAtom1().bonds.add(b);
            b.getAtom2().bonds.add(b);
        }
    }

    /** Removes the atom with its bonds. */
    public void removeAtom(MolAtom a) {
        for (MolBond b : getBondArray()) {
            if (b.getAtom1() == a || b.getAtom2() == a) {
                removeBond(b);
            }
        }
        atoms.remove(a);
        if (!sharesAtoms()) {
            a.parent = null;
        }
    }

    public void removeBond(MolBond b) {
        if (bonds.remove(b) && !sharesAtoms()) {
            b.parent = null;
            b.getAtom1().bonds.remove(b);
            b.getAtom2().bonds.remove(b);
        }
    }

    public void removeAll() {
        for (MolBond b : getBondArray()) {
            removeBond(b);
        }
        for (MolAtom a : getAtomArray()) {
            removeAtom(a);
        }
    }

    /** Mean bond length; 1.54 without bonds. */
    public double bondlength() {
        if (bonds.isEmpty()) {
            return 1.54;
        }
        double s = 0;
        for (MolBond b : bonds) {
            s += b.getLength();
        }
        return s / bonds.size();
    }

    /** {xmin, ymin, xmax, ymax} of the atoms; zeros when empty. */
    public double[] getBounds() {
        if (atoms.isEmpty()) {
            return new double[4];
        }
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MolAtom a : atoms) {
            r[0] = Math.min(r[0], a.getX());
            r[1] = Math.min(r[1], a.getY());
            r[2] = Math.max(r[2], a.getX());
            r[3] = Math.max(r[3], a.getY());
        }
        return r;
    }

    /** Centre of the atoms' bounding box (z included). */
    public DPoint3 calcCenter() {
        double[] r = getBounds();
        double z0 = atoms.stream().mapToDouble(MolAtom::getZ).min().orElse(0);
        double z1 = atoms.stream().mapToDouble(MolAtom::getZ).max().orElse(0);
        return new DPoint3((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, (z0 + z1) / 2);
    }

    /** Translates the graph so that its centre is at p. */
    public void moveTo(DPoint3 p) {
        DPoint3 c = calcCenter();
        CTransform3D t = new CTransform3D();
        t.setTranslation(p.x - c.x, p.y - c.y, p.z - c.z);
        transform(t);
    }

    public void transform(CTransform3D t) {
        for (MolAtom a : atoms) {
            DPoint3 q = a.getLocation();
            t.transform(q);
            a.setLocation(q);
        }
    }
}
