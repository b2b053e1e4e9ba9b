/*
 * A press picks or creates the start atom and empties the chain list. Each drag rebuilds the whole
 * chain from start, so chain holds only the atoms of the latest build. On release, a chain is
 * built if none exists, its last atom is merged into a nearby atom outside the chain, history is
 * recorded and the state is cleared.
 */
package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a zigzag carbon chain from the atom (or empty place) pressed towards the pointer, one
 * bond per step the pointer moves; a click adds one bond. The end joins an atom within the merge
 * distance.
 */
public class ChainSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /**
     * Each bond at 30 degrees to the chain axis advances about 0.87 bond lengths (STEP) and rises
     * 0.5 bond lengths sideways (RISE).
     */
    private static final double STEP = MolEditor.BOND_LENGTH * Math.cos(Math.PI / 6);
    private static final double RISE = MolEditor.BOND_LENGTH * Math.sin(Math.PI / 6);

    private transient MolAtom start;
    private transient List<MolAtom> chain = new ArrayList<MolAtom>();

    public ChainSM(MolEditor e) {
        super(e);
    }

    protected ChainSM(ChainSM so) {
        super(so);
    }

    public boolean containedObjectEquals(SketchMode o) { return true; }

    public Object clone() { return new ChainSM(this); }

    public int buttonDown(boolean dblClick, int mod) {
        MolEditor e = getEditor();
        DPoint3 p = e.getPointerPos();
        start = e.findAtomAt(p);
        if (start == null) {
            start = new MolAtom(6, p.x, p.y, 0);
            e.getMol().add(start);
        }
        chain = new ArrayList<MolAtom>();
        return 0;
    }

    /** Rebuilds the chain for the pointer at p. */
    private void build(DPoint3 p) {
        Molecule m = getEditor().getMol();
        // The atoms of the previous build are removed first. start is never added to chain, so it
        // stays.
        for (MolAtom a : chain) m.removeAtom(a);
        chain.clear();
        DPoint3 u = Geometry.unit(p.x - start.getX(), p.y - start.getY());
        // v is u turned by 90 degrees, with the sign chosen by u.x, and gives the sideways
        // direction of the zigzag.
        DPoint3 v = Geometry.turn(u, u.x >= 0 ? 90 : -90);
        // For example, a pointer 3.4 steps from start gives round(3.4) = 3 atoms, and a pointer
        // 0.2 steps away still gives one.
        int n = Math.max(1, (int) Math.round(p.distance2D(start.getLocation()) / STEP));
        MolAtom prev = start;
        for (int i = 1; i <= n; i++) {
            // Odd atoms sit RISE off the axis and even ones on it, which makes the zigzag.
            double h = i % 2 == 1 ? RISE : 0;
            MolAtom a = new MolAtom(6, start.getX() + i * STEP * u.x + h * v.x, start.getY() + i * STEP * u.y + h * v.y, 0);
            m.add(a);
            m.add(new MolBond(prev, a));
            chain.add(a);
            prev = a;
        }
    }

    public boolean pointerDrag(int modifiers) {
        if (start == null) return false;
        build(getEditor().getPointerPos());
        return true;
    }

    public boolean pointerCopyDrag(int mod) { return pointerDrag(mod); }

    public boolean pointerMove(int mod) { return false; }

    public int buttonUp(int mod, boolean doHist) {
        MolEditor e = getEditor();
        if (start == null) return 0;
        if (chain.isEmpty()) {
            // A click without a drag builds towards the free direction one STEP away, which gives
            // n = 1 and a single bond.
            DPoint3 d = Geometry.freeDirection(start);
            build(new DPoint3(start.getX() + d.x * STEP, start.getY() + d.y * STEP, 0));
        }
        MolAtom end = chain.get(chain.size() - 1);
        // The chain and start are excluded, so the end cannot merge with its own atoms.
        List<MolAtom> own = new ArrayList<MolAtom>(chain);
        own.add(start);
        MolAtom near = e.findAtomAt(end.getLocation(), own);
        if (near != null && near.getLocation().distance2D(end.getLocation()) <= e.mergeRadius()) {
            Geometry.merge(e.getMol(), near, end);
        }
        if (doHist) e.historize(false);
        reset();
        return 0;
    }

    public void reset() {
        start = null;
        chain = new ArrayList<MolAtom>();
    }
}
