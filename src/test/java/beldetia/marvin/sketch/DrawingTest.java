/*
 * Opens a real SketchPanel in a visible JFrame and feeds synthetic mouse events straight into its
 * canvas on the event thread, then checks the molecule, the sketch mode and undo. Model points are
 * turned into canvas pixels through the painter, so the tests press on atoms and bonds wherever
 * the layout put them. Each test opens its own panel, and tearDown disposes every window
 * afterwards.
 */
package beldetia.marvin.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** Drawing with the mouse on the canvas of a SketchPanel. */
public class DrawingTest {
    private JFrame frame;
    private SketchPanel p;
    private SketchCanvas c;

    private void open(final Properties params) throws Exception {
        // Draws single bonds unless the test asks for another tool.
        if (params.getProperty("defaultTool") == null) {
            params.setProperty("defaultTool", "bond:1");
        }
        // Uses a new empty temporary directory as user.home, so each panel starts without files
        // from the real home directory.
        System.setProperty("user.home", Files.createTempDirectory("drawing").toString());
        // invokeAndWait returns only after c is set, which is before the test's first event.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            p = new SketchPanel(frame, 2, frame.getRootPane(), new UserSettings());
            p.setProperties(params);
            p.init();
            p.startstop(false);
            frame.add(p);
            frame.setSize(700, 600);
            frame.setVisible(true);
            c = p.getCanvas();
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    private void mouse(final int id, final double x, final double y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Button 1 counts as held during press and drag; the release carries no modifiers.
            int mods = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
            int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
            // dispatchEvent delivers synchronously, so the editor has reacted by the time
            // invokeAndWait returns; coordinates are rounded to whole pixels.
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, (int) Math.round(x), (int) Math.round(y), 1, false, button));
        });
    }

    private void drag(double x0, double y0, double x1, double y1) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
        // A single drag event, straight to the end point.
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    /**
     * A drag of zero length: press, drag and release all at one point.
     */
    private void click(double x, double y) throws Exception { drag(x, y, x, y); }

    private DPoint3 screen(DPoint3 m) {
        // Maps the point to canvas pixels, working on a new point built from m.
        DPoint3 s = new DPoint3(m);
        c.getPainter().calcGP(s);
        return s;
    }

    private Molecule mol() { return p.getMol(); }

    @Test
    public void bondModeDrawsABondAndUndoTakesItBack() throws Exception {
        open(new Properties());
        drag(200, 200, 260, 200);
        assertEquals(2, mol().getAtomCount());
        assertEquals(1, mol().getBondCount());
        // A 60 px horizontal drag gives a horizontal bond.
        assertEquals(0, mol().getAtom(1).getY() - mol().getAtom(0).getY(), 1e-9);
        p.doUndo();
        assertTrue(mol().isEmpty());
        p.doRedo();
        assertEquals(1, mol().getBondCount());
    }

    @Test
    public void atomModeFromTheDefaultToolPlacesAndChangesAtoms() throws Exception {
        Properties params = new Properties();
        params.setProperty("defaultTool", "atom:7");
        open(params);
        click(200, 200);
        assertEquals(1, mol().getAtomCount());
        assertEquals(7, mol().getAtom(0).getAtno());
        p.setSketchMode(new BondSM(p.getEditor(), 1), false, false, false, false);
        // A click on empty canvas in bond mode adds a bond with two atoms, making three atoms in
        // all; atom 1 is one of the new ones.
        click(400, 300);
        MolAtom carbon = mol().getAtom(1);
        p.setSketchMode(new AtomSM(p.getEditor(), new MolAtom(8)), false, false, false, false);
        DPoint3 at = screen(carbon.getLocation());
        click(at.x, at.y);
        // Dropping oxygen on the carbon changes that atom rather than adding one.
        assertEquals(3, mol().getAtomCount());
        assertEquals(8, carbon.getAtno());
        MolAtom x = new MolAtom(0); // a generic atom, as Insert > Generic Atoms... gives
        x.setQueryLabel("X");
        p.setSketchMode(new AtomSM(p.getEditor(), x), false, false, false, false);
        click(at.x, at.y);
        // The query label replaces the symbol, and carbon mode afterwards restores "C".
        assertEquals("X", carbon.getSymbol());
        p.setSketchMode(new AtomSM(p.getEditor(), new MolAtom(6)), false, false, false, false);
        click(at.x, at.y);
        assertEquals("C", carbon.getSymbol());
    }

    @Test
    public void draggingASelectionCornerScalesTheSelection() throws Exception {
        open(new Properties());
        p.setMagnification(4);
        click(300, 300);
        p.doSelectAll();
        DPoint3[] hp = p.getEditor().getScreenSelectionHPoints();
        // hp holds model points here, since screen() maps them; the drag target is hp[1] plus 1.2
        // times the span up to the corner hp[3].
        DPoint3 corner = screen(hp[3]);
        mouse(MouseEvent.MOUSE_MOVED, corner.x, corner.y);
        // Hovering over a corner is enough to switch the mode, before any press.
        assertTrue(p.getEditor().getSketchMode() instanceof StructureScaleSM);
        double w = hp[3].x - hp[1].x, h = hp[3].y - hp[1].y;
        DPoint3 to = screen(new DPoint3(hp[1].x + 1.2 * w, hp[1].y + 1.2 * h, 0));
        mouse(MouseEvent.MOUSE_PRESSED, corner.x, corner.y);
        mouse(MouseEvent.MOUSE_DRAGGED, to.x, to.y);
        mouse(MouseEvent.MOUSE_RELEASED, to.x, to.y);
        // 1.2 · 1.54 = 1.848, with 0.015 allowed for pixel rounding.
        assertEquals(1.2 * 1.54, mol().getBond(0).getLength(), 0.015);
        p.doUndo();
        assertEquals(1.54, mol().getBond(0).getLength(), 1e-9);
    }

    @Test
    public void bondEndsJoinAtomsAndPressOnABondRaisesItsOrder() throws Exception {
        open(new Properties());
        click(300, 300);
        MolAtom first = mol().getAtom(0), second = mol().getAtom(1);
        DPoint3 s = screen(second.getLocation());
        click(s.x, s.y);
        assertEquals(3, mol().getAtomCount());
        MolAtom third = mol().getAtom(2);
        DPoint3 t = screen(third.getLocation()), f = screen(first.getLocation());
        // Ending 3 px away from the first atom still joins it: there are still three atoms, now
        // linked by three bonds in a ring.
        drag(t.x, t.y, f.x + 3, f.y);
        assertEquals(3, mol().getAtomCount());
        assertEquals(3, mol().getBondCount());
        assertTrue(first.getBondTo(third) != null);
        MolBond b = first.getBondTo(second);
        DPoint3 m = screen(new DPoint3((first.getX() + second.getX()) / 2, (first.getY() + second.getY()) / 2, 0));
        // Pressing the bond's midpoint in bond mode raises it from single to double.
        click(m.x, m.y);
        assertEquals(2, b.getType());
    }

    @Test
    public void aTextBoxIsDraggedByItsText() throws Exception {
        open(new Properties());
        click(300, 300);
        p.doInsertName();
        MTextBox box = (MTextBox) p.getEditor().getDocument().getObject(0);
        p.setSketchMode(new RectangleSelectSM(p.getEditor()), false, false, false, false);
        DPoint3 at = screen(box.getLocation());
        // The offset (4, 5) lands on the text rather than on the box's location point.
        click(at.x + 4, at.y + 5);
        mouse(MouseEvent.MOUSE_MOVED, at.x + 4, at.y + 5);
        drag(at.x + 4, at.y + 5, at.x + 54, at.y + 5);
        // The box follows the 50 px drag, within 1 px.
        assertEquals(at.x + 50, screen(box.getLocation()).x, 1);
        assertEquals(at.y, screen(box.getLocation()).y, 1);
    }

    @Test
    public void stepsThatChangeNothingAreNotRecorded() throws Exception {
        open(new Properties());
        drag(200, 200, 260, 200);
        // Had the delete been recorded as a step, this one undo would have left the bond in place.
        p.doDeleteSelection();
        p.doUndo();
        assertTrue(mol().isEmpty());
        p.doRedo();
        p.setSketchMode(new ChangeSM(p.getEditor(), "radical.rad0"), false, false, false, false);
        // Clearing radicals on an atom that has none changes nothing, so the undo after it again
        // takes back the bond.
        click(200, 200);
        p.doUndo();
        assertTrue(mol().isEmpty());
    }

    @Test
    public void undoDepthLimitsTheStepsTakenBack() throws Exception {
        open(new Properties());
        p.setUndo(1);
        // Each click draws a bond with two atoms, four atoms in all.
        click(100, 100);
        click(300, 300);
        p.doUndo();
        p.doUndo();
        // With depth 1, the second undo has nothing left to take back, so the first bond stays.
        assertEquals(2, mol().getAtomCount());
    }

    @Test
    public void aTemplateOnAnAtomSharesThatAtom() throws Exception {
        open(new Properties());
        click(300, 300);
        Molecule ring = new Molecule();
        MolAtom[] r = new MolAtom[6];
        for (int i = 0; i < 6; i++) {
            // A hexagon of radius 2 has sides of length 2, so the template starts out larger than
            // 1.54.
            r[i] = new MolAtom(6, 2 * Math.cos(i * Math.PI / 3), 2 * Math.sin(i * Math.PI / 3), 0);
            ring.add(r[i]);
        }
        for (int i = 0; i < 6; i++) {
            ring.add(new MolBond(r[i], r[(i + 1) % 6]));
        }
        final SketchMode sm = p.getEditor().createSM(ring);
        SwingUtilities.invokeAndWait(() -> p.setSketchMode(sm, false, true, false, true)); // resized
        assertEquals(1.54, sm.getMol().bondlength(), 1e-9);
        MolAtom end = mol().getAtom(1);
        DPoint3 s = screen(end.getLocation());
        mouse(MouseEvent.MOUSE_MOVED, s.x, s.y);
        click(s.x, s.y);
        // Fused on one atom: 2 + 6 − 1 = 7 atoms and 1 + 6 = 7 bonds, and the shared atom has its
        // old bond plus two ring bonds.
        assertEquals(7, mol().getAtomCount());
        assertEquals(7, mol().getBondCount());
        assertEquals(3, end.getBondCount());
    }
}
