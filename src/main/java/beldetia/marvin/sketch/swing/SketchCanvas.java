package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MTextBox;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The drawing area of the sketcher: paints the editor's document and hands the mouse to the
 * current sketch mode with the pointer in model coordinates. The corner is the pixel position
 * (model x times scale, model y times -scale) shown at the canvas' top left.
 */
public class SketchCanvas extends JPanel implements PropertyChangeListener, CallbackIface {

    private static final long serialVersionUID = 1L;

    private final SketchPanel panel;
    private final Point corner = new Point();
    private final MolEditor editor;
    /** The left button is down: a drag's scale factor is shown. */
    private boolean held;

    public SketchCanvas(SketchPanel p) {
        panel = p;
        editor = new MolEditor(this);
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 400));
        class Mouse extends MouseAdapter implements Serializable { // kept when the panel is written
            public void mousePressed(MouseEvent e) { pressed(e); }
            public void mouseReleased(MouseEvent e) { released(e); }
            public void mouseDragged(MouseEvent e) { dragged(e); }
            public void mouseMoved(MouseEvent e) { moved(e); }
        }
        MouseAdapter m = new Mouse();
        addMouseListener(m);
        addMouseMotionListener(m);
        p.addPropertyChangeListener(this);
    }

    public SketchPanel getPanel() { return panel; }

    public MolEditor getEditor() { return editor; }

    public MolPainter getPainter() { return editor.getPainter(); }

    public Object callback(String method, Object arg) {
        return "getPanel".equals(method) ? panel : null;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("scale".equals(e.getPropertyName())) {
            syncView(); // the editor reads the painter's scale before the next paint
            repaint();
        }
    }


    /** Brings the painter to the panel's scale and this canvas' corner. */
    private void syncView() {
        MolPainter p = editor.getPainter();
        double s = panel.getScale() > 0 ? panel.getScale() : SketchPanel.DEFAULT_SCALE;
        p.setScale(s);
        p.setCorner(corner.x / s, -corner.y / s);
    }

    public Point getCorner() { return new Point(corner); }

    public void setCorner(int x, int y, boolean addToHist) {
        corner.setLocation(x, y);
        syncView();
        repaint();
    }

    /** Puts back the view an undo step was recorded in. */
    public void restoreView(Point c, int[] scroll, double scale) {
        if (scale > 0 && scale != panel.getScale()) panel.setScale(scale);
        corner.setLocation(c);
        if (scroll != null) panel.setScrollbarsAfterUndo(c, scroll);
    }

    /** Takes effect at the next layout of the window the panel is in (it may be moving to another). */
    public void setPrefsize(Dimension d) {
        setPreferredSize(d);
        invalidate();
    }

    public void setAtomAndBondSizes(double atomSize, double bondSpacing) {
        editor.getPainter().setAtomSize(atomSize);
        editor.getPainter().setBondSpacing(bondSpacing);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        syncView();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bg = editor.getPainter().getBackground();
        if (bg != null) {
            g2.setColor(bg);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        if (editor.isMultipageEnabled()) {
            paintPages(g2);
        }
        SketchMode sm = editor.getSketchMode();
        sm.prepareMolPaint();
        editor.getPainter().paint(g2, editor.getDocument());
        sm.paintTemps1(g2);
        DPoint3[] hp = editor.getScreenSelectionHPoints();
        if (hp != null && sm.isSelector()) {
            g2.setColor(Color.gray);
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {3f, 3f}, 0f));
            int[] xs = new int[4], ys = new int[4];
            for (int i = 0; i < 4; i++) {
                DPoint3 p = new DPoint3(hp[i]);
                editor.getPainter().calcGP(p);
                xs[i] = (int) p.x;
                ys[i] = (int) p.y;
                g2.fillRect(xs[i] - 3, ys[i] - 3, 7, 7);
            }
            g2.drawPolygon(xs, ys, 4);
            g2.setColor(Color.black);
            if (held) sm.paintScaleFactor(g2, new DPoint3(xs[3] + 6, ys[3] - 6, 0));
        }
        String keyin = panel.getKeyinString();
        if (!keyin.isEmpty()) {
            // the typed symbol or group name beside the pointer, then the names it may become
            DPoint3 p = editor.getPointerPos();
            editor.getPainter().calcGP(p);
            String[] c = panel.getKeyinPossibleCompletions();
            g2.setColor(Color.blue);
            g2.drawString(keyin + "   " + String.join(" ", Arrays.copyOf(c, Math.min(c.length, 8))), (int) p.x + 12, (int) p.y - 8);
        }
        g2.dispose();
    }


    /** The page frames of a multipage document, the selected page in a thicker line. */
    private void paintPages(Graphics2D g) {
        PageSettings ps = editor.getDocument().getPageSettings();
        Dimension c = editor.getMultipageCellBounds();
        int cols = ps.getColumnCount();
        g.setColor(Color.gray);
        for (int i = 0; i < ps.getRowCount() * cols; i++) {
            g.setStroke(new BasicStroke(i == ps.getSelectedPage() ? 3f : 1f));
            g.drawRect(i % cols * c.width - corner.x, i / cols * c.height - corner.y, c.width, c.height);
        }
    }

    private void point(MouseEvent e) {
        syncView();
        editor.setPointerPos(e.getX(), e.getY());
    }

    private void pressed(MouseEvent e) {
        if (!isEnabled()) return;
        requestFocusInWindow();
        point(e);
        if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e)) {
            popup(e);
            return;
        }
        held = true;
        if (!editor.pickPoint()) {
            editor.getSketchMode().buttonDown(e.getClickCount() > 1, e.getModifiersEx());
        }
        repaint();
    }

    private void dragged(MouseEvent e) {
        if (!isEnabled() || !SwingUtilities.isLeftMouseButton(e)) return;
        point(e);
        SketchMode sm = editor.getSketchMode();
        if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
            sm.pointerCopyDrag(e.getModifiersEx());
        } else {
            sm.pointerDrag(e.getModifiersEx());
        }
        repaint();
    }

    private void moved(MouseEvent e) {
        if (!isEnabled()) return;
        point(e);
        if (editor.getSketchMode().pointerMove(e.getModifiersEx())) repaint();
    }

    private void released(MouseEvent e) {
        if (!isEnabled()) return;
        point(e);
        if (e.isPopupTrigger()) {
            popup(e);
            return;
        }
        if (SwingUtilities.isLeftMouseButton(e)) {
            held = false;
            editor.getSketchMode().buttonUp(e.getModifiersEx(), true);
            panel.updateControls();
            repaint();
        }
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger()) panel.showPopup(e);
    }


    public void setSketchMode(SketchMode sm, boolean b) {
        if (!sm.equals(editor.getSketchMode())) editor.setSketchMode(sm, b);
        repaint();
    }

    public void undo() {
        editor.undo();
        edited();
    }

    public void redo() {
        editor.redo();
        edited();
    }

    private void edited() {
        panel.updateControls();
        repaint();
    }

    /** Leaving the page ends what the mode was in the middle of. */
    public void stop() {
        editor.getSketchMode().reset();
    }

    public void reset() {
        editor.getSketchMode().reset();
        editor.updateSelectionHPoints();
        repaint();
    }

    public Molecule getMol() { return editor.getMol(); }

    public Molecule getPiece() { return editor.getPiece(); }

    public void setMol(Molecule m) {
        editor.setMol(m != null ? m : new Molecule());
        repaint();
    }

    /** Puts the cleaned copy of the document in place, as an undoable step. */
    public void setCleanedMol(Molecule m) {
        editor.replaceCleaned(m);
        repaint();
    }

    public void delSel() {
        editor.delSel();
        repaint();
    }

    public void selectAll() {
        editor.selectAll();
        repaint();
    }

    public void mapAtoms(int method) {
        editor.mapAtoms(method, true);
        edited();
    }

    public void unmapAtoms() {
        editor.mapAtoms(0, false);
        edited();
    }

    public void aromatize(int method) {
        getMol().aromatize(method);
        editor.historize(false);
        edited();
    }

    public void dearomatize() {
        getMol().dearomatize();
        editor.historize(false);
        edited();
    }

    /** Adds (v true) or removes explicit hydrogens; i is the panel's hydrogenize option set. */
    public void hydrogenize(int i, boolean v) {
        if (v) {
            getMol().addExplicitHydrogens();
        } else {
            getMol().removeExplicitHydrogens();
        }
        editor.historize(false);
        edited();
    }

    /** Writes the structure at the current scale to the image file chosen on the panel (PNG, or JPEG by extension). */
    public void saveImage() throws IOException {
        File f = panel.getImageFile();
        if (f == null) return;
        String name = f.getName().toLowerCase();
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        ImageIO.write(createImage(jpeg), jpeg ? "jpeg" : "png", f);
    }

    /** The structure drawn at the current scale, with a margin. */
    BufferedImage createImage(boolean opaque) {
        syncView();
        Rectangle r = editor.calcMolBoundingRectangle();
        // Labels reach past the atom bounds by a part of a bond length, at any scale.
        int m = 20 + (int) editor.getPainter().getScale();
        BufferedImage img = new BufferedImage(r.width + 2 * m, r.height + 2 * m,
                opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (opaque) {
            g.setColor(Color.white);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        MolPainter p = editor.getPainter();
        double s = p.getScale();
        p.setCorner((r.x - m) / s, -(r.y - m) / s);
        p.paint(g, editor.getDocument());
        g.dispose();
        syncView();
        return img;
    }

    /** Edits the first object: the text of a text box, the arrow type of an arrow. */
    public void showObjectPropertiesDialog(MObject[] objs) {
        if (objs == null || objs.length == 0) return;
        MObject o = objs[0];
        if (o instanceof MTextBox) {
            String t = JOptionPane.showInputDialog(this, "Text", ((MTextBox) o).getText());
            if (t == null) return;
            ((MTextBox) o).setText(t);
        } else if (o instanceof MPolyline) {
            String[] types = {"line", "reaction", "retrosynthetic", "resonance", "equilibrium", "electron flow", "electron pair flow"};
            JComboBox<String> c = new JComboBox<String>(types);
            c.setSelectedIndex(((MPolyline) o).getArrowType());
            if (JOptionPane.showConfirmDialog(this, c, "Arrow", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return;
            }
            for (MObject x : objs) {
                if (x instanceof MPolyline) ((MPolyline) x).setArrowType(c.getSelectedIndex());
            }
        } else {
            return;
        }
        editor.historize(false);
        repaint();
    }
}
