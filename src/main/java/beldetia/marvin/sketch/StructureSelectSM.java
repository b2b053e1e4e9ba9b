/*
 * Selection mode that widens every pick to whole fragments. A clicked atom or bond selects each
 * atom that Geometry.fragment returns for it; other pointed objects go to the parent's handling.
 * After each rectangle pass the fragments of all selected atoms are added, so touching one atom
 * selects its whole fragment.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/** Selects whole structures: each fragment touched by a click or a rectangle. */
public class StructureSelectSM extends RectangleSelectSM {

    private static final long serialVersionUID = 1L;

    public StructureSelectSM(MolEditor e) {
        super(e);
    }

    protected StructureSelectSM(StructureSelectSM so) {
        super(so);
    }

    public Object clone() { return new StructureSelectSM(this); }

    protected void selectPointed(Object o) {
        // A bond is traced from its first atom; anything else yields null.
        MolAtom a = o instanceof MolAtom ? (MolAtom) o : o instanceof MolBond ? ((MolBond) o).getAtom1() : null;
        if (a == null) {
            super.selectPointed(o);
            return;
        }
        for (MolAtom x : Geometry.fragment(a)) getEditor().setSelected(x, true);
    }

    protected void selectShape() {
        super.selectShape();
        MolEditor e = getEditor();
        for (MolAtom a : e.getSelectedAtoms()) {
            for (MolAtom x : Geometry.fragment(a)) e.setSelected(x, true);
        }
    }
}
