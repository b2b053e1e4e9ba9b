package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.util.Arrays;

/**
 * Draws bonds of one type: a press on empty canvas starts a bond from a new atom, a press on an
 * atom a bond from it, a press on a bond changes that bond. Dragging turns the new bond; where it
 * ends on an atom (or its default end falls within the merge distance of one) it joins to it.
 */
public class BondSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private final int type;
    private transient MolAtom from, to, target;
    private transient boolean changed;

    public BondSM(MolEditor e, int bondType) {
        super(e);
        type = bondType;
    }

    protected BondSM(BondSM so) {
        super(so);
        type = so.type;
    }

    public boolean containedObjectEquals(SketchMode o) { return ((BondSM) o).type == type; }

    public Object clone() { return new BondSM(this); }

    /** The bond this mode draws, as a two-atom molecule. */
    public Molecule getMol() {
        Molecule m = new Molecule();
        MolAtom a = new MolAtom(6, 0, 0, 0), b = new MolAtom(6, MolEditor.BOND_LENGTH, 0, 0);
        m.add(a);
        m.add(b);
        m.add(new MolBond(a, b, type));
        new MDocument(m);
        return m;
    }

    public int buttonDown(boolean dblClick, int mod) {
        MolEditor e = getEditor();
        Molecule m = e.getMol();
        DPoint3 p = e.getPointerPos();
        from = e.findAtomAt(p);
        if (from == null) {
            MolBond b = e.findBondAt(p);
            if (b != null) {
                b.setType(type == 1 ? b.getType() % 3 + 1 : type);
                changed = true;
                return 0;
            }
            from = new MolAtom(6, p.x, p.y, 0);
            m.add(from);
        }
        DPoint3 d = Geometry.freeDirection(from);
        to = new MolAtom(6, from.getX() + d.x * MolEditor.BOND_LENGTH, from.getY() + d.y * MolEditor.BOND_LENGTH, 0);
        m.add(to);
        m.add(new MolBond(from, to, type));
        changed = true;
        return 0;
    }

    public boolean pointerDrag(int modifiers) {
        if (to == null) return false;
        MolEditor e = getEditor();
        DPoint3 p = e.getPointerPos();
        target = e.findAtomAt(p, Arrays.asList(from, to));
        if (target != null) {
            to.setLocation(target.getLocation());
        } else if (p.distance2D(from.getLocation()) > 0.3 * MolEditor.BOND_LENGTH) {
            DPoint3 d = Geometry.unit(p.x - from.getX(), p.y - from.getY());
            to.setXYZ(from.getX() + d.x * MolEditor.BOND_LENGTH, from.getY() + d.y * MolEditor.BOND_LENGTH, 0);
        }
        return true;
    }

    public boolean pointerCopyDrag(int mod) { return pointerDrag(mod); }

    public boolean pointerMove(int mod) { return false; }

    public int buttonUp(int mod, boolean doHist) {
        MolEditor e = getEditor();
        if (to != null) {
            if (target == null) {
                MolAtom near = e.findAtomAt(to.getLocation(), Arrays.asList(from, to));
                if (near != null && near.getLocation().distance2D(to.getLocation()) <= e.mergeRadius()) {
                    target = near;
                }
            }
            if (target != null) Geometry.merge(e.getMol(), target, to);
        }
        if (changed && doHist) e.historize(false);
        reset();
        return 0;
    }

    public void reset() {
        from = to = target = null;
        changed = false;
    }
}
