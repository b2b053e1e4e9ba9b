/*
 * Holds the canvas's document, current sketch mode, pointer in model coordinates, selection
 * handles and undo history, and carries out the panel's commands on them. Lookups find the atom,
 * bond or object nearest the pointer, and selection queries read the selected flags on atoms,
 * bonds and objects. The edit overloads dispatch command codes to the geometry helpers. Most edits
 * end with historize, which records a snapshot, marks the document edited, recomputes the handles
 * and repaints. Documents are swapped through replaceDocument so the cached selection data is
 * dropped.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PageSettings;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The editor behind the sketch canvas: it holds the document, the selection, the current sketch
 * mode, the pointer, the join and merge distances and the undo history, and performs the edit
 * commands of the panel.
 */
public class MolEditor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Model length of one bond. The hit radii, the bond regeneration scale, the arrow layout gap
     * and the Markush bond length all derive from it.
     */
    public static final double BOND_LENGTH = 1.54;

    // edit codes, one table per overload
    public static final int REGEN_BONDS = 10;
    public static final int FLIP_HORIZONTAL = 16;
    public static final int FLIP_VERTICAL = 17;
    public static final int NEW_DOCUMENT = 21;
    public static final int CONTRACT_GROUPS = 22;
    public static final int EXPAND_GROUPS = 23;
    public static final int UNGROUP_GROUPS = 24;
    public static final int FLIP_GROUP = 30;
    public static final int FLIP_CANVAS = 31;
    public static final int PLANE_3D = 34;
    public static final int DIRECTED_3D_MERGE = 35;
    public static final int MIRROR_HORIZONTAL = 40;
    public static final int MIRROR_VERTICAL = 41;
    /**
     * Geometry.arrange reads these by numeric order: codes up to ALIGN_RIGHT or
     * DISTRIBUTE_HORIZONTAL act on x, and codes from DISTRIBUTE_HORIZONTAL up distribute instead
     * of align, so renumbering breaks arrange.
     */
    public static final int ALIGN_LEFT = 50;
    public static final int ALIGN_HCENTER = 51;
    public static final int ALIGN_RIGHT = 52;
    public static final int ALIGN_TOP = 53;
    public static final int ALIGN_VCENTER = 54;
    public static final int ALIGN_BOTTOM = 55;
    public static final int DISTRIBUTE_HORIZONTAL = 60;
    public static final int DISTRIBUTE_VERTICAL = 61;
    /**
     * Codes for edit(int, boolean) and edit(int, int) reuse values from the table above. For
     * example, CONTRACT_SGROUP and FLIP_VERTICAL are both 17, so a code means something only
     * within its own overload.
     */
    public static final int ABS_CHIRAL = 13;
    public static final int INVERT = 14;
    public static final int GROUP_REACTION_FRAGS = 15;
    public static final int CONTRACT_SGROUP = 17;
    public static final int EXPAND_SGROUP = 18;
    public static final int UNGROUP_SGROUP = 19;
    public static final int REMOVE_SGROUP = 20;
    public static final int SPLIT_REACTION = 23;
    /**
     * Codes for edit(int, double); the value given is a fraction of BOND_LENGTH, not a model
     * length.
     */
    public static final int MERGE_DISTANCE = 12;
    public static final int STICK_DISTANCE = 13;

    // move modes (SketchPanel selection transform modes -1, 0, 1, 2)
    public static final int MOVE_NONE = 0;
    public static final int MOVE_TRANSLATE = 1;
    public static final int MOVE_ROTATE = 2;
    public static final int MOVE_ROTATE_3D = 3;
    // 3D rotation modes (SketchPanel TRANSFORMSEL_ROT3D_*)
    public static final int ROT3D_AXIS = 0;
    public static final int ROT3D_X = 1;
    public static final int ROT3D_Y = 2;
    public static final int ROT3D_Z = 3;
    public static final int ROT3D_FREE = 4;
    public static final int ROT3D_GROUP = 5;

    /** Sgroup type of a multicenter group: the centre atom stands for the group's other atoms. */
    public static final int SGROUP_MULTICENTER = 16;

    /**
     * Turned into a model length by pixels(), so the handle margin, the handle hit radius and the
     * minimum atom hit radius stay the same on screen at any zoom.
     */
    private static final int HPOINT_PIXELS = 6;

    private SketchCanvas canvas;
    private MolPainter painter;
    private MDocument doc;
    private SketchMode mode;
    private History history = new History(50);
    private DPoint3 pointer = new DPoint3();
    /**
     * Null whenever nothing is selected; rebuilt only by updateSelectionHPoints.
     */
    private DPoint3[] hpoints;
    /**
     * Cache for getSelectionDoc, dropped by updateSelectionHPoints so the next call rebuilds it
     * from the current flags.
     */
    private MSelectionDocument selDoc;
    /**
     * Two atoms once an axis is complete, otherwise null; axisPoints collects the atoms picked
     * toward it.
     */
    private MolAtom[] axis;
    private List<MolAtom> axisPoints = new ArrayList<MolAtom>();
    private boolean pickInversionCentre;
    /**
     * Fraction of a bond length: 0.3 × 1.54 gives an atom hit radius of 0.462; mergedst 0.1 gives
     * a merge radius of 0.154.
     */
    private double stickdst = 0.3;
    private double mergedst = 0.1;
    private boolean historizeEnabled = true;
    /**
     * edited is cleared by savePerformed, but changed is cleared only by setMol, so changed still
     * reports edits made before a save.
     */
    private boolean edited;
    private boolean changed;
    private boolean deleteRemovesTerminalAtoms;
    private boolean reactionSupported = true;
    private boolean bondDraggedAlong = true;
    private boolean specialNodesDisabled;
    private int moveMode = MOVE_NONE;
    /**
     * -1 while no 3D rotation mode is on.
     */
    private int rot3DMode = -1;
    /**
     * Null admits every element; otherwise only the atomic numbers listed.
     */
    private Set<Integer> allowedElements;

    public MolEditor(SketchCanvas canvas) {
        this.canvas = canvas;
        painter = new MolPainter(canvas.getPanel().getPainterCommon());
        // setMol seeds the history with its first state, so undo can never step past the empty
        // structure.
        setMol(new Molecule());
    }


    public SketchCanvas getSketchCanvas() { return canvas; }

    public CallbackIface getCanvas() { return canvas; }

    public MolPainter getPainter() { return painter; }

    public MDocument getDocument() { return doc; }

    public Molecule getMol() { return doc.getMainMolecule(); }

    public int getMolDim() { return getMol().getDim(); }

    public SketchMode getSketchMode() { return mode; }

    /**
     * Sets the current mode. A user's choice (b true) of a rubber tool over a selection erases the
     * selection; every change cancels a pending point pick.
     */
    public void setSketchMode(SketchMode sm, boolean b) {
        if (sm == null) return;
        pickInversionCentre = false;
        // The outgoing mode is reset only when a different instance replaces it, so choosing the
        // same mode again keeps its state.
        if (mode != null && mode != sm) mode.reset();
        mode = sm;
        if (b && sm.isRubber() && hasSelection()) delSel();
    }

    /**
     * The structure the current mode carries, such as a template's, or null without a mode.
     */
    public Molecule getPiece() { return mode != null ? mode.getMol() : null; }

    public SketchMode createSM(Molecule m) { return new TemplateSM(this, m); }

    /** Whether m holds only allowed elements, and special nodes (query atoms) only while enabled. */
    public boolean isAllowed(Molecule m) {
        for (MolAtom a : m.getAtomArray()) {
            int n = a.getAtno();
            // A special node (query atom or atomic number outside 1..element count) fails only
            // when special nodes are disabled. A plain element fails only when a list exists and
            // lacks it. For example, with list {6, 8}, nitrogen fails and a query atom passes.
            if (a.isQuery() || n <= 0 || n > PeriodicSystem.getElementCount() ? specialNodesDisabled
                    : allowedElements != null && !allowedElements.contains(n)) {
                return false;
            }
        }
        return true;
    }

    public void initAllowedElements(String s) {
        if (s != null) {
            allowedElements = new HashSet<Integer>();
            // Tokens may be separated by commas, semicolons or whitespace, e.g. "C, O;N". A null
            // argument leaves an earlier list in place.
            for (String t : s.split("[,;\\s]+")) allowedElements.add(PeriodicSystem.findAtomicNumber(t));
        }
    }

    /** Extra bonds, query atom kinds and atom strings go unchecked: the model has no such kinds. */
    public void initAllowedExtraBonds(String s) {
    }

    public void initAllowedQueryAtoms(String s, boolean anyAtom) {
    }

    public void initAllowedAtomStrings(String s) {
    }

    public void disableSpecialNode() { specialNodesDisabled = true; }

    public void setReactionSupported(boolean b) { reactionSupported = b; }

    public boolean isReactionSupported() { return reactionSupported; }

    public void setDeleteRemovesTerminalAtoms(boolean b) { deleteRemovesTerminalAtoms = b; }

    public void setBondDraggedAlong(boolean v) { bondDraggedAlong = v; }

    boolean isBondDraggedAlong() { return bondDraggedAlong; }

    public void setChiralitySupport(int v) {
    }


    public void setMol(Molecule m) {
        // A molecule that already belongs to a document brings that document, with its objects,
        // along.
        replaceDocument(m.getDocument() != null ? m.getDocument() : new MDocument(m));
        edited = false;
        changed = false;
        // The history is cleared before add, so the new structure becomes the first state; add
        // then returns false, which leaves edited unset.
        history.clear();
        history.add(this);
        if (mode != null) mode.reset();
    }

    void replaceDocument(MDocument d) {
        doc = d;
        updateSelectionHPoints();
    }

    /** The cleaned copy takes the place of the structure; the selection stays on the same atoms and bonds. */
    public void replaceCleaned(Molecule m) {
        Molecule old = getMol();
        // Flags are copied by index up to the shorter count, so they land on the same atoms only
        // if the cleaned copy keeps the atom and bond order.
        for (int i = 0; i < old.getAtomCount() && i < m.getAtomCount(); i++) m.getAtom(i).setSelected(old.getAtom(i).isSelected());
        for (int i = 0; i < old.getBondCount() && i < m.getBondCount(); i++) m.getBond(i).setSelected(old.getBond(i).isSelected());
        replaceDocument(m.getDocument());
        historize(false);
    }

    /** Numbers the atoms (hydrogens aside) of the selection, or all, from 1; unmaps with map false. */
    public void mapAtoms(int method, boolean map) {
        int n = 0;
        for (MolAtom a : targetAtoms()) {
            // Hydrogens keep whatever map they had. For example, atoms C, H, O become 1,
            // unchanged, 2, so the numbers skip no value.
            if (a.getAtno() != 1) a.setAtomMap(map ? ++n : 0);
        }
        historize(false);
    }

    public boolean isEmpty() { return getMol().isEmpty() && doc.getObjectCount() == 0; }

    public boolean isDocumentEdited() { return edited; }

    public void setDocumentEdited() { edited = true; changed = true; }

    public boolean hasChanged() { return changed; }

    public void savePerformed() { edited = false; }

    public boolean isMultipageEnabled() { return doc.getPageSettings().isMultiPageEnabled(); }


    public void setPointerPos(double sx, double sy) {
        // Stored in model coordinates, so every later hit test compares model distances.
        pointer = painter.screenToModel(sx, sy);
    }

    /**
     * A copy is returned, so callers may change it without moving the pointer.
     */
    public DPoint3 getPointerPos() { return new DPoint3(pointer); }

    /** The pointer in the frame of getScreenSelectionHPoints (model coordinates). */
    public DPoint3 getScreenPointerPos() { return new DPoint3(pointer); }

    /**
     * Screen pixels to model length: at scale 20, 6 pixels is 0.3.
     */
    double pixels(double n) { return n / painter.getScale(); }

    /** The nearest atom within the stick distance (in bond lengths), or null. */
    public MolAtom findAtomAt(DPoint3 p) {
        return findAtomAt(p, null);
    }

    MolAtom findAtomAt(DPoint3 p, Collection<MolAtom> skip) {
        // The radius is whichever is larger, the stick distance or 6 screen pixels. At scale 20
        // these are 0.462 and 0.3, so 0.462 applies. Each hit shrinks best, so the nearest atom
        // wins; on equal distance the later atom wins because of <=.
        double best = Math.max(stickdst * BOND_LENGTH, pixels(HPOINT_PIXELS));
        MolAtom found = null;
        for (MolAtom a : getMol().getAtomArray()) {
            double d = a.getLocation().distance2D(p);
            if (d <= best && (skip == null || !skip.contains(a))) {
                best = d;
                found = a;
            }
        }
        return found;
    }

    /** The nearest bond whose line passes within a quarter bond length, or null. */
    public MolBond findBondAt(DPoint3 p) {
        // A quarter bond length is 0.385. As with atoms, best shrinks so the closest bond wins.
        double best = 0.25 * BOND_LENGTH;
        MolBond found = null;
        for (MolBond b : getMol().getBondArray()) {
            double d = segmentDistance(p, b.getAtom1().getLocation(), b.getAtom2().getLocation());
            if (d <= best) {
                best = d;
                found = b;
            }
        }
        return found;
    }

    static double segmentDistance(DPoint3 p, DPoint3 a, DPoint3 b) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double l2 = dx * dx + dy * dy;
        // t is the projection of p onto the segment, clamped to 0..1, so a point beyond an end
        // measures to that end. For example, from (0,0)-(2,0) to p (3,1): t = 6/4 clamps to 1,
        // giving distance hypot(1,1) ≈ 1.41. A zero-length segment measures to a.
        double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / l2));
        return Math.hypot(p.x - a.x - t * dx, p.y - a.y - t * dy);
    }

    public MObject findObjectAt(DPoint3 p) {
        // Walks from the last object down, so where objects overlap, the one latest in the
        // document is found.
        for (int i = doc.getObjectCount() - 1; i >= 0; i--) {
            if (doc.getObject(i) instanceof MTextBox) {
                MTextBox t = (MTextBox) doc.getObject(i);
                DPoint3 a = t.getLocation(), b = textEnd(t);
                // Model y grows upward, so the box runs from the location down to textEnd, widened
                // by 0.2 on every side.
                if (p.x > a.x - 0.2 && p.x < b.x + 0.2 && p.y < a.y + 0.2 && p.y > b.y - 0.2) return t;
            }
            DPoint3[] pts = doc.getObject(i).getPoints();
            for (int j = 0; j < pts.length; j++) {
                // Each point pairs with the next, and the last point pairs with itself, so a
                // one-point object is hit within 0.385 of that point.
                DPoint3 q = pts[Math.min(j + 1, pts.length - 1)];
                if (segmentDistance(p, pts[j], q) <= 0.25 * BOND_LENGTH) return doc.getObject(i);
            }
        }
        return null;
    }

    /** The bottom right corner of a text box's text, below and right of its location, about 0.6 x 1.2 em a character. */
    static DPoint3 textEnd(MTextBox t) {
        // The -1 limit keeps trailing empty lines, so text ending in a newline is one line taller.
        String[] lines = String.valueOf(t.getText()).split("\n", -1);
        double em = t.getFontSize() / 28;
        int w = Arrays.stream(lines).mapToInt(String::length).max().getAsInt();
        // Estimate: em is font size / 28. At size 14 (em 0.5), "abc\nde" has w 3 and 2 lines,
        // giving a corner 0.9 right of and 1.2 below the location.
        return new DPoint3(t.getLocation().x + 0.6 * em * w, t.getLocation().y - 1.2 * em * lines.length, 0);
    }

    /**
     * An atom beats a bond and a bond beats a graphical object when several lie near the pointer.
     */
    public Object getObjectAtPointer() {
        MolAtom a = findAtomAt(pointer);
        if (a != null) return a;
        MolBond b = findBondAt(pointer);
        return b != null ? b : findObjectAt(pointer);
    }

    public PointedObject getObjectForPopup() {
        Object o = getObjectAtPointer();
        if (o instanceof MolAtom) {
            return new AtomPO((MolAtom) o);
        } else if (o instanceof MolBond) {
            return new BondPO((MolBond) o);
        }
        return o != null ? new MObjectPO((MObject) o) : null;
    }

    public SgroupPO getSgroupPO() {
        Object o = getObjectAtPointer();
        // For a bond, the group is found only when both of its atoms lie in the same s-group;
        // otherwise sg is null.
        Sgroup sg = o instanceof MolAtom ? getMol().findSgroupOf((MolAtom) o)
                : o instanceof MolBond ? getSgroupPOfor(new BondPO((MolBond) o)).getSgroup() : null;
        return sg != null ? new SgroupPO(sg) : null;
    }

    /** The s-group holding both atoms of the bond (its sgroup is null when there is none). */
    public SgroupPO getSgroupPOfor(BondPO b) {
        Sgroup sg = getMol().findSgroupOf(b.getBond().getAtom1());
        // If neither atom is in a group, both lookups match as none, and the result holds null
        // too.
        return new SgroupPO(sg == getMol().findSgroupOf(b.getBond().getAtom2()) ? sg : null);
    }


    public boolean hasSelection() {
        for (MolAtom a : getMol().getAtomArray()) {
            if (a.isSelected()) return true;
        }
        // A selected graphical object alone also counts as a selection.
        return getSelectedMObjects().length > 0;
    }

    public boolean isAllSelected() {
        for (MolAtom a : getMol().getAtomArray()) {
            if (!a.isSelected()) return false;
        }
        // With no atoms at all, this is true only when some object is selected.
        return hasSelection();
    }

    List<MolAtom> getSelectedAtoms() {
        List<MolAtom> l = new ArrayList<MolAtom>();
        for (MolAtom a : getMol().getAtomArray()) {
            if (a.isSelected()) l.add(a);
        }
        return l;
    }

    public MObject[] getSelectedMObjects() {
        List<MObject> l = new ArrayList<MObject>();
        for (MObject o : getMObjects()) {
            if (o.isSelected()) l.add(o);
        }
        return l.toArray(new MObject[0]);
    }

    public MObject[] getMObjects() {
        MObject[] o = new MObject[doc.getObjectCount()];
        for (int i = 0; i < o.length; i++) o[i] = doc.getObject(i);
        return o;
    }

    void setSelected(MolAtom a, boolean b) {
        a.setSelected(b);
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond bond = a.getBond(i);
            // A bond is selected only when both ends are; deselecting an atom clears every bond it
            // has.
            bond.setSelected(b && bond.getOtherAtom(a).isSelected());
        }
    }

    public void selectAll() { selectAll(true); }

    public void unselect() { selectAll(false); }

    private void selectAll(boolean b) {
        for (MolAtom a : getMol().getAtomArray()) setSelected(a, b);
        for (MObject o : getMObjects()) o.setSelected(b);
        // The handles and the cached selection document follow the new flags at once.
        updateSelectionHPoints();
    }

    public SelectionMolecule getSelectionMolecule() {
        SelectionMolecule sm = new SelectionMolecule();
        for (MolAtom a : getSelectedAtoms()) sm.add(a);
        for (MolBond b : getMol().getBondArray()) {
            if (b.isSelected()) sm.add(b);
        }
        return sm;
    }

    /** The selection, or the whole structure when nothing is selected. */
    public Molecule getMolSelection() {
        if (!hasSelection()) return getMol();
        SelectionMolecule sm = getSelectionMolecule();
        // The new document is not kept here; only sm is returned.
        new MDocument(sm);
        return sm;
    }

    /** The selection as a document sharing its atoms; the same object while the selection stays. */
    public MSelectionDocument getSelectionDoc() {
        // Cached until updateSelectionHPoints runs, so a selection change made without that call
        // returns the old document.
        if (selDoc != null) return selDoc;
        MSelectionDocument sd = selDoc = new MSelectionDocument();
        sd.setMainMoleculeGraph(getSelectionMolecule());
        for (MObject o : getSelectedMObjects()) sd.addObject(o);
        return sd;
    }

    public MDocument getSelectionDocument() { return getSelectionDoc(); }

    public void delSel() {
        if (!hasSelection()) return;
        Molecule m = getMol();
        // Bonds go first so removeBond can drop atoms left alone. getSelectedAtoms is read
        // afterwards, so atoms already removed are not removed twice.
        for (MolBond b : m.getBondArray()) {
            if (b.isSelected()) removeBond(b);
        }
        for (MolAtom a : getSelectedAtoms()) m.removeAtom(a);
        for (MObject o : getSelectedMObjects()) doc.removeObject(o);
        historize(false);
    }

    /** Removes a bond, and its atoms left alone when deleting bonds takes terminal atoms too. */
    void removeBond(MolBond b) {
        Molecule m = getMol();
        m.removeBond(b);
        if (deleteRemovesTerminalAtoms) {
            for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                // indexOf guards against an atom already removed when both ends of a bond are
                // checked.
                if (a.getBondCount() == 0 && m.indexOf(a) >= 0) m.removeAtom(a);
            }
        }
    }

    public int getSelectedPointCount() {
        int n = getSelectedAtoms().size();
        // Each object adds all of its points, so one selected two-point arrow counts 2.
        for (MObject o : getSelectedMObjects()) n += o.getPoints().length;
        return n;
    }

    /** The rotation axis atoms A and B are not marked on the canvas, so there is nothing to switch. */
    public void pntAB(boolean b) {
    }

    MolAtom[] getRotationAxis() { return axis; }

    /**
     * Needs two points, because one point alone has no size or direction to transform.
     */
    public boolean canTransformStructure() { return getSelectedPointCount() > 1; }

    /**
     * Only atoms count; selected objects alone never allow a 3D rotation.
     */
    public boolean can3DRotateStructure() { return getSelectedAtoms().size() > 1; }

    /** A group is a selection joined to the rest; joined by one bond, it turns about that bond. */
    public boolean can3DRotateGroup() { return !getSelectedStructureJoinAtoms().isEmpty(); }

    /**
     * Null when no bond crosses the selection border, and also when two or more do.
     */
    private MolBond groupBond() {
        MolBond found = null;
        for (MolBond b : getMol().getBondArray()) {
            if (b.getAtom1().isSelected() != b.getAtom2().isSelected()) {
                if (found != null) return null;
                found = b;
            }
        }
        return found;
    }

    public Collection getSelectedStructureJoinAtoms() {
        // Holds the selected end of each bond crossing the border, without duplicates, in bond
        // order.
        Set<MolAtom> s = new LinkedHashSet<MolAtom>();
        for (MolBond b : getMol().getBondArray()) {
            if (b.getAtom1().isSelected() != b.getAtom2().isSelected()) {
                s.add(b.getAtom1().isSelected() ? b.getAtom1() : b.getAtom2());
            }
        }
        return s;
    }

    /** Takes the group bond as the 3D rotation axis; -1 when the selection has no single one. */
    public int setRotationAxisPoint() {
        MolBond b = groupBond();
        if (b == null) return -1;
        // Ordered with the unselected atom first and the selected atom second, whichever way the
        // bond points.
        axis = b.getAtom1().isSelected() ? new MolAtom[] {b.getAtom2(), b.getAtom1()}
                : new MolAtom[] {b.getAtom1(), b.getAtom2()};
        return 1;
    }

    public int getMoveMode() { return moveMode; }

    /**
     * Passing b false switches moving off, whatever m is.
     */
    public void setMoveMode(int m, boolean b) { moveMode = b ? m : MOVE_NONE; }

    public int get3DRotationMode() { return rot3DMode; }

    public void set3DRotationMode(int m, boolean b) {
        rot3DMode = b ? m : -1;
        // For axis rotation, the join atoms seed the axis. Exactly two make it complete, one
        // becomes the first picked point, and more than two are dropped so that the user picks
        // both points.
        if (m == ROT3D_AXIS) {
            axisPoints = new ArrayList<MolAtom>(getSelectedStructureJoinAtoms());
            axis = axisPoints.size() == 2 ? axisPoints.toArray(new MolAtom[2]) : null;
            if (axisPoints.size() > 2) axisPoints.clear();
        }
    }

    /** While the axis of an axis rotation lacks points, a clicked atom is the next one; false otherwise. */
    boolean pickAxisPoint(Object o) {
        // Used only while a 3D axis rotation still lacks its axis; any other press goes on to the
        // mode.
        if (moveMode != MOVE_ROTATE_3D || rot3DMode != ROT3D_AXIS || axis != null || !(o instanceof MolAtom)) return false;
        // An atom picked twice is stored once, so the axis needs two different atoms.
        if (!axisPoints.contains(o)) axisPoints.add((MolAtom) o);
        if (axisPoints.size() == 2) axis = axisPoints.toArray(new MolAtom[2]);
        return true;
    }

    public MTextBox getFocusedMTextBox() {
        MObject[] o = getSelectedMObjects();
        // Exactly one selected object, which is a text box, and no selected atoms; any other mix
        // gives null.
        return o.length == 1 && o[0] instanceof MTextBox && getSelectedAtoms().isEmpty() ? (MTextBox) o[0] : null;
    }

    /** The pointed object itself, or null for the selection document (the dialog takes the selection). */
    public Object getDataSgroupObject(Object o) {
        if (o instanceof AtomPO) {
            return ((AtomPO) o).getAtom();
        } else if (o instanceof BondPO) {
            return ((BondPO) o).getBond();
        }
        // Any other object, including a pointed s-group, is passed through unchanged.
        return o instanceof MDocument ? null : o;
    }

    /** The data s-group of the atom at the pointer, else of the first selected atom, else one of no atoms. */
    public DataSgroup getDataSgroupObject() {
        MolAtom a = findAtomAt(pointer);
        // Only atoms count: with just objects selected, a stays null and the loop below runs.
        if (a == null && hasSelection() && !getSelectedAtoms().isEmpty()) a = getSelectedAtoms().get(0);
        for (int i = 0; a == null && i < getMol().getSgroupCount(); i++) {
            Sgroup g = getMol().getSgroup(i); // data of the whole structure, attached with nothing selected
            // The loop runs only while no atom was found, and returns the first data group that
            // has no atoms.
            if (g instanceof DataSgroup && g.getAtoms().isEmpty()) return (DataSgroup) g;
        }
        Sgroup sg = a != null ? getMol().findSgroupOf(a) : null;
        return sg instanceof DataSgroup ? (DataSgroup) sg : null;
    }


    /**
     * Corners of the selection box, left top, left bottom, right bottom, right top, in model
     * coordinates (the frame StructureScaleSM transforms the selection in); null without a
     * selection.
     */
    public DPoint3[] getScreenSelectionHPoints() { return hpoints; }

    public void updateSelectionHPoints() {
        // The cached selection document is dropped first, so it is rebuilt even when no handles
        // remain.
        selDoc = null;
        double[] r = selectionBounds();
        if (r == null) {
            hpoints = null;
            return;
        }
        double m = pixels(HPOINT_PIXELS);
        // Model y grows upward, so r[3] is the top. For a box x 0..2, y 0..1 with margin 0.3, the
        // corners are (-0.3,1.3), (-0.3,-0.3), (2.3,-0.3), (2.3,1.3).
        hpoints = new DPoint3[] {new DPoint3(r[0] - m, r[3] + m, 0), new DPoint3(r[0] - m, r[1] - m, 0),
            new DPoint3(r[2] + m, r[1] - m, 0), new DPoint3(r[2] + m, r[3] + m, 0)};
    }

    public int findSelectionHPointsAt(DPoint3 p) {
        if (hpoints != null) {
            for (int i = 0; i < hpoints.length; i++) {
                // Returns the first handle in corner order within the radius; -1 without handles
                // or without a hit.
                if (hpoints[i].distance2D(p) <= pixels(HPOINT_PIXELS)) return i;
            }
        }
        return -1;
    }

    double[] selectionBounds() {
        List<DPoint3> pts = new ArrayList<DPoint3>();
        for (MolAtom a : getSelectedAtoms()) pts.add(a.getLocation());
        for (MObject o : getSelectedMObjects()) pts.addAll(Arrays.asList(o.getPoints()));
        // Text boxes add the estimated end of their text, so the box covers the whole text, not
        // only its anchor.
        for (MObject o : getSelectedMObjects()) if (o instanceof MTextBox) pts.add(textEnd((MTextBox) o));
        return bounds(pts);
    }

    static double[] bounds(Collection<DPoint3> pts) {
        // An empty collection gives null, which callers read as nothing to bound.
        if (pts.isEmpty()) return null;
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (DPoint3 p : pts) {
            r[0] = Math.min(r[0], p.x);
            r[1] = Math.min(r[1], p.y);
            r[2] = Math.max(r[2], p.x);
            r[3] = Math.max(r[3], p.y);
        }
        return r;
    }


    /** The structure's box in canvas pixels before the corner is subtracted (y grows down). */
    public Rectangle calcMolBoundingRectangle() {
        List<DPoint3> pts = new ArrayList<DPoint3>();
        for (MolAtom a : getMol().getAtomArray()) pts.add(a.getLocation());
        for (MObject o : getMObjects()) pts.addAll(Arrays.asList(o.getPoints()));
        double[] r = bounds(pts);
        if (r == null) return new Rectangle();
        double s = painter.getScale();
        // y is negated because canvas y grows down. For example, x 0..2 and y -1..1 at scale 10
        // give (0, -10, 20, 20).
        return new Rectangle((int) Math.floor(r[0] * s), (int) Math.floor(-r[3] * s),
                (int) Math.ceil((r[2] - r[0]) * s), (int) Math.ceil((r[3] - r[1]) * s));
    }

    public Rectangle calcMultipageBoundingRectangle() {
        PageSettings ps = doc.getPageSettings();
        Dimension c = getMultipageCellBounds();
        return new Rectangle(0, 0, c.width * ps.getColumnCount(), c.height * ps.getRowCount());
    }

    public Dimension getMultipageCellBounds() {
        PageSettings ps = doc.getPageSettings();
        double s = painter.getScale();
        // Page size times scale, truncated to whole pixels.
        return new Dimension((int) (ps.getPageWidth() * s), (int) (ps.getPageHeight() * s));
    }

    /** Top left of the selected page cell on the canvas (pages run row by row from the origin). */
    public DPoint3 getSelectedMultipageCell() {
        PageSettings ps = doc.getPageSettings();
        Dimension c = getMultipageCellBounds();
        Point corner = canvas.getCorner();
        int p = ps.getSelectedPage(), cols = Math.max(1, ps.getColumnCount());
        // Pages fill row by row, so page p lies in column p % cols and row p / cols. With 3
        // columns, page 4 is column 1, row 1, shifted by the corner to canvas-relative pixels.
        return new DPoint3((p % cols) * c.width - corner.x, (p / cols) * c.height - corner.y, 0);
    }

    /** The factor of the scale at which a page is as wide as d. */
    public double getWidthFitScale(Dimension d) { return d.width / (doc.getPageSettings().getPageWidth() * painter.getScale()); }

    public double getHeightFitScale(Dimension d) { return d.height / (doc.getPageSettings().getPageHeight() * painter.getScale()); }

    /** Selects the page under the middle of the canvas. */
    public void updateMultipage(Dimension d) {
        if (!isMultipageEnabled()) return;
        PageSettings ps = doc.getPageSettings();
        Dimension c = getMultipageCellBounds();
        Point corner = canvas.getCorner();
        // Cell under the view's centre. Math.max avoids dividing by zero when a page is smaller
        // than one pixel, and out-of-range cells leave the page unchanged.
        int col = (corner.x + d.width / 2) / Math.max(1, c.width);
        int row = (corner.y + d.height / 2) / Math.max(1, c.height);
        if (col >= 0 && row >= 0 && col < ps.getColumnCount() && row < ps.getRowCount()) {
            ps.setSelectedPage(row * ps.getColumnCount() + col);
        }
    }

    /**
     * Resets the painter's rotation transform in place, through the reference the painter holds.
     */
    public void setIdentityTransform() { painter.getRTransformRef().setIdentity(); }


    /** Records the current state (after an edit) for undo, and shows it; both forms record the same. */
    public void historize(boolean b) {
        // Only a recorded state after the first marks the document edited. With history off
        // nothing is recorded, but the handles and repaint still update. b is not read.
        if (historizeEnabled && history.add(this)) setDocumentEdited();
        updateSelectionHPoints();
        canvas.repaint();
    }

    /**
     * The graphs passed in are not read; it records exactly as historize does.
     */
    public void historizeAfterZoom(boolean b, MoleculeGraph[] g) { historize(b); }

    public boolean setHistorizeEnabled(boolean b) {
        // Returns the previous setting so callers can turn history off for a batch and restore it
        // after.
        boolean old = historizeEnabled;
        historizeEnabled = b;
        return old;
    }

    public void saveScaleToHistory(double scale) { history.setScale(scale); }

    public void setScrollBarValuesToHist(int xmin, int xmax, int ymin, int ymax) {
        // Stored on the current history state, so undo to it restores this view.
        history.setView(canvas.getCorner(), new int[] {xmin, xmax, ymin, ymax});
    }

    public boolean undo() { return history.undo(this); }

    public boolean redo() { return history.redo(this); }

    public int getUndo() { return history.getDepth(); }

    public void setUndo(int d) { history.setDepth(d); }

    public void clearHistory() { history.clear(); }

    public void setHistory(History h) { history = h; }

    public History getHistory() { return history; }


    public double getStickdst() { return stickdst; }

    public double getMergedst() { return mergedst; }

    /**
     * Merge distance in model units: 0.1 × 1.54 = 0.154 by default.
     */
    double mergeRadius() { return mergedst * BOND_LENGTH; }


    /** Performs a pending point pick at the pointer; true if the press was taken for it. */
    public boolean pickPoint() {
        // The pick is one-shot: it is cleared before the inversion, and setSketchMode also cancels
        // it.
        if (!pickInversionCentre) return false;
        pickInversionCentre = false;
        invert(pointer);
        return true;
    }


    public boolean edit(int cmd) {
        switch (cmd) {
        case REGEN_BONDS: regenBonds(); return true; // the panel records it
        case FLIP_HORIZONTAL: rotate180(false, false); break;
        case FLIP_VERTICAL: rotate180(true, false); break;
        case FLIP_CANVAS: rotate180(false, true); break;
        case FLIP_GROUP: flipGroup(); break;
        case MIRROR_HORIZONTAL: mirror(false); break;
        case MIRROR_VERTICAL: mirror(true); break;
        case NEW_DOCUMENT:
            // Unlike setMol, the history is kept, so the new empty document is one undoable step.
            replaceDocument(new MDocument(new Molecule()));
            break;
        case CONTRACT_GROUPS: case EXPAND_GROUPS: case UNGROUP_GROUPS:
            // Acts on the groups that touch the selection, or on every group when nothing is
            // selected.
            for (Sgroup sg : groupsOfSelection()) {
                if (cmd == UNGROUP_GROUPS) {
                    getMol().removeSgroup(sg);
                } else {
                    sg.setExpanded(cmd == EXPAND_GROUPS);
                }
            }
            break;
        // A failed helper returns before historize, so nothing is recorded when nothing changed.
        case PLANE_3D: if (!Geometry.plane(getSelectedAtoms(), getMol())) { return false; } break;
        case DIRECTED_3D_MERGE: if (!Geometry.mergeMapped(getMol())) { return false; } break;
        case ALIGN_LEFT: case ALIGN_HCENTER: case ALIGN_RIGHT:
        case ALIGN_TOP: case ALIGN_VCENTER: case ALIGN_BOTTOM:
        case DISTRIBUTE_HORIZONTAL: case DISTRIBUTE_VERTICAL:
            if (!Geometry.arrange(this, cmd)) return false;
            break;
        default: return false;
        }
        historize(false);
        return true;
    }

    public boolean edit(int cmd, boolean b) {
        if (cmd == ABS_CHIRAL) {
            getMol().setAbsStereo(b);
        } else if (cmd == INVERT) {
            if (b) {
                // Only arms the pick; pickPoint performs the inversion at the next press.
                pickInversionCentre = true;
                return true;
            }
            double[] r = hasSelection() ? selectionBounds() : null;
            // Without a pick, the centre is the middle of the selection box, or the molecule's own
            // centre without a selection.
            invert(r != null ? new DPoint3((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, 0) : getMol().calcCenter());
            // Returns directly because invert already records the step; falling through would
            // record it twice.
            return true;
        } else {
            return false;
        }
        historize(false);
        return true;
    }

    public boolean edit(int cmd, int i) {
        Molecule m = getMol();
        if (cmd == GROUP_REACTION_FRAGS || cmd == SPLIT_REACTION) {
            // A split passes i as both the count of reactant fragments and the role. Grouping
            // passes split -1, so the selected fragments take role i (0 reactant, 1 product).
            if (!Geometry.placeAroundArrow(this, cmd == SPLIT_REACTION ? i : -1, i)) return false;
        } else if (i < 0 || i >= m.getSgroupCount()) {
            return false;
        } else if (cmd == CONTRACT_SGROUP || cmd == EXPAND_SGROUP) {
            m.getSgroup(i).setExpanded(cmd == EXPAND_SGROUP);
        } else if (cmd == UNGROUP_SGROUP) {
            m.removeSgroup(m.getSgroup(i));
        } else if (cmd == REMOVE_SGROUP) {
            Sgroup sg = m.getSgroup(i);
            m.removeSgroup(sg);
            // A copy is iterated, so removing atoms cannot disturb the loop.
            for (MolAtom a : new ArrayList<MolAtom>(sg.getAtoms())) m.removeAtom(a);
        } else {
            return false;
        }
        historize(false);
        return true;
    }

    public boolean edit(int cmd, double d) {
        if (cmd == MERGE_DISTANCE) {
            // Both values are fractions of BOND_LENGTH. This is a setting, not an edit, so nothing
            // is recorded.
            mergedst = d;
        } else if (cmd == STICK_DISTANCE) {
            stickdst = d;
        } else {
            return false;
        }
        return true;
    }

    private List<Sgroup> groupsOfSelection() {
        List<Sgroup> l = new ArrayList<Sgroup>();
        // With a selection, a group qualifies if any atom is selected; without one, every group
        // that has atoms does. Groups with no atoms never qualify.
        boolean sel = hasSelection();
        for (int i = 0; i < getMol().getSgroupCount(); i++) {
            Sgroup sg = getMol().getSgroup(i);
            for (MolAtom a : sg.getAtoms()) {
                if (!sel || a.isSelected()) {
                    l.add(sg);
                    break;
                }
            }
        }
        return l;
    }

    /** Atoms a command acts on: the selection, else the whole structure. */
    List<MolAtom> targetAtoms() {
        // Falls back to every atom when nothing is selected, including when only objects are
        // selected.
        return hasSelection() ? getSelectedAtoms() : Arrays.asList(getMol().getAtomArray());
    }

    List<MObject> targetObjects() {
        return Arrays.asList(hasSelection() ? getSelectedMObjects() : getMObjects());
    }

    static void transform(Collection<MolAtom> atoms, Collection<MObject> objects, CTransform3D t) {
        for (MolAtom a : atoms) {
            DPoint3 p = a.getLocation();
            t.transform(p);
            // The transformed location is set back, since the point from getLocation is changed
            // locally.
            a.setLocation(p);
        }
        for (MObject o : objects) o.transform(t);
    }

    static CTransform3D rotation(DPoint3 c, double ax, double ay, double az, double angle) {
        CTransform3D t = new CTransform3D();
        t.setTranslation(c);
        CTransform3D r = new CTransform3D();
        r.setRotation(ax, ay, az, angle);
        // Builds translate(c) × rotation × translate(-c), so points turn about c rather than the
        // origin.
        t.mul(r);
        CTransform3D back = new CTransform3D();
        back.setTranslation(-c.x, -c.y, -c.z);
        t.mul(back);
        return t;
    }

    private DPoint3 centre(Collection<MolAtom> atoms, Collection<MObject> objects) {
        List<DPoint3> pts = new ArrayList<DPoint3>();
        for (MolAtom a : atoms) pts.add(a.getLocation());
        for (MObject o : objects) pts.addAll(Arrays.asList(o.getPoints()));
        double[] r = bounds(pts);
        // Middle of the bounding box, or the origin when there is nothing to bound.
        return r == null ? new DPoint3() : new DPoint3((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, 0);
    }

    /**
     * A flip turns the structure over (a 180 degree rotation about the vertical, or with vertical
     * true the horizontal, axis), so wedges swap and the chirality stays.
     */
    private void rotate180(boolean vertical, boolean all) {
        List<MolAtom> atoms = all ? Arrays.asList(getMol().getAtomArray()) : targetAtoms();
        List<MObject> objects = all ? Arrays.asList(getMObjects()) : targetObjects();
        // A half turn about the in-plane axis through the centre. Axis (0,1,0) reverses x and z;
        // axis (1,0,0) reverses y and z.
        transform(atoms, objects, rotation(centre(atoms, objects), vertical ? 1 : 0, vertical ? 0 : 1, 0, Math.PI));
        swapWedges(atoms);
    }

    private void swapWedges(List<MolAtom> atoms) {
        for (MolBond b : getMol().getBondArray()) {
            if (atoms.contains(b.getAtom1()) && atoms.contains(b.getAtom2())) {
                // Only bonds with both ends in the set are touched. The low two flag bits hold the
                // wedge, and only the up and down values are rewritten.
                int st = b.getFlags() & 3;
                if (st == MolBond.STEREO1_UP || st == MolBond.STEREO1_DOWN) b.setFlags(st ^ 3, 3);
            }
        }
    }

    /** The mirror image: only x (or y) changes sign, so wedges keep and the chirality inverts. */
    private void mirror(boolean vertical) {
        List<MolAtom> atoms = targetAtoms();
        List<MObject> objects = targetObjects();
        DPoint3 c = centre(atoms, objects);
        for (MolAtom a : atoms) {
            if (vertical) {
                // Reflects across the centre line: with c.y 1, y 3 becomes -1.
                a.setY(2 * c.y - a.getY());
            } else {
                a.setX(2 * c.x - a.getX());
            }
        }
        // Objects get a half turn about the in-plane axis instead, which gives points with z 0 the
        // same x (or y) change as the atoms.
        transform(new ArrayList<MolAtom>(), objects, rotation(c, vertical ? 1 : 0, vertical ? 0 : 1, 0, Math.PI));
    }

    /** Reflects the selected group across the line of the bond joining it to the rest. */
    private void flipGroup() {
        MolBond b = groupBond();
        if (b == null) {
            // With no single joining bond there is no line to reflect across, so the selection is
            // flipped as a whole.
            rotate180(false, false);
            return;
        }
        DPoint3 p = b.getAtom1().getLocation(), q = b.getAtom2().getLocation();
        double dx = q.x - p.x, dy = q.y - p.y, l2 = dx * dx + dy * dy;
        for (MolAtom a : getSelectedAtoms()) {
            // t projects the atom onto the bond line, and the reflection is twice the foot minus
            // the point. For a line through (0,0) and (1,0), atom (2,3) has foot (2,0) and moves
            // to (2,-3).
            double t = ((a.getX() - p.x) * dx + (a.getY() - p.y) * dy) / l2;
            a.setX(2 * (p.x + t * dx) - a.getX());
            a.setY(2 * (p.y + t * dy) - a.getY());
        }
    }

    /** The point inversion: a 180 degree turn with z reversed, so wedges swap and the chirality inverts. */
    private void invert(DPoint3 c) {
        List<MolAtom> atoms = targetAtoms();
        for (MolAtom a : atoms) {
            // Reflects through c in all three coordinates; with c at (0,0,0), (1,2,3) becomes
            // (-1,-2,-3).
            a.setXYZ(2 * c.x - a.getX(), 2 * c.y - a.getY(), 2 * c.z - a.getZ());
        }
        swapWedges(atoms);
        // A half turn about z through c gives object points the same x and y as the atom
        // inversion.
        transform(new ArrayList<MolAtom>(), targetObjects(), rotation(c, 0, 0, 1, Math.PI));
        historize(false);
    }

    /**
     * Single bonds between atoms closer than their covalent radii plus 0.4 Angstrom. A 2D drawing counts
     * its mean bond length as 1.54 Angstrom and keeps, with their types, its bonds shorter than 1.25 of it.
     */
    private void regenBonds() {
        Molecule m = getMol();
        boolean flat = m.getDim() != 3;
        // In 2D, the mean bond length is scaled to 1.54. A mean of 0.8 gives scale 1.925, so two
        // atoms 0.8 apart count as 1.54 Angstrom against their radii sum plus 0.4.
        double bl = m.bondlength(), scale = flat ? BOND_LENGTH / bl : 1;
        for (MolBond b : m.getBondArray()) {
            // A 3D structure loses every bond; a 2D one keeps bonds shorter than 1.25 mean lengths
            // with their types, and getBondTo below keeps them from doubling.
            if (!flat || b.getLength() >= 1.25 * bl) m.removeBond(b);
        }
        MolAtom[] at = m.getAtomArray();
        for (int i = 0; i < at.length; i++) {
            for (int j = i + 1; j < at.length; j++) {
                double r = PeriodicSystem.getCovalentRadius(at[i].getAtno()) + PeriodicSystem.getCovalentRadius(at[j].getAtno());
                if (at[i].getLocation().distance(at[j].getLocation()) * scale < r + 0.4 && at[i].getBondTo(at[j]) == null) {
                    m.add(new MolBond(at[i], at[j]));
                }
            }
        }
    }

    public boolean canSetAbsStereo(boolean b) {
        // Setting is offered only for a non-empty structure not yet absolute; clearing only when
        // it is.
        return b ? !getMol().isEmpty() && !getMol().isAbsStereo() : getMol().isAbsStereo();
    }

    /** Turns the selected s-groups of one type into one: the first takes the atoms of the others. */
    public void mergeBrackets() {
        List<Sgroup> l = groupsOfSelection();
        // Needs two groups. Groups of another type than the first are left unchanged and kept.
        if (l.size() < 2) return;
        Sgroup first = l.get(0);
        for (Sgroup sg : l.subList(1, l.size())) {
            if (sg.getType() == first.getType()) {
                for (MolAtom a : sg.getAtoms()) first.add(a);
                getMol().removeSgroup(sg);
            }
        }
        historize(false);
    }

    /**
     * Adds a multicenter atom at the centre of the selected atoms, held with them in a
     * multicenter s-group.
     */
    public void createMulticenter() {
        List<MolAtom> sel = getSelectedAtoms();
        if (sel.size() < 2) return;
        DPoint3 c = centre(sel, new ArrayList<MObject>());
        // The centre atom has atomic number 0 and z 0, at the middle of the selected atoms' box.
        MolAtom centre = new MolAtom(0, c.x, c.y, 0);
        Sgroup sg = new Sgroup(getMol(), SGROUP_MULTICENTER);
        getMol().add(centre);
        // The centre is added to the group first, because multicenterOf takes the group's first
        // atom as the centre.
        sg.add(centre);
        for (MolAtom a : sel) sg.add(a);
        getMol().addSgroup(sg);
        unselect();
        historize(false);
    }

    static MolAtom multicenterOf(Sgroup sg) {
        return sg != null && sg.getType() == SGROUP_MULTICENTER && !sg.getAtoms().isEmpty() ? sg.getAtoms().get(0) : null;
    }

    /**
     * A Markush (position variation) bond from the multicenter of the selection to a new R atom,
     * out between two of its atoms.
     */
    public void addMarkushBond() {
        for (int i = 0; i < getMol().getSgroupCount(); i++) {
            List<MolAtom> g = getMol().getSgroup(i).getAtoms();
            MolAtom c = multicenterOf(getMol().getSgroup(i));
            // Takes the first multicentre group whose centre is selected, or the first one at all
            // when nothing is selected; only one bond is added per call.
            if (c != null && (c.isSelected() || !hasSelection())) {
                // The direction is chosen among the group's members, leaving out the centre
                // itself.
                DPoint3 d = Geometry.freeDirection(c, g.subList(1, g.size()).toArray(new MolAtom[0]));
                double l = BOND_LENGTH;
                // Reaches one bond length beyond the farthest member: a member 1.0 from the centre
                // gives l = 2.54.
                for (MolAtom a : g) l = Math.max(l, a.getLocation().distance(c.getLocation()) + BOND_LENGTH);
                MolAtom r = new MolAtom(0, c.getX() + d.x * l, c.getY() + d.y * l, 0);
                r.setQueryLabel("R");
                getMol().add(r);
                getMol().add(new MolBond(c, r));
                historize(false);
                return;
            }
        }
    }

    /** Sets the text of the document's name box: the molecule's name, else its formula. */
    public void updateName(Molecule m, boolean b) {
        MDocument d = m.getDocument();
        // b is not read. Only name boxes in m's own document change, and an empty or null name
        // falls back to the formula.
        String name = m.getName();
        for (int i = 0; d != null && i < d.getObjectCount(); i++) {
            if (d.getObject(i) instanceof MNameTextBox) {
                ((MNameTextBox) d.getObject(i)).setText(name != null && name.length() > 0 ? name : m.getFormula());
            }
        }
    }
}
