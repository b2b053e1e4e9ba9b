/*
 * Builds a fresh SketchPanel for each test in setUp, loads a molecule with setMol, runs one
 * editing command on the event thread and checks coordinates, bonds or parities, often undoing
 * afterwards. Every panel call goes through onEdt, which waits, so each assertion sees the
 * command's finished result. The tests rely on the atom order following the SMILES string.
 */
package beldetia.marvin.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.awt.Window;
import java.nio.file.Files;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3d;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Structure commands through SketchPanel, each taken back by undo. */
public class StructureCommandsTest {
    private JFrame frame;
    private SketchPanel p;

    @Before
    public void setUp() throws Exception {
        // Uses a new empty temporary directory as user.home for each test.
        System.setProperty("user.home", Files.createTempDirectory("structure").toString());
        onEdt(() -> {
            frame = new JFrame();
            p = new SketchPanel(frame, 2, frame.getRootPane(), new UserSettings());
            p.init();
            p.startstop(false);
            frame.add(p);
            frame.pack();
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            // Destroys the panel after its windows are gone.
            p.destroy();
        });
    }

    @Test
    public void clean2DGivesStandardBondLengthAndUndo() throws Exception {
        Molecule m = MolImporter.importMol("CCC(C)CO");
        for (MolAtom a : m.getAtomArray()) {
            // Stretches x by 2 and y by 3, so the drawn bond length differs from 1.54.
            a.setXYZ(a.getX() * 2, a.getY() * 3, 0);
        }
        show(m);
        double drawn = p.getMol().bondlength();
        onEdt(() -> p.doClean(2));
        assertEquals(1.54, p.getMol().bondlength(), 1e-6);
        assertEquals(2, p.getMol().getDim());
        onEdt(p::undo);
        // Undo brings back the stretched length, not the cleaned one.
        assertEquals(drawn, p.getMol().bondlength(), 1e-6);
    }

    @Test
    public void cleanOfASelectionKeepsTheOtherAtoms() throws Exception {
        Molecule m = MolImporter.importMol("CCCCCC");
        // Moves the last atom 7 along x and 5 along y, away from the chain.
        m.getAtom(5).setXYZ(m.getAtom(5).getX() + 7, m.getAtom(5).getY() + 5, 0);
        show(m);
        onEdt(() -> {
            // Only the last two atoms and bond 4 are selected, so clean must leave atoms 0 to 3
            // where they were.
            p.getMol().getAtom(4).setSelected(true);
            p.getMol().getAtom(5).setSelected(true);
            p.getMol().getBond(4).setSelected(true);
        });
        double[][] before = xy(p.getMol());
        onEdt(() -> p.doClean(2));
        double[][] after = xy(p.getMol());
        for (int i = 0; i < 4; i++) {
            assertEquals(before[0][i], after[0][i], 1e-6);
            assertEquals(before[1][i], after[1][i], 1e-6);
        }
        assertEquals(1.54, p.getMol().getBond(4).getLength(), 0.05);
    }

    @Test
    public void cleanTakesTheShapeOfAMatchingTemplate() throws Exception {
        Molecule t = MolImporter.importMol("CCCC");
        for (int i = 0; i < 4; i++) {
            // A straight template chain with 1.54 spacing along y = 0.
            t.getAtom(i).setXYZ(i * 1.54, 0, 0);
        }
        onEdt(() -> p.getTemplateHandler().addToMyTemplates(t));
        show(MolImporter.importMol("CCCCO"));
        onEdt(() -> p.doClean(2));
        for (int i = 1; i < 4; i++) {
            // The first four atoms of CCCCO share one y, so they lie straight like the template.
            assertEquals(p.getMol().getAtom(0).getY(), p.getMol().getAtom(i).getY(), 1e-6);
        }
    }

    @Test
    public void clean3DGivesSpatialCoordinates() throws Exception {
        show(MolImporter.importMol("CC(C)CCO"));
        onEdt(() -> p.doClean(3));
        assertEquals(3, p.getMol().getDim());
        double zRange = 0;
        for (MolAtom a : p.getMol().getAtomArray()) {
            // The largest z offset from atom 0 must exceed 0.3, so the result is not flat.
            zRange = Math.max(zRange, Math.abs(a.getZ() - p.getMol().getAtom(0).getZ()));
        }
        assertTrue(zRange > 0.3);
    }

    @Test
    public void clean2DAfterClean3DIsFlat() throws Exception {
        show(MolImporter.importMol("CC(C)Cc1ccccc1")); // its benzene ring is cleaned by the template
        onEdt(() -> p.doClean(3));
        onEdt(() -> p.doClean(2));
        for (MolAtom a : p.getMol().getAtomArray()) {
            // A 2D clean after the 3D one must set every z to zero.
            assertEquals(0, a.getZ(), 1e-9);
        }
        assertEquals(1.54, p.getMol().bondlength(), 0.01);
    }

    @Test
    public void clean3DGivesRingsTheirShape() throws Exception {
        show(MolImporter.importMol("C1CCCCC1c1ccccc1"));
        onEdt(() -> p.doClean(3));
        Molecule m = p.getMol();
        for (MolBond b : m.getBondArray()) {
            int i = m.indexOf(b.getAtom1());
            // Atoms 0 to 5 form the cyclohexane and 6 to 11 the benzene; bonds with both ends in
            // one ring are checked, while the linking bond is skipped. The expected length is 1.53
            // for the saturated ring and 1.39 for the aromatic one.
            if ((i < 6) == (m.indexOf(b.getAtom2()) < 6)) {
                assertEquals(i < 6 ? 1.53 : 1.39, b.getLength(), 0.05);
            }
        }
        Vector3d n = new Vector3d();
        // The normal of the benzene plane, from the vectors from atom 6 to atoms 7 and 8.
        n.cross(vector(m, 7), vector(m, 8));
        for (int i = 9; i < 12; i++) {
            // n·v / |n| is the distance of atom i from that plane; under 0.05 means the ring is
            // flat.
            assertEquals(0, n.dot(vector(m, i)) / n.length(), 0.05);
        }
    }

    @Test
    public void conformersAreShownInAWindow() throws Exception {
        show(MolImporter.importMol("CCCCCO"));
        onEdt(p::doClean3dSelConf);
        JList<?> list = null;
        // The conformers come from a worker thread, so this polls every 100 ms, for up to 30 s,
        // for a showing dialog titled "Conformers".
        for (long end = System.currentTimeMillis() + 30000; list == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "Conformers".equals(((JDialog) w).getTitle()) && w.isShowing()) {
                    // ShowConformers adds the list's scroll pane first, so it is component 0.
                    JScrollPane sp = (JScrollPane) ((JDialog) w).getContentPane().getComponent(0);
                    list = (JList<?>) sp.getViewport().getView();
                }
            }
        }
        assertNotNull("no conformer window", list);
        // More than one entry means at least one turned conformer passed the clash test.
        assertTrue(list.getModel().getSize() > 1);
    }

    @Test
    public void aromatizeAndBack() throws Exception {
        show(MolImporter.importMol("C1=CC=CC=C1"));
        onEdt(() -> p.doAromatize(true));
        assertEquals(6, bonds(MolBond.AROMATIC));
        onEdt(() -> p.doAromatize(false));
        // Dearomatizing gives a Kekulé form with three double and three single bonds.
        assertEquals(3, bonds(2));
        assertEquals(3, bonds(1));
        for (MolAtom a : p.getMol().getAtomArray()) {
            // Each atom has one single and one double bond, so the bond orders alternate around
            // the ring.
            assertNotEquals(a.getBond(0).getType(), a.getBond(1).getType());
        }
        onEdt(p::undo);
        // One undo takes back only the dearomatizing.
        assertEquals(6, bonds(MolBond.AROMATIC));
    }

    @Test
    public void hydrogensAddedAndRemoved() throws Exception {
        show(MolImporter.importMol("CC"));
        onEdt(() -> p.doHydrogenize(true));
        Molecule m = p.getMol();
        assertEquals(8, m.getAtomCount());
        assertEquals("C2H6", m.getFormula());
        for (MolAtom a : m.getAtomArray()) {
            for (MolAtom b : m.getAtomArray()) {
                // The added hydrogens get distinct positions, with no two atoms within 0.5 of each
                // other.
                assertTrue(a == b || a.getLocation().distance(b.getLocation()) > 0.5);
            }
        }
        onEdt(() -> p.doHydrogenize(false));
        assertEquals(2, p.getMol().getAtomCount());
        onEdt(p::undo);
        // Undo brings the eight atoms back.
        assertEquals(8, p.getMol().getAtomCount());
    }

    @Test
    public void regenBondsAndUndo() throws Exception {
        Molecule m = MolImporter.importMol("[H]C(C)=CO");
        // Removes bond 1, leaving three bonds for regen to complete.
        m.removeBond(m.getBond(1));
        show(m);
        onEdt(p::doRegenBonds);
        assertEquals(4, p.getMol().getBondCount()); // a 2D drawing keeps its C-H and its double bond
        // Atoms 1 and 3 are the two carbons of the C=C in the SMILES.
        assertEquals(2, p.getMol().getAtom(1).getBondTo(p.getMol().getAtom(3)).getType());
        onEdt(p::undo);
        assertEquals(3, p.getMol().getBondCount());
    }

    @Test
    public void invertTurnsTheConfiguration() throws Exception {
        show(MolImporter.importMol("C[C@@H](O)CC"));
        int before = p.getMol().getParity(1);
        assertNotEquals(0, before);
        onEdt(() -> p.invertSelection(false));
        // Parities 1 and 2 swap: 3 − 1 = 2 and 3 − 2 = 1.
        assertEquals(3 - before, p.getMol().getParity(1));
    }

    @Test
    public void hflipMirrorsX() throws Exception {
        show(MolImporter.importMol("CC(=O)NC"));
        double[][] before = xy(p.getMol());
        onEdt(p::doHflip);
        double[][] after = xy(p.getMol());
        // For every atom, before + after equals twice the mirror line; atom 0 sets the expected
        // sum.
        double axis = before[0][0] + after[0][0];
        boolean moved = false;
        for (int i = 0; i < before[0].length; i++) {
            assertEquals(axis, before[0][i] + after[0][i], 1e-6);
            assertEquals(before[1][i], after[1][i], 1e-6);
            moved |= Math.abs(before[0][i] - after[0][i]) > 0.1;
        }
        // At least one x moved by more than 0.1, so the flip did change the drawing.
        assertTrue(moved);
        onEdt(p::undo);
        assertEquals(before[0][1], p.getMol().getAtom(1).getX(), 1e-6);
    }

    private void show(Molecule m) throws Exception {
        onEdt(() -> p.setMol(m));
    }

    private int bonds(int type) {
        int n = 0;
        for (MolBond b : p.getMol().getBondArray()) {
            n += b.getType() == type ? 1 : 0;
        }
        return n;
    }

    /** From atom 6 to atom i. */
    private static Vector3d vector(Molecule m, int i) {
        DPoint3 d = m.getAtom(i).getLocation();
        d.subtract(m.getAtom(6).getLocation());
        return new Vector3d(d.x, d.y, d.z);
    }

    private static double[][] xy(Molecule m) {
        double[][] c = new double[2][m.getAtomCount()];
        // Row 0 holds x and row 1 holds y, indexed by atom.
        for (int i = 0; i < c[0].length; i++) {
            c[0][i] = m.getAtom(i).getX();
            c[1][i] = m.getAtom(i).getY();
        }
        return c;
    }

    private static void onEdt(Runnable r) throws Exception {
        // Waits for r to finish; an exception thrown in r comes back wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }
}
