// Stand-in for the structure model library: an S-group (a named group of atoms; superatom groups contract to a label).
package beldetia.struc;

import beldetia.struc.sgroup.SgroupAtom;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Sgroup implements Serializable {
    public static final int ST_GENERIC = 1;
    public static final int ST_SRU = 2;
    public static final int ST_SUPERATOM = 3;
    public static final int ST_DATA = 9;

    Molecule parent;
    private final int type;
    private String subscript = "";
    private final List<MolAtom> atoms = new ArrayList<MolAtom>();
    private boolean expanded = true;
    private Sgroup parentSgroup;
    /** While contracted: the label atom standing in the molecule, where it was put, and the hidden bonds. */
    SgroupAtom label;
    private DPoint3 labelOrigin;
    private final List<MolBond> inner = new ArrayList<MolBond>();
    private final List<MolBond> crossing = new ArrayList<MolBond>();
    private final List<MolAtom> crossingEnds = new ArrayList<MolAtom>();

    public Sgroup(Molecule parent, int type) {
        this.parent = parent;
        this.type = type;
    }

    public int getType() { return type; }
    public String getSubscript() { return subscript; }
    public void setSubscript(String s) { subscript = s; }
    public List<MolAtom> getAtoms() { return atoms; }
    public void add(MolAtom a) { atoms.add(a); }
    public boolean isExpanded() { return expanded; }
    public Sgroup getParentSgroup() { return parentSgroup; }

    /** Contracting a superatom group replaces its atoms by one label atom; expanding puts them back. */
    public void setExpanded(boolean e) {
        if (e == expanded) {
            return;
        }
        expanded = e;
        if (type != ST_SUPERATOM || parent == null || atoms.isEmpty()) {
            return;
        }
        if (e) {
            expand();
        } else {
            contract();
        }
    }

    private void contract() {
        int idx = parent.atoms.size();
        for (MolAtom a : atoms) {
            idx = Math.min(idx, Math.max(0, parent.atoms.indexOf(a)));
        }
        label = new SgroupAtom(this);
        for (MolBond b : parent.getBondArray()) {
            boolean in1 = atoms.contains(b.getAtom1()), in2 = atoms.contains(b.getAtom2());
            if (in1 && in2) {
                inner.add(b);
                parent.bonds.remove(b);
            } else if (in1 || in2) {
                MolAtom end = in1 ? b.getAtom1() : b.getAtom2();
                crossing.add(b);
                crossingEnds.add(end);
                b.replace(end, label);
            }
        }
        DPoint3 at = crossingEnds.isEmpty() ? centre(atoms) : crossingEnds.get(0).getLocation();
        label.setLocation(at);
        labelOrigin = at;
        parent.atoms.removeAll(atoms);
        parent.atoms.add(Math.min(idx, parent.atoms.size()), label);
        ((MolAtom) label).parent = parent;
    }

    private DPoint3 centre(List<MolAtom> l) {
        MoleculeGraph g = new MoleculeGraph();
        g.atoms.addAll(l);
        return g.calcCenter();
    }

    /**
     * The group goes back with the label's move; a group bonded only after it was contracted puts its
     * attachment atom on the label instead, its bonds in the group turned away from the neighbour it is bonded to.
     */
    private void expand() {
        DPoint3 d = label.getLocation();
        MolAtom to = crossingEnds.isEmpty() ? atoms.get(0) : crossingEnds.get(0);
        boolean bondedLater = crossing.isEmpty() && label.getBondCount() > 0;
        DPoint3 o = bondedLater ? to.getLocation() : labelOrigin, c = centre(Arrays.asList(to.getLigands()));
        DPoint3 n = bondedLater ? label.getLigand(0).getLocation() : d;
        double turn = bondedLater ? Math.atan2(d.y - n.y, d.x - n.x) - Math.atan2(c.y - o.y, c.x - o.x) : 0;
        double cos = Math.cos(turn), sin = Math.sin(turn);
        int idx = Math.max(0, parent.atoms.indexOf(label));
        parent.atoms.remove(label);
        for (MolAtom a : atoms) {
            DPoint3 p = a.getLocation();
            p.subtract(o);
            p = new DPoint3(d.x + cos * p.x - sin * p.y, d.y + sin * p.x + cos * p.y, d.z + p.z);
            a.setLocation(p);
            a.parent = parent;
            parent.atoms.add(Math.min(idx++, parent.atoms.size()), a);
        }
        parent.bonds.addAll(inner);
        for (int i = 0; i < crossing.size(); i++) {
            crossing.get(i).replace(label, crossingEnds.get(i));
        }
        // bonds drawn to the label meanwhile go to the first attachment atom
        for (MolBond b : ((MolAtom) label).bonds.toArray(new MolBond[0])) {
            b.replace(label, to);
        }
        inner.clear();
        crossing.clear();
        crossingEnds.clear();
        label = null;
    }

    protected Sgroup createCopy(Molecule m) {
        return new Sgroup(m, type);
    }

    static MolAtom mapAtom(Map<Object, Object> map, MolAtom a) {
        MolAtom c = (MolAtom) map.get(a);
        if (c == null) {
            c = a.cloneAtom();
            map.put(a, c);
        }
        return c;
    }

    /** First step of cloning into m: the copy and its label atom. */
    void copyStart(Molecule m, Map<Object, Object> map) {
        Sgroup s = createCopy(m);
        s.subscript = subscript;
        s.expanded = expanded;
        map.put(this, s);
        m.sgroups.add(s);
        if (label != null) {
            s.label = new SgroupAtom(s);
            s.label.setLocation(label.getLocation());
            s.labelOrigin = new DPoint3(labelOrigin);
            map.put(label, s.label);
        }
    }

    /** Last step of cloning, once m holds the copies of the visible atoms and bonds. */
    void copyEnd(Map<Object, Object> map) {
        Sgroup s = (Sgroup) map.get(this);
        s.parentSgroup = (Sgroup) map.get(parentSgroup);
        for (MolAtom a : atoms) {
            MolAtom c = mapAtom(map, a);
            c.parent = s.parent;
            s.atoms.add(c);
        }
        for (MolBond b : inner) {
            MolBond c = b.cloneBond(mapAtom(map, b.getAtom1()), mapAtom(map, b.getAtom2()));
            c.parent = s.parent;
            c.getAtom1().bonds.add(c);
            c.getAtom2().bonds.add(c);
            s.inner.add(c);
        }
        for (int i = 0; i < crossing.size(); i++) {
            s.crossing.add((MolBond) map.get(crossing.get(i)));
            s.crossingEnds.add(mapAtom(map, crossingEnds.get(i)));
        }
    }
}
