/*
 * Each press handles one atom. buttonDown either adds a clone of the template atom at the pointer
 * or rewrites the atom under it, and sets changed. buttonUp records one history step only if
 * something changed, then clears the flag. Moving and dragging do nothing.
 */
package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/** Places an atom of its element on empty canvas, or changes the element of the atom clicked. */
public class AtomSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private final transient MolAtom atom;
    private transient boolean changed;

    public AtomSM(MolEditor e, MolAtom a) {
        super(e);
        atom = a;
    }

    protected AtomSM(AtomSM so) {
        super(so);
        atom = so.atom;
    }

    public boolean containedObjectEquals(SketchMode o) {
        // Two atom modes are equal when their templates share element number, charge and query
        // flag.
        MolAtom a = ((AtomSM) o).atom;
        return a.getAtno() == atom.getAtno() && a.getCharge() == atom.getCharge() && a.isQuery() == atom.isQuery();
    }

    public Object clone() { return new AtomSM(this); }

    public Molecule getMol() {
        Molecule m = new Molecule();
        m.add(atom.cloneAtom());
        // The MDocument is built around m and not kept.
        new MDocument(m);
        return m;
    }

    public int buttonDown(boolean dblClick, int mod) {
        MolEditor e = getEditor();
        DPoint3 p = e.getPointerPos();
        MolAtom a = e.findAtomAt(p);
        if (a == null) {
            a = atom.cloneAtom();
            a.setXYZ(p.x, p.y, 0);
            e.getMol().add(a);
            changed = true;
        } else if (a.getAtno() != atom.getAtno() || a.getCharge() != atom.getCharge() || !a.getSymbol().equals(atom.getSymbol())) {
            a.setAtno(atom.getAtno());
            a.setCharge(atom.getCharge());
            a.setQuery(atom.isQProp());
            a.setQueryLabel(atom.getQueryLabel());
            changed = true;
        }
        return 0;
    }

    public int buttonUp(int mod, boolean doHist) {
        if (changed && doHist) getEditor().historize(false);
        changed = false;
        return 0;
    }

    public boolean pointerMove(int mod) { return false; }

    public boolean pointerDrag(int modifiers) { return false; }

    public boolean pointerCopyDrag(int mod) { return false; }
}
