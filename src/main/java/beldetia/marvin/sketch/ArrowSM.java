/*
 * Drawing an arrow takes three calls. buttonDown records the snapped press point as start and
 * clears end. pointerDrag moves end with the pointer. buttonUp adds a two-point MPolyline of the
 * arrow type to the document and clears both points. While both points exist, paintTemps1 shows
 * the arrow as a grey line.
 */
package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MPolyline;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws an arrow from the press to the release point (a click gives one two bond lengths long):
 * the reaction arrows reactionArrow0..3 and the electron flow arrows, whose ends snap to the atom
 * or bond centre they are on.
 */
public class ArrowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private final String actionID;
    private transient DPoint3 start, end;

    public ArrowSM(MolEditor e, String actionID) {
        super(e);
        this.actionID = actionID;
    }

    protected ArrowSM(ArrowSM so) {
        super(so);
        actionID = so.actionID;
    }

    public boolean containedObjectEquals(SketchMode o) { return actionID.equals(((ArrowSM) o).actionID); }

    public Object clone() { return new ArrowSM(this); }

    /** MPolyline arrow type of the action. */
    int getArrowType() {
        // reactionArrow0..3 give types 1 to 4; for example "reactionArrow2" gives 1 + 2 = 3.
        // "insertElectronFlow2" gives 6, and every other action gives 5.
        if (actionID.startsWith("reactionArrow")) {
            return 1 + Integer.parseInt(actionID.substring("reactionArrow".length()));
        }
        return actionID.equals("insertElectronFlow2") ? 6 : 5;
    }

    private DPoint3 snap(DPoint3 p) {
        MolEditor e = getEditor();
        // Types 1 to 4 keep the raw point. Only electron flow arrows snap, first to an atom and
        // otherwise to the midpoint of a bond.
        if (getArrowType() < 5) return p;
        MolAtom a = e.findAtomAt(p);
        if (a != null) return a.getLocation();
        MolBond b = e.findBondAt(p);
        if (b == null) return p;
        DPoint3 c = b.getAtom1().getLocation();
        c.add(b.getAtom2().getLocation());
        c.scale(0.5);
        return c;
    }

    public int buttonDown(boolean dblClick, int mod) {
        start = snap(getEditor().getPointerPos());
        end = null;
        return 0;
    }

    public boolean pointerDrag(int modifiers) {
        if (start == null) return false;
        end = snap(getEditor().getPointerPos());
        return true;
    }

    public boolean pointerCopyDrag(int mod) { return pointerDrag(mod); }

    public boolean pointerMove(int mod) { return false; }

    public int buttonUp(int mod, boolean doHist) {
        MolEditor e = getEditor();
        // Nothing is added when no press was recorded, or when a reaction arrow (type 4 or lower)
        // is drawn in an editor without reaction support.
        if (start == null || (getArrowType() <= 4 && !e.isReactionSupported())) {
            reset();
            return 0;
        }
        // A click, or a drag shorter than 0.3 bond lengths, gets a default end two bond lengths to
        // the right of start.
        if (end == null || end.distance2D(start) < 0.3 * MolEditor.BOND_LENGTH) {
            end = new DPoint3(start.x + 2 * MolEditor.BOND_LENGTH, start.y, 0);
        }
        MPolyline arrow = new MPolyline(new DPoint3[] {start, end});
        arrow.setArrowType(getArrowType());
        e.getDocument().addObject(arrow);
        if (doHist) e.historize(false);
        reset();
        return 0;
    }

    public void reset() {
        start = end = null;
    }

    public void paintTemps1(Graphics2D g) {
        if (start != null && end != null) {
            // calcGP works on copies, so start and end keep their own coordinates while the copies
            // are drawn as screen pixels.
            DPoint3 a = new DPoint3(start), b = new DPoint3(end);
            getEditor().getPainter().calcGP(a);
            getEditor().getPainter().calcGP(b);
            g.setColor(Color.gray);
            g.drawLine((int) a.x, (int) a.y, (int) b.x, (int) b.y);
        }
    }
}
