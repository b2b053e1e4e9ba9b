// Stand-in for the structure model library: an R-group query, a root structure plus R-group definitions.
package beldetia.struc;

import java.util.Map;
import java.util.TreeMap;

public class RgMolecule extends Molecule implements RgMoleculeGraphIface {
    /** The root and each R-group's members share this molecule's atoms and bonds, which show them all. */
    private Molecule root = new SelectionMolecule();
    private final Map<Integer, Molecule> rgroups = new TreeMap<Integer, Molecule>();

    public Molecule getRoot() { return root; }
    public MoleculeGraph getRootG() { return root; }
    public int getRgroupCount() { return rgroups.size(); }

    /** Adds f's atoms and bonds (f is left empty) as the root when rgroup is 0, else as a member of R-group rgroup. */
    public void addFragment(Molecule f, int rgroup) {
        Molecule g = rgroup == 0 ? root : rgroups.computeIfAbsent(rgroup, k -> new SelectionMolecule());
        g.atoms.addAll(f.atoms);
        g.bonds.addAll(f.bonds);
        fuse(f, false);
    }

    @Override
    public Molecule cloneMolecule() {
        RgMolecule c = new RgMolecule();
        copyInto(c);
        c.root = share(root, c);
        rgroups.forEach((k, g) -> c.rgroups.put(k, share(g, c)));
        return c;
    }

    /** The atoms and bonds of c at the indices of g's that are still in this molecule. */
    private Molecule share(Molecule g, RgMolecule c) {
        Molecule s = new SelectionMolecule();
        for (MolAtom a : g.atoms) {
            if (atoms.contains(a)) {
                s.add(c.getAtom(indexOf(a)));
            }
        }
        for (MolBond b : g.bonds) {
            if (bonds.contains(b)) {
                s.add(c.getBond(indexOf(b)));
            }
        }
        return s;
    }
}
