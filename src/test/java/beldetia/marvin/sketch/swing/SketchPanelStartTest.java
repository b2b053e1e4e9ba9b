/*
 * Builds a panel on the event thread and checks that it starts in bond mode. It then checks that
 * it shows the two-atom carbon–oxygen molecule it is given as a single molecule, with oxygen as
 * the second atom.
 */
package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.BondSM;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SketchPanelStartTest {

    @Test
    public void startsInBondModeAndShowsTheMoleculeItIsGiven() throws Exception {
        // One-element arrays carry results out of the anonymous Runnable, which can only capture
        // final locals.
        final SketchPanel[] panel = new SketchPanel[1];
        final boolean[] bondMode = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                panel[0] = new SketchPanel(frame, 2, frame.getRootPane(), new UserSettings());
                // The mode is checked straight after construction, before init() runs.
                bondMode[0] = panel[0].getCanvas().getEditor().getSketchMode() instanceof BondSM;
                panel[0].init();
                panel[0].startstop(false);
                frame.add(panel[0]);

                Molecule m = new Molecule();
                MolAtom c = new MolAtom(6, 0, 0, 0);
                // Atomic number 8 is oxygen, placed 1.54 along x from the carbon.
                MolAtom o = new MolAtom(8, 1.54, 0, 0);
                m.add(c);
                m.add(o);
                m.add(new MolBond(c, o, 1));
                panel[0].setMol(m);
            }
        });
        SketchPanel p = panel[0];
        assertTrue(bondMode[0]);
        assertEquals(1, p.getMolCount());
        assertEquals(2, p.getMol().getAtomCount());
        // Index 1 is oxygen, so the atoms keep the order in which they were added.
        assertEquals(8, p.getMol().getAtom(1).getAtno());
        p.destroy();
    }
}
