package beldetia.marvin.sketch;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Places a structure (template, abbreviated group, pasted fragment) where the pointer is. On an
 * atom the structure's first atom goes onto it (a group is bonded to it instead), turned away
 * from the atom's bonds; its atoms that come within the merge distance of others are merged.
 */
public class TemplateSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private transient Molecule template;
    private transient Molecule placed;
    private transient MolAtom anchor;
    private transient MolJoin join;

    public TemplateSM(MolEditor e, Molecule m) {
        super(e);
        template = m;
    }

    protected TemplateSM(TemplateSM so) {
        super(so);
        template = so.template;
    }

    public boolean containedObjectEquals(SketchMode o) { return template == ((TemplateSM) o).template; }

    public Object clone() { return new TemplateSM(this); }

    public Molecule getMol() { return template; }

    public void setMol(Molecule m) { template = m; }

    /** Whether the structure is bonded to the atom clicked rather than laid onto it. */
    private boolean bondsToAnchor() {
        return template.isSgroup() || template.isAtom();
    }

    /** Positions a copy of the structure for the pointer and pairs its join atoms. */
    private void place() {
        MolEditor e = getEditor();
        DPoint3 p = e.getPointerPos();
        placed = template.cloneMolecule();
        new MDocument(placed);
        anchor = e.findAtomAt(p);
        if (placed.isEmpty()) return;
        MolAtom first = placed.getAtom(0);
        ArrayList<MObject> none = new ArrayList<MObject>();
        if (anchor == null) {
            DPoint3 c = placed.calcCenter();
            CTransform3D t = new CTransform3D();
            t.setTranslation(p.x - c.x, p.y - c.y, -c.z);
            placed.transform(t);
        } else {
            DPoint3 d = Geometry.freeDirection(anchor);
            DPoint3 c = placed.calcCenter(), f = first.getLocation();
            double turn = Math.atan2(d.y, d.x) - Math.atan2(c.y - f.y, c.x - f.x);
            if (c.distance2D(f) > 1e-6) {
                MolEditor.transform(Arrays.asList(placed.getAtomArray()), none, MolEditor.rotation(f, 0, 0, 1, turn));
            }
            double l = bondsToAnchor() ? MolEditor.BOND_LENGTH : 0;
            CTransform3D t = new CTransform3D();
            t.setTranslation(anchor.getX() + d.x * l - f.x, anchor.getY() + d.y * l - f.y, -f.z);
            placed.transform(t);
        }
        join = new MolJoin(e.getMol(), placed, anchor != null && !bondsToAnchor() ? first : null,
                anchor != null && !bondsToAnchor() ? anchor : null, e.mergeRadius());
    }

    public boolean pointerMove(int mod) {
        place();
        return true;
    }

    public boolean pointerDrag(int modifiers) {
        place();
        return true;
    }

    public boolean pointerCopyDrag(int mod) { return pointerDrag(mod); }

    public int buttonDown(boolean dblClick, int mod) {
        place();
        return 0;
    }

    public int buttonUp(int mod, boolean doHist) {
        place();
        MolEditor e = getEditor();
        if (placed.isEmpty()) return 0;
        MolAtom first = placed.getAtom(0);
        join.merge();
        if (anchor != null && bondsToAnchor()) e.getMol().add(new MolBond(anchor, first));
        if (doHist) e.historize(false);
        reset();
        return 0;
    }

    public void reset() {
        placed = null;
        join = null;
    }

    /** The floating structure, with its join points ringed. */
    public void paintTemps1(Graphics2D g) {
        if (placed != null) {
            getEditor().getPainter().paint(g, placed.getDocument());
            hilitJoins(join, getEditor().getPainter(), getEditor().getStickdst() * MolEditor.BOND_LENGTH, g);
        }
    }
}
