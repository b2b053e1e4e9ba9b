/*
 * Selection mode that either moves the current selection or drags a selection rectangle.
 * buttonDown picks the path: pressing a selected item, or pressing while the editor drags a bond
 * along, sets last and starts a move; otherwise it records the kept selection and the rectangle's
 * first corner. Each pointerDrag then transforms the selection through motion or stretches the
 * rectangle and reselects through selectShape. buttonUp adds a history step only after a move,
 * then reset clears the state for the next press. pointerMove hands control to a StructureScaleSM
 * while the pointer is over a selection handle point.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Selects what a dragged rectangle covers; a click selects the atom, bond or object under the
 * pointer (with shift added to the selection). Dragging a selected part moves it as the move mode
 * says; pointing at a corner of the selection box switches to scaling it.
 */
public class RectangleSelectSM extends AbstractSelectSM {

    private static final long serialVersionUID = 1L;

    /** Rotation in radians per bond length of pointer movement. */
    private static final double ROTATION_RATE = Math.PI / 2 / MolEditor.BOND_LENGTH;

    /**
     * Rectangle corners in model coordinates from getPointerPos; they are null while no rectangle
     * is being dragged, which is what isSelecting tests.
     */
    protected transient DPoint3 start, end;
    /**
     * Atoms and objects that stay selected whatever the rectangle covers: the selection left after
     * buttonDown's optional unselect, plus the pressed item.
     */
    private transient Set<Object> kept;
    /**
     * Pointer position of the previous move step; it is non-null only during a move, which is how
     * pointerDrag tells moving from selecting.
     */
    private transient DPoint3 last;
    /**
     * Set by the first move step, so buttonUp historizes real moves only.
     */
    private transient boolean moved;

    public RectangleSelectSM(MolEditor e) {
        super(e);
    }

    protected RectangleSelectSM(RectangleSelectSM so) {
        super(so);
    }

    /**
     * Answers true for any mode given, as this mode holds no object to compare.
     */
    public boolean containedObjectEquals(SketchMode o) { return true; }

    public Object clone() { return new RectangleSelectSM(this); }

    protected void beginSelection() {
        // Both corners start as one shared instance, so paintTemps1's start != end test draws
        // nothing until extendSelection replaces end.
        start = end = getEditor().getPointerPos();
    }

    protected boolean isSelecting() { return start != null; }

    /** Takes the pointer into the selection shape. */
    protected void extendSelection(DPoint3 p) {
        end = p;
    }

    /**
     * Bounds are inclusive and ordered with min and max, so the drag may go any way; e.g. start
     * (2,5) and end (0,1) cover x 0..2 and y 1..5.
     */
    protected boolean contains(DPoint3 p) {
        return p.x >= Math.min(start.x, end.x) && p.x <= Math.max(start.x, end.x)
            && p.y >= Math.min(start.y, end.y) && p.y <= Math.max(start.y, end.y);
    }

    protected void paintSelection(Graphics2D g, MolPainter painter) {
        // calcGP converts its argument in place, so copies keep start and end in model
        // coordinates.
        DPoint3 a = new DPoint3(start), b = new DPoint3(end);
        painter.calcGP(a);
        painter.calcGP(b);
        g.drawRect((int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y), (int) Math.abs(a.x - b.x), (int) Math.abs(a.y - b.y));
    }

    /** Selects o (an atom, bond or object) as a click does. */
    protected void selectPointed(Object o) {
        MolEditor e = getEditor();
        if (o instanceof MolAtom) {
            e.setSelected((MolAtom) o, true);
        } else if (o instanceof MolBond) {
            // A bond is selected through both of its end atoms.
            e.setSelected(((MolBond) o).getAtom1(), true);
            e.setSelected(((MolBond) o).getAtom2(), true);
        } else {
            ((MObject) o).setSelected(true);
        }
    }

    /** Selects what the shape covers, besides what was kept selected with shift. */
    protected void selectShape() {
        MolEditor e = getEditor();
        for (MolAtom a : e.getMol().getAtomArray()) {
            // Every atom is set to true or false, so atoms a shrinking rectangle leaves are
            // deselected unless kept.
            e.setSelected(a, kept.contains(a) || contains(a.getLocation()));
        }
        for (MObject o : e.getMObjects()) {
            boolean in = true;
            // An object counts as inside only if all its points are; one with no points counts as
            // inside.
            for (DPoint3 p : o.getPoints()) in &= contains(p);
            o.setSelected(kept.contains(o) || in);
        }
    }

    /**
     * Anything that is neither an atom nor a bond is taken to be an MObject.
     */
    private static boolean isSelected(Object o) {
        return o instanceof MolAtom ? ((MolAtom) o).isSelected()
            : o instanceof MolBond ? ((MolBond) o).isSelected() : ((MObject) o).isSelected();
    }

    public int buttonDown(boolean dblClick, int mod) {
        MolEditor e = getEditor();
        Object o = e.getObjectAtPointer();
        // When the editor takes the pointed item as an axis point, the press does nothing else.
        if (e.pickAxisPoint(o)) return 0;
        boolean shift = (mod & InputEvent.SHIFT_DOWN_MASK) != 0;
        moved = false;
        if (o != null && (isSelected(o) || e.isBondDraggedAlong())) {
            // Without shift, pressing an unselected item drops the old selection, so only that
            // item moves.
            if (!isSelected(o) && !shift) e.unselect();
            selectPointed(o);
            last = e.getPointerPos();
        } else {
            if (!shift) e.unselect();
            // The snapshot is taken after the optional unselect, so without shift only the pressed
            // item ends up kept.
            kept = new HashSet<Object>(e.getSelectedAtoms());
            kept.addAll(Arrays.asList(e.getSelectedMObjects()));
            beginSelection();
            if (o != null) {
                selectPointed(o);
                // A bond goes into kept as its two atoms, since selectShape looks up atoms and
                // objects only.
                kept.add(o instanceof MolBond ? ((MolBond) o).getAtom1() : o);
                if (o instanceof MolBond) kept.add(((MolBond) o).getAtom2());
            }
        }
        e.updateSelectionHPoints();
        return 0;
    }

    public boolean pointerDrag(int modifiers) {
        MolEditor e = getEditor();
        DPoint3 p = e.getPointerPos();
        if (last != null) {
            List<MolAtom> atoms = e.getSelectedAtoms();
            List<MObject> objects = Arrays.asList(e.getSelectedMObjects());
            // motion measures from last to p, so last is updated only afterwards.
            MolEditor.transform(atoms, objects, motion(e, atoms, p));
            last = p;
            moved = true;
        } else if (isSelecting()) {
            extendSelection(p);
            selectShape();
        } else {
            // Neither moving nor selecting: the drag is left to the caller.
            return false;
        }
        e.updateSelectionHPoints();
        return true;
    }

    /** The transform of the selection for the pointer moving from last to p. */
    private CTransform3D motion(MolEditor e, List<MolAtom> atoms, DPoint3 p) {
        double dx = p.x - last.x, dy = p.y - last.y;
        double[] r = e.selectionBounds();
        // The centre is the middle of the selection bounds, or the pointer itself when there are
        // none; its z becomes the mean atom z.
        DPoint3 c = r == null ? p : new DPoint3((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, 0);
        for (MolAtom a : atoms) {
            c.z += a.getZ() / atoms.size();
        }
        // Angle swept by the pointer around the centre; e.g. centre (0,0), last (1,0), p (0,1)
        // gives π/2.
        double turn = Math.atan2(p.y - c.y, p.x - c.x) - Math.atan2(last.y - c.y, last.x - c.x);
        if (e.getMoveMode() == MolEditor.MOVE_ROTATE) return MolEditor.rotation(c, 0, 0, 1, turn);
        if (e.getMoveMode() == MolEditor.MOVE_ROTATE_3D) {
            int m = e.get3DRotationMode();
            MolAtom[] axis = e.getRotationAxis();
            if ((m == MolEditor.ROT3D_AXIS || m == MolEditor.ROT3D_GROUP) && axis != null) {
                DPoint3 a = axis[0].getLocation(), b = axis[1].getLocation();
                // The angle grows with dx+dy; one bond length of movement turns π/2 about the line
                // from the first axis atom to the second.
                return MolEditor.rotation(a, b.x - a.x, b.y - a.y, b.z - a.z, (dx + dy) * ROTATION_RATE);
            } else if (m == MolEditor.ROT3D_X) {
                // Vertical movement tilts about the x axis, with the sign of dy reversed.
                return MolEditor.rotation(c, 1, 0, 0, -dy * ROTATION_RATE);
            } else if (m == MolEditor.ROT3D_Y) {
                return MolEditor.rotation(c, 0, 1, 0, dx * ROTATION_RATE);
            } else if (m == MolEditor.ROT3D_Z) {
                return MolEditor.rotation(c, 0, 0, 1, turn);
            }
            double d = Math.hypot(dx, dy);
            // Free rotation turns about (-dy, dx, 0), perpendicular to the movement, by an angle
            // proportional to its length; with no movement it falls through to a zero translation.
            if (d > 0) return MolEditor.rotation(c, -dy, dx, 0, d * ROTATION_RATE);
        }
        CTransform3D t = new CTransform3D();
        // Plain moves, and every move mode not handled above, translate by the pointer step in the
        // screen plane.
        t.setTranslation(dx, dy, 0);
        return t;
    }

    public boolean pointerCopyDrag(int mod) { return pointerDrag(mod); }

    public int buttonUp(int mod, boolean doHist) {
        MolEditor e = getEditor();
        // A rectangle selection changes no structure, so only moves are historized, and only when
        // the caller asks.
        if (moved && doHist) e.historize(false);
        reset();
        e.updateSelectionHPoints();
        return 0;
    }

    public void reset() {
        start = end = last = null;
        kept = null;
        moved = false;
    }

    /** Pointing at a corner of the selection box switches to scaling the selection. */
    public boolean pointerMove(int mod) {
        MolEditor e = getEditor();
        // -1 means no selection handle point lies at the screen position.
        if (e.findSelectionHPointsAt(e.getScreenPointerPos()) == -1) return false;
        SketchMode sm = new StructureScaleSM(this, e.getSelectionDoc());
        e.setSketchMode(sm, false);
        // The new mode is given the same move so it reacts at once.
        sm.pointerMove(mod);
        return true;
    }

    public void paintTemps1(Graphics2D g) {
        if (isSelecting() && start != end) {
            g.setColor(Color.gray);
            paintSelection(g, getEditor().getPainter());
        }
    }
}
