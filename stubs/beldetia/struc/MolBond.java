// Stand-in for the structure model library: a bond between two atoms.
package beldetia.struc;

import java.io.Serializable;

public class MolBond implements Serializable {
    public static final int AROMATIC = 4;
    public static final int STEREO1_UP = 1;
    public static final int STEREO1_DOWN = 2;

    private MolAtom atom1;
    private MolAtom atom2;
    private int type;
    private int flags;
    private int setSeq;
    private boolean bold;
    private boolean selected;
    MoleculeGraph parent;

    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, 1);
    }

    public MolBond(MolAtom a1, MolAtom a2, int type) {
        atom1 = a1;
        atom2 = a2;
        this.type = type;
    }

    public MolAtom getAtom1() { return atom1; }
    public MolAtom getAtom2() { return atom2; }
    public MolAtom getOtherAtom(MolAtom a) { return (a == atom1) ? atom2 : atom1; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    /** Bits 0..1: STEREO1_UP or STEREO1_DOWN, seen from atom 1. */
    public int getFlags() { return flags; }
    public void setFlags(int f, int mask) { flags = (flags & ~mask) | (f & mask); }
    public boolean isBold() { return bold; }
    public void setBold(boolean b) { bold = b; }
    public double getLength() { return atom1.getLocation().distance(atom2.getLocation()); }
    /** Colour set of the bond, 0 by default. */
    public int getSetSeq() { return setSeq; }
    public void setSetSeq(int s) { setSeq = s; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean s) { selected = s; }
    public MoleculeGraph getParent() { return parent; }

    public void swap() {
        MolAtom a = atom1;
        atom1 = atom2;
        atom2 = a;
    }

    /** A copy of type, flags and bold between the given atoms, not registered on them. */
    MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond b = new MolBond(a1, a2, type);
        b.flags = flags;
        b.bold = bold;
        b.setSeq = setSeq;
        return b;
    }

    /** Moves the end at old to nu, updating both atoms' bond lists. */
    void replace(MolAtom old, MolAtom nu) {
        if (atom1 == old) {
            atom1 = nu;
        } else {
            atom2 = nu;
        }
        old.bonds.remove(this);
        nu.bonds.add(this);
    }
}
