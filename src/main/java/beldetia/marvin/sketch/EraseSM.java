/*
 * Deletes what getObjectAtPointer finds (an atom before a bond before a graphical object) on the
 * press and on each drag step, so sweeping the pointer erases along its path. The changed flag
 * gathers the whole gesture, and buttonUp turns it into one undo step.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/** Erases the atom, bond or object clicked or dragged over; chosen over a selection it erases that. */
public class EraseSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private transient boolean changed;

    public EraseSM(MolEditor e) {
        super(e);
    }

    protected EraseSM(EraseSM so) {
        super(so);
    }

    public boolean containedObjectEquals(SketchMode o) { return true; }

    public Object clone() { return new EraseSM(this); }

    public boolean isRubber() { return true; }

    private boolean erase() {
        MolEditor e = getEditor();
        Object o = e.getObjectAtPointer();
        if (o instanceof MolAtom) {
            e.getMol().removeAtom((MolAtom) o);
        } else if (o instanceof MolBond) {
            e.removeBond((MolBond) o);
        } else if (o != null) {
            e.getDocument().removeObject((MObject) o);
        }
        changed |= o != null;
        return o != null;
    }

    public int buttonDown(boolean dblClick, int mod) {
        erase();
        return 0;
    }

    public boolean pointerDrag(int modifiers) { return erase(); }

    public boolean pointerCopyDrag(int mod) { return erase(); }

    public boolean pointerMove(int mod) { return false; }

    /**
     * The flag is cleared even when doHist is false, so a gesture recorded without history never
     * adds to the next gesture's entry.
     */
    public int buttonUp(int mod, boolean doHist) {
        if (changed && doHist) getEditor().historize(false);
        changed = false;
        return 0;
    }
}
