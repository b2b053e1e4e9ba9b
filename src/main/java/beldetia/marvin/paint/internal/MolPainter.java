package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PageSettings;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paints a document in 2D. Screen = (model - corner) * scale with y flipped, the scale in pixels
 * per Angstrom; the view rotation (getRTransformRef) is applied to the model first.
 */
public class MolPainter implements Serializable {
    private static final double BOND = 1.54;
    /** Space kept around the atoms for their labels, in Angstrom. */
    private static final double PAD = BOND / 2;

    private final MolPainterCommon common;
    private final PainterColors colors = new PainterColors();
    private final CTransform3D rtrans = new CTransform3D();
    private final Map<MolAtom, DPoint3> screen = new IdentityHashMap<MolAtom, DPoint3>();
    private double scale = 28;
    private double cornerX, cornerY;
    private double[] bounds;
    private Dimension screenSize;
    private boolean centralized = true;
    private double atomSize = 0.4;
    private double bondSpacing = 0.18;
    private Font font;

    public MolPainter(MolPainterCommon c) {
        common = c;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    public PainterColors getColors() {
        return colors;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double s) {
        scale = s;
        font = null;
    }

    /** The model point drawn at the screen's top left corner. */
    public void setCorner(double x, double y) {
        cornerX = x;
        cornerY = y;
    }

    public DPoint3 getCorner() {
        return new DPoint3(cornerX, cornerY, 0);
    }

    public CTransform3D getRTransformRef() {
        return rtrans;
    }

    public Color getBackground() {
        return colors.getBackground();
    }

    public void setBackground(Color c) {
        colors.setBackground(c);
    }

    /** Label font size as a fraction of the bond length. */
    public void setAtomSize(double s) {
        atomSize = s;
        font = null;
    }

    /** Distance of the lines of a multiple bond as a fraction of the bond length. */
    public void setBondSpacing(double s) {
        bondSpacing = s;
    }

    public void resetFonts() {
        font = null;
    }

    /** The area at the origin of the graphics this painter draws into (a button, a print page). */
    public void setScreen(Dimension d) {
        screenSize = d;
    }

    /**
     * Whether each paint moves the corner so the document is in the middle of the screen set by
     * setScreen (the default). Without a screen the corner stays as set (the canvas sets it).
     */
    public void setCentralized(boolean b) {
        centralized = b;
    }

    /** Back to an unrotated, centralized view at the default scale. */
    public void resetMolPainter() {
        rtrans.setIdentity();
        screen.clear();
        setScale(28);
        centralized = true;
    }

    /** Model to screen, in place. */
    public void calcGP(DPoint3 p) {
        rtrans.transform(p);
        p.x = (p.x - cornerX) * scale;
        p.y = (cornerY - p.y) * scale;
        p.z *= scale;
    }

    public DPoint3 screenToModel(double sx, double sy) {
        return new DPoint3(sx / scale + cornerX, cornerY - sy / scale, 0);
    }

    public void recalcScreenCoords(Molecule m) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            DPoint3 p = m.getAtom(i).getLocation();
            calcGP(p);
            screen.put(m.getAtom(i), p);
        }
    }

    public double getLineThickness() {
        return Math.max(1, 0.05 * scale);
    }

    public int getLineThicknessAsInt() {
        return (int) Math.round(getLineThickness());
    }

    /** Rings a join pair: a circle of radius r (Angstrom) around the middle of the two model points. */
    public void ringAround(DPoint3 p1, DPoint3 p2, double r, Graphics2D g) {
        DPoint3 c = new DPoint3((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, (p1.z + p2.z) / 2);
        calcGP(c);
        double rs = r * scale;
        g.draw(new Ellipse2D.Double(c.x - rs, c.y - rs, 2 * rs, 2 * rs));
    }

    /**
     * Draws bond b, its ends stopping short of the labels. mode 0 takes the colour of the bond's
     * set in the document or the foreground, any other mode the current colour of g; a
     * positive extra draws one line that many pixels wider on each side.
     */
    public void bondLine(Graphics2D g, LinePainter lp, Molecule m, MolBond b, int mode, AtomLabeller al,
                         MDocument doc, int extra, Object k) {
        MolAtom a1 = b.getAtom1(), a2 = b.getAtom2();
        DPoint3 p1 = screenPos(a1), p2 = screenPos(a2);
        double dx = p2.x - p1.x, dy = p2.y - p1.y, len = Math.hypot(dx, dy);
        double c1 = al.clipRadius(a1, labelFont()) / len, c2 = al.clipRadius(a2, labelFont()) / len;
        if (len < 1 || c1 + c2 >= 1) {
            return;
        }
        if (mode == 0) {
            Color c = doc == null ? null : doc.getBondSetColor(b.getSetSeq());
            g.setColor(c != null ? c : colors.getForeground());
        }
        double side = 0;
        for (MolAtom end : new MolAtom[] {a1, a2}) {
            for (MolAtom l : end.getLigands()) {
                if (l != a1 && l != a2) {
                    DPoint3 q = screenPos(l);
                    side += Math.signum(dx * (q.y - p1.y) - dy * (q.x - p1.x));
                }
            }
        }
        lp.bond(g, p1.x + dx * c1, p1.y + dy * c1, p2.x - dx * c2, p2.y - dy * c2, b.getType(),
                b.getFlags() & 3, b.isBold(), (int) Math.signum(side), bondSpacing * BOND * scale, extra);
    }

    private DPoint3 screenPos(MolAtom a) {
        DPoint3 p = screen.get(a);
        if (p == null) {
            p = a.getLocation();
            calcGP(p);
        }
        return p;
    }

    private Font labelFont() {
        if (font == null) {
            // the base font's size in points against the default 12 scales the labels
            Font b = common.getBaseFont();
            font = b.deriveFont((float) (atomSize * BOND * scale * b.getSize2D() / 12));
        }
        return font;
    }

    public void paint(Graphics2D g, MDocument doc) {
        Molecule m = doc.getMainMolecule();
        double[] bd = centralized && screenSize != null ? calcBounds(null, m, false, doc) : null;
        if (bd != null) {
            setCorner((bd[0] + bd[2]) / 2 - screenSize.width / (2 * scale), (bd[1] + bd[3]) / 2 + screenSize.height / (2 * scale));
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        screen.clear();
        recalcScreenCoords(m);
        AtomLabeller al = new AtomLabeller(common);
        al.setMol(m);
        LinePainter lp = new LinePainter(common, colors, getLineThickness(), getLineThicknessAsInt());
        Font f = labelFont();
        int hw = (int) Math.ceil(bondSpacing * BOND * scale);
        g.setColor(colors.getSelectionColor());
        for (int i = 0; i < m.getBondCount(); i++) {
            if (m.getBond(i).isSelected()) {
                bondLine(g, lp, m, m.getBond(i), 3, al, doc, hw, null);
            }
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (m.getAtom(i).isSelected()) {
                DPoint3 p = screenPos(m.getAtom(i));
                double r = 0.7 * f.getSize2D();
                g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
            }
        }
        for (int i = 0; i < doc.getObjectCount(); i++) {
            if (doc.getObject(i).isSelected()) {
                paintObject(g, doc.getObject(i), hw);
            }
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            bondLine(g, lp, m, m.getBond(i), 0, al, doc, 0, null);
        }
        boolean cpk = (common.getDispopts() & MolPainterCommon.CPK) != 0;
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            Color c = doc.getAtomSetColor(a.getSetSeq());
            g.setColor(c != null ? c : cpk ? colors.getAtomColor(a.getAtno()) : colors.getForeground());
            DPoint3 p = screenPos(a);
            al.paint(g, a, p.x, p.y, f, colors);
        }
        for (int i = 0; i < doc.getObjectCount(); i++) {
            Color c = doc.getObject(i).getColor();
            g.setColor(c != null ? c : colors.getForeground());
            paintObject(g, doc.getObject(i), 0);
        }
        g.setColor(colors.getForeground());
        g.setStroke(new BasicStroke((float) getLineThickness()));
        g.setFont(f.deriveFont(0.8f * f.getSize2D()));
        for (int i = 0; i < m.getSgroupCount(); i++) {
            paintSgroup(g, m.getSgroup(i), f.getSize2D(), m);
        }
        if (m.isAbsStereo() && !m.isEmpty()) {
            // the absolute stereo flag, above the top right corner of the structure
            DPoint3 p = new DPoint3(m.getBounds()[2], m.getBounds()[3], 0);
            calcGP(p);
            g.drawString("Chiral", (float) p.x, (float) (p.y - f.getSize2D()));
        }
    }

    /** Brackets with the subscript around a generic or SRU group; the name = value of a data group under its atoms (all of m if none). */
    private void paintSgroup(Graphics2D g, Sgroup sg, double d, Molecule m) {
        int t = sg.getType();
        List<MolAtom> atoms = sg instanceof DataSgroup && sg.getAtoms().isEmpty() ? Arrays.asList(m.getAtomArray()) : sg.getAtoms();
        if (!(sg instanceof DataSgroup) && t != Sgroup.ST_GENERIC && t != Sgroup.ST_SRU || atoms.isEmpty()) {
            return;
        }
        double[] r = null;
        for (MolAtom a : atoms) {
            DPoint3 p = screenPos(a);
            r = r == null ? new double[] {p.x, p.y, p.x, p.y}
                    : new double[] {Math.min(r[0], p.x), Math.min(r[1], p.y), Math.max(r[2], p.x), Math.max(r[3], p.y)};
        }
        double x0 = r[0] - d, y0 = r[1] - d, x1 = r[2] + d, y1 = r[3] + d;
        if (sg instanceof DataSgroup) {
            g.drawString(((DataSgroup) sg).getFieldName() + " = " + ((DataSgroup) sg).getFieldValue(), (float) x0, (float) (y1 + d));
            return;
        }
        int[] ys = {(int) y0, (int) y0, (int) y1, (int) y1};
        g.drawPolyline(new int[] {(int) (x0 + d / 2), (int) x0, (int) x0, (int) (x0 + d / 2)}, ys, 4);
        g.drawPolyline(new int[] {(int) (x1 - d / 2), (int) x1, (int) x1, (int) (x1 - d / 2)}, ys, 4);
        if (sg.getSubscript() != null) {
            g.drawString(sg.getSubscript(), (float) x1 + 2, (float) (y1 + d / 2));
        }
    }

    /** A text box or a polyline with the heads of its arrow type; a positive extra paints the selection behind it. */
    private void paintObject(Graphics2D g, MObject o, int extra) {
        if (o instanceof MTextBox) {
            // font size in points at the default scale 28
            Font f = common.getBaseFont().deriveFont((float) (((MTextBox) o).getFontSize() * scale / 28));
            DPoint3 p = new DPoint3(((MTextBox) o).getLocation());
            calcGP(p);
            String[] lines = String.valueOf(((MTextBox) o).getText()).split("\n");
            FontMetrics fm = g.getFontMetrics(f);
            g.setFont(f);
            for (int i = 0; i < lines.length; i++) {
                if (extra > 0) {
                    g.fillRect((int) p.x - extra, (int) p.y + i * fm.getHeight(), fm.stringWidth(lines[i]) + 2 * extra, fm.getHeight());
                } else {
                    g.drawString(lines[i], (float) p.x, (float) p.y + i * fm.getHeight() + fm.getAscent());
                }
            }
            return;
        }
        DPoint3[] pts = o.getPoints();
        if (!(o instanceof MPolyline) || pts.length < 2) {
            return;
        }
        Path2D.Double path = new Path2D.Double();
        DPoint3[] s = new DPoint3[pts.length];
        for (int i = 0; i < pts.length; i++) {
            s[i] = new DPoint3(pts[i]);
            calcGP(s[i]);
            if (i == 0) {
                path.moveTo(s[i].x, s[i].y);
            } else {
                path.lineTo(s[i].x, s[i].y);
            }
        }
        Stroke old = g.getStroke();
        g.setStroke(new BasicStroke((float) getLineThickness() + 2 * extra, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        DPoint3 a = s[0], b = s[s.length - 1], c = s[s.length - 2];
        double head = 0.25 * BOND * scale, off = 0.12 * BOND * scale;
        double nx = (a.y - b.y) / a.distance(b), ny = (b.x - a.x) / a.distance(b);
        int type = ((MPolyline) o).getArrowType();
        if (type == 2 || type == 4) {
            // two parallel shafts: open head (retrosynthetic) or opposite half heads (equilibrium)
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                g.draw(new Line2D.Double(a.x + sgn * nx * off, a.y + sgn * ny * off, b.x + sgn * nx * off, b.y + sgn * ny * off));
            }
            if (type == 2) {
                arrowHead(g, a, b, 2 * head, 0, true);
            } else {
                arrowHead(g, shift(a, nx * off, ny * off), shift(b, nx * off, ny * off), head, 1, false);
                arrowHead(g, shift(b, -nx * off, -ny * off), shift(a, -nx * off, -ny * off), head, 1, false);
            }
        } else {
            g.draw(path);
            if (type == 1 || type == 3 || type == 6) {
                arrowHead(g, c, b, head, 0, false);
            } else if (type == 5) {
                arrowHead(g, c, b, head, 1, false);
            }
            if (type == 3) {
                arrowHead(g, s[1], a, head, 0, false);
            }
        }
        g.setStroke(old);
    }

    private static DPoint3 shift(DPoint3 p, double dx, double dy) {
        return new DPoint3(p.x + dx, p.y + dy, 0);
    }

    /** A head at tip pointing away from from: filled or open, whole (half 0) or one barb (half 1). */
    private static void arrowHead(Graphics2D g, DPoint3 from, DPoint3 tip, double size, int half, boolean open) {
        double len = from.distance(tip), ux = (tip.x - from.x) / len, uy = (tip.y - from.y) / len;
        double bx = tip.x - ux * size, by = tip.y - uy * size, w = 0.4 * size;
        Path2D.Double p = new Path2D.Double();
        p.moveTo(bx - uy * w, by + ux * w);
        p.lineTo(tip.x, tip.y);
        p.lineTo(half == 1 ? bx : bx + uy * w, half == 1 ? by : by - ux * w);
        if (open) {
            g.draw(p);
        } else {
            p.closePath();
            g.fill(p);
            g.draw(p);
        }
    }

    /** Bounds {xmin, ymin, xmax, ymax} in the rotated model, grown from r by the atoms of m and the objects of doc. */
    private double[] calcBounds(double[] r, MoleculeGraph m, boolean selectedOnly, MDocument doc) {
        for (int i = 0; m != null && i < m.getAtomCount(); i++) {
            if (!selectedOnly || m.getAtom(i).isSelected()) {
                r = extend(r, m.getAtom(i).getLocation());
            }
        }
        for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
            for (DPoint3 p : doc.getObject(i).getPoints()) {
                r = extend(r, new DPoint3(p));
            }
        }
        return r;
    }

    private double[] extend(double[] r, DPoint3 p) {
        rtrans.transform(p);
        if (r == null) {
            return new double[] {p.x, p.y, p.x, p.y};
        }
        r[0] = Math.min(r[0], p.x);
        r[1] = Math.min(r[1], p.y);
        r[2] = Math.max(r[2], p.x);
        r[3] = Math.max(r[3], p.y);
        return r;
    }

    public void setBoundsFor(MDocument doc) {
        setBoundsFor(doc.getMainMolecule(), false, true);
    }

    /** Bounds for maxScale: the (selected) atoms of m, with the objects of its document if withObjects. */
    public void setBoundsFor(Molecule m, boolean selectedOnly, boolean withObjects) {
        bounds = calcBounds(null, m, selectedOnly, withObjects ? m.getDocument() : null);
    }

    /** The largest scale at which the bounds (plus label room) fit into d. */
    public double maxScale(Dimension d) {
        return bounds == null ? scale : fitScale(bounds, d);
    }

    private static double fitScale(double[] r, Dimension d) {
        return Math.min(d.width / (r[2] - r[0] + 2 * PAD), d.height / (r[3] - r[1] + 2 * PAD));
    }

    /** Screen rectangle of the document (with label room) at the given scale and the current corner. */
    public Rectangle getBoundsFor(MDocument doc, int scale) {
        double[] r = calcBounds(null, doc.getMainMolecule(), false, doc);
        return r == null ? new Rectangle() : toScreen(r, scale);
    }

    private Rectangle toScreen(double[] r, double s) {
        return new Rectangle((int) Math.floor((r[0] - PAD - cornerX) * s), (int) Math.floor((cornerY - r[3] - PAD) * s),
                (int) Math.ceil((r[2] - r[0] + 2 * PAD) * s), (int) Math.ceil((r[3] - r[1] + 2 * PAD) * s));
    }

    /**
     * Sets the scale at which the fragments fill the canvas and returns their screen rectangle,
     * moved by the margins that centre it, so scrolling by its x and y centres the fragments.
     */
    public Rectangle fitFragment(MoleculeGraph[] frags, int id, Dimension canvasSize) {
        double[] r = null;
        for (MoleculeGraph f : frags) {
            r = calcBounds(r, f, false, null);
        }
        if (r == null) {
            return new Rectangle();
        }
        double old = scale;
        setScale(fitScale(r, canvasSize));
        Rectangle rect = toScreen(r, scale);
        // the canvas keeps its pixel corner (the corner at the old scale) when the scale changes
        rect.translate((int) (cornerX * (scale - old)) - (canvasSize.width - rect.width) / 2,
                (int) (-cornerY * (scale - old)) - (canvasSize.height - rect.height) / 2);
        return rect;
    }

    /** Puts the name box half a bond length below the left of the molecule. */
    public void alignNameBox(Object a, Molecule m, MNameTextBox tb) {
        double[] r = calcBounds(null, m, false, null);
        tb.setLocation(r == null ? new DPoint3() : new DPoint3(r[0], r[1] - PAD, 0));
    }

    /**
     * The page grid: columns x rows pages from the model origin to the right and down. Size in
     * pixels at 1.54 pixels per Angstrom, the unit SketchPanel.setMaxScale expects.
     */
    public Dimension calcMolMultipageRectangle(MDocument doc) {
        return multipageSize(pageGrid(doc));
    }

    /** The page grid together with the structure and objects, in the same unit. */
    public Dimension calcMolMultipageBoundingRectangle(MDocument doc) {
        return multipageSize(calcBounds(pageGrid(doc), doc.getMainMolecule(), false, doc));
    }

    private static double[] pageGrid(MDocument doc) {
        PageSettings ps = doc.getPageSettings();
        return new double[] {0, -ps.getRowCount() * ps.getPageHeight(), ps.getColumnCount() * ps.getPageWidth(), 0};
    }

    private static Dimension multipageSize(double[] r) {
        return new Dimension((int) Math.ceil((r[2] - r[0]) * BOND), (int) Math.ceil((r[3] - r[1]) * BOND));
    }
}
