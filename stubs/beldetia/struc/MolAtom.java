// Stand-in for the structure model library: an atom of a molecule graph.
package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MolAtom implements Serializable {
    private int atno;
    private int charge;
    private int radical;
    private int lonePairs;
    private int atomMap;
    private int flags;
    private int setSeq;
    private String queryLabel;
    private double x;
    private double y;
    private double z;
    private boolean query;
    private boolean selected;
    MoleculeGraph parent;
    final List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y, double z) {
        this(atno);
        setXYZ(x, y, z);
    }

    public int getAtno() { return atno; }
    public void setAtno(int atno) { this.atno = atno; }
    public String getSymbol() { return (queryLabel != null) ? queryLabel : PeriodicSystem.getSymbol(atno); }
    public String getQueryLabel() { return queryLabel; }
    /** Generic atom label ("A", "Q", "X", "M"); setting one makes the atom a query atom of atomic number 0. */
    public void setQueryLabel(String s) {
        queryLabel = s;
        if (s != null) {
            atno = 0;
        }
    }

    public int getCharge() { return charge; }
    public void setCharge(int charge) { this.charge = charge; }
    /** 0 none, else the number of unpaired electrons (1 monovalent, 2 divalent, 3 trivalent). */
    public int getRadical() { return radical; }
    public void setRadical(int radical) { this.radical = radical; }
    public int getLonePairs() { return lonePairs; }
    public void setLonePairs(int n) { lonePairs = n; }
    public int getAtomMap() { return atomMap; }
    public void setAtomMap(int map) { atomMap = map; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3 getLocation() { return new DPoint3(x, y, z); }
    public void setLocation(DPoint3 p) { setXYZ(p.x, p.y, p.z); }
    public int getBondCount() { return bonds.size(); }
    public MolBond getBond(int i) { return bonds.get(i); }
    public MolAtom getLigand(int i) { return bonds.get(i).getOtherAtom(this); }

    public MolAtom[] getLigands() {
        MolAtom[] l = new MolAtom[bonds.size()];
        for (int i = 0; i < l.length; i++) {
            l[i] = getLigand(i);
        }
        return l;
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    public MoleculeGraph getParent() { return parent; }
    public int getFlags() { return flags; }
    public void setFlags(int f, int mask) { flags = (flags & ~mask) | (f & mask); }
    public boolean isQuery() { return query || queryLabel != null; }
    public boolean isQProp() { return query; }
    public void setQuery(boolean q) { query = q; }
    /** Colour set of the atom, 0 by default. */
    public int getSetSeq() { return setSeq; }
    public void setSetSeq(int s) { setSeq = s; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean s) { selected = s; }

    /**
     * Usual valence (raised by a positive charge, lowered by a negative one; boron-group atoms the other way round,
     * carbon-group atoms lowered by either) less the bond orders, radical electrons. Period 3+ elements of groups
     * 15..17 take their higher valences (+2 steps) when the bonds need them.
     */
    public int getImplicitHcount() {
        int v = PeriodicSystem.getValence(atno);
        if (isQuery() || v == 0) {
            return 0;
        }
        double sum = 0;
        for (MolBond b : bonds) {
            sum += (b.getType() == MolBond.AROMATIC) ? 1.5 : b.getType();
        }
        int s = (int) Math.floor(sum) + radical;
        boolean boronGroup = atno == 5 || atno == 13 || atno == 31 || atno == 49 || atno == 81;
        v = (v == 4) ? v - Math.abs(charge) : boronGroup ? v - charge : v + charge;
        boolean hyper = (atno >= 15 && atno <= 17) || (atno >= 33 && atno <= 35) || (atno >= 51 && atno <= 53);
        while (hyper && charge == 0 && v < s && v + 2 <= 7) {
            v += 2;
        }
        return Math.max(0, v - s);
    }

    /** An unattached copy: element, charge, radical, lone pairs, map, flags, set, query flag and label, coordinates. */
    public MolAtom cloneAtom() {
        return copyInto(new MolAtom(atno));
    }

    protected MolAtom copyInto(MolAtom a) {
        a.atno = atno;
        a.charge = charge;
        a.radical = radical;
        a.lonePairs = lonePairs;
        a.atomMap = atomMap;
        a.flags = flags;
        a.query = query;
        a.queryLabel = queryLabel;
        a.setSeq = setSeq;
        a.setXYZ(x, y, z);
        return a;
    }
}
