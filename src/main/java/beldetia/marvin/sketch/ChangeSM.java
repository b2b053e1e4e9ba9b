/*
 * Applies the one edit chosen by the action ID when the button goes down. Bold mode toggles the
 * bond under the pointer, and every other ID alters the atom there. A press over empty space
 * returns without a history entry, and release, move and drag do nothing, so each click is exactly
 * one edit. nextAssignment supplies the numbers that pair atoms for the merge mapping.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Applies one change to the atom (or, in bold mode, the bond) clicked: bold bond, charge up or
 * down, atom assignment for the directed 3D merge, radical switch, off or monovalent, one more
 * lone pair.
 */
public class ChangeSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /**
     * Matched by string equality in buttonDown. An ID that matches no branch leaves changed false,
     * so that mode edits and records nothing; containedObjectEquals treats modes with equal IDs as
     * the same.
     */
    private final String actionID;

    public ChangeSM(MolEditor e, String actionID) {
        super(e);
        this.actionID = actionID;
    }

    protected ChangeSM(ChangeSM so) {
        super(so);
        actionID = so.actionID;
    }

    public boolean containedObjectEquals(SketchMode o) { return actionID.equals(((ChangeSM) o).actionID); }

    public Object clone() { return new ChangeSM(this); }

    public int buttonDown(boolean dblClick, int mod) {
        MolEditor e = getEditor();
        // Starts true because the charge, mapping, cycling and bold branches always alter
        // something; only the fixed-value radical branches and the unknown-ID branch can clear it.
        boolean changed = true;
        if (actionID.equals("boldMode")) {
            MolBond b = e.findBondAt(e.getPointerPos());
            if (b == null) return 0;
            b.setBold(!b.isBold());
        } else {
            MolAtom a = e.findAtomAt(e.getPointerPos());
            if (a == null) return 0;
            if (actionID.equals("increaseCharge")) {
                a.setCharge(a.getCharge() + 1);
            } else if (actionID.equals("decreaseCharge")) {
                a.setCharge(a.getCharge() - 1);
            } else if (actionID.equals("Merge3DMapping")) {
                // A mapped atom is unmapped and an unmapped one gets the open number, so two
                // clicks in a row on unmapped atoms give both 1, and a third click starts 2.
                a.setAtomMap(a.getAtomMap() != 0 ? 0 : nextAssignment(e));
            } else if (actionID.equals("radical.radN")) {
                // Cycles 0, 1, 2, 3 and back to 0; the lone pairs below wrap the same way after 4.
                a.setRadical((a.getRadical() + 1) % 4);
            } else if (actionID.equals("radical.rad0")) {
                changed = a.getRadical() != 0;
                a.setRadical(0);
            } else if (actionID.equals("radical.rad1")) {
                changed = a.getRadical() != 1;
                a.setRadical(1);
            } else if (actionID.equals("lonePair.lpN")) {
                a.setLonePairs((a.getLonePairs() + 1) % 5);
            } else {
                changed = false;
            }
        }
        if (changed) e.historize(false);
        return 0;
    }

    /** The number whose pair is still open (used by one atom only), else the next unused one. */
    private static int nextAssignment(MolEditor e) {
        // Map numbers past the array size are not counted and only raise max. Maps 1, 1, 2 return
        // 2 (count 1); maps 1, 1 have no open pair and return max + 1 = 2.
        int[] count = new int[e.getMol().getAtomCount() + 2];
        int max = 0;
        for (MolAtom a : e.getMol().getAtomArray()) {
            int m = a.getAtomMap();
            if (m > 0 && m < count.length) count[m]++;
            max = Math.max(max, m);
        }
        for (int i = 1; i < count.length; i++) {
            if (count[i] == 1) return i;
        }
        return max + 1;
    }

    public int buttonUp(int mod, boolean doHist) { return 0; }

    public boolean pointerMove(int mod) { return false; }

    public boolean pointerDrag(int modifiers) { return false; }

    public boolean pointerCopyDrag(int mod) { return false; }
}
