/*
 * Builds a SketchPanel holding ethanol in a visible frame and drives group, data, text-box and
 * periodic-table actions through it. The dialogs these actions open are answered by filling text
 * fields and pressing OK. Dialogs are looked up by title among all open windows, and their
 * components are searched recursively, so tearDown disposes every window to keep later lookups
 * from finding stale ones. Panel and dialog calls run on the event thread through edt, which waits
 * for them to finish. Keystrokes are fed straight to the canvas key listeners rather than through
 * the event queue.
 */
package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.AtomSM;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** Groups, data, typed abbreviations, text boxes and the periodic system, through SketchPanel. */
public class GroupsDialogsTest {
    /**
     * Created anew by each start call; tests call its actions directly.
     */
    private SketchPanel p;
    /**
     * The editor's own molecule, captured after setMol, so tests can select atoms and read groups
     * on it directly.
     */
    private Molecule mol;

    private void start() throws Exception {
        // By default the GEN and SRU group types are left out of the Create Group choices.
        start("GEN;SRU");
    }

    private void start(String disabledTypes) throws Exception {
        // Fresh temp home for each start, because start may run more than once in a test.
        System.setProperty("user.home", Files.createTempDirectory("groups").toString());
        Properties params = new Properties();
        // Set before init; the value lists the group types to leave out of the type combo box.
        params.setProperty("disabledGroupTypesOnUI", disabledTypes);
        Molecule m = MolImporter.importMol("CCO", "smiles");
        edt(() -> {
            JFrame f = new JFrame();
            p = new SketchPanel(f, 2, f.getRootPane(), new UserSettings());
            p.setProperties(params);
            p.init();
            p.startstop(false);
            f.add(p);
            f.pack();
            f.setVisible(true);
            p.setMol(m);
            mol = p.getEditor().getMol();
        });
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> {
            // Every window, dialogs and the periodic table included, so the next start's dialog
            // lookups meet only new windows.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void superatomGroupFromSelectionContractsAndExpands() throws Exception {
        start();
        edt(() -> {
            mol.getAtom(1).setSelected(true);
            mol.getAtom(2).setSelected(true);
            p.doCreateGroup(Sgroup.ST_SUPERATOM);
            JDialog d = dialog("Create Group");
            assertEquals(1, find(d, JComboBox.class).get(0).getItemCount()); // GEN and SRU disabled
            // Types the name into the first text field and presses OK, which must create the group
            // and clear the selection.
            fill(d, "CH2OH");
        });
        assertFalse(p.getEditor().hasSelection());
        Sgroup sg = mol.getSgroup(0);
        assertEquals(Sgroup.ST_SUPERATOM, sg.getType());
        assertEquals("CH2OH", sg.getSubscript());
        assertEquals(2, sg.getAtoms().size());
        edt(() -> p.doContractSgroup(null));
        assertFalse(sg.isExpanded());
        edt(() -> p.doExpandSgroup(null));
        assertTrue(sg.isExpanded());
        edt(() -> { // Insert > Remove Group from the menu bar, the group selected and nothing pointed
            p.getEditor().setPointerPos(-50, -50);
            mol.getAtom(1).setSelected(true);
            p.getGUIModule().getActions().getAction("doRemoveSgroup").actionPerformed(null);
        });
        // Removing the group deletes its two atoms, leaving 1 of the 3.
        assertEquals(1, mol.getAtomCount());
    }

    @Test
    public void disabledGroupTypesAreSplitAtAPipeOrABackslash() throws Exception {
        for (String types : new String[] {"GEN|SRU", "GEN\\SRU"}) {
            // Both separators must leave one group type in the combo box; tearDown between rounds
            // closes the first round's dialog.
            start(types);
            edt(() -> {
                p.doCreateGroup(Sgroup.ST_SUPERATOM);
                assertEquals(1, find(dialog("Create Group"), JComboBox.class).get(0).getItemCount());
            });
            tearDown();
        }
    }

    @Test
    public void dataIsAttachedToTheSelectionAndEdited() throws Exception {
        start();
        edt(() -> {
            // Attaching to the selection puts all 3 atoms in the data group.
            p.doSelectAll();
            p.doAttachData(p.getEditor().getSelectionDocument());
            fill(dialog("Attach Data"), "pKa", "15.9");
        });
        DataSgroup dsg = (DataSgroup) mol.getSgroup(0);
        assertEquals("pKa", dsg.getFieldName());
        assertEquals("15.9", dsg.getFieldValue());
        assertEquals(3, dsg.getAtoms().size());
        edt(() -> {
            p.doEditData(dsg);
            JDialog e = dialog("Edit Data");
            // Edit Data must open with the current field name in its first text field.
            assertEquals("pKa", find(e, JTextField.class).get(0).getText());
            fill(e, "pKa", "16");
        });
        assertEquals("16", dsg.getFieldValue());
        // Editing changes the value in place rather than adding a group.
        assertEquals(1, mol.getSgroupCount());
        edt(() -> { // nothing pointed or selected: data of the whole structure
            p.getEditor().unselect();
            p.getEditor().setPointerPos(-50, -50);
            p.doAttachData(null);
            fill(dialog("Attach Data"), "source", "lab");
            // The no-argument edit is expected to reach the data attached just before, at index 1,
            // which it renames to origin; deleting it brings the count back to 1.
            p.doEditData();
            fill(dialog("Edit Data"), "origin", "lab");
            assertEquals("origin", ((DataSgroup) mol.getSgroup(1)).getFieldName());
            p.doDeleteData();
        });
        assertEquals(1, mol.getSgroupCount());
    }

    @Test
    public void typedAbbreviationOrSymbolSetsItsMode() throws Exception {
        start();
        p.setUsrAbbrevGroups(new Molecule[0]); // waits for the preloaded abbreviations
        type("Ph");
        // Typing Ph puts a six-atom Ph group into the sketch mode's molecule and clears the
        // pending keyed text.
        Sgroup ph = p.getEditor().getSketchMode().getMol().getSgroup(0);
        assertEquals("Ph", ph.getSubscript());
        assertEquals(6, ph.getAtoms().size());
        assertEquals("", p.getKeyinString());
        type("C\n"); // C is also the start of Cl, CN...: Enter ends it
        assertEquals(6, atomModeAtno());
    }

    @Test
    public void placedAbbreviationExpandsFromItsAttachmentAtom() throws Exception {
        start();
        p.setUsrAbbrevGroups(new Molecule[0]);
        type("Ph");
        edt(() -> {
            // The atom's model location is converted to canvas coordinates in place, then a press
            // and a release are dispatched at that point.
            DPoint3 s = mol.getAtom(1).getLocation();
            p.getCanvas().getPainter().calcGP(s);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                p.getCanvas().dispatchEvent(new MouseEvent(p.getCanvas(), id, 0, 0, (int) s.x, (int) s.y, 1, false, 1));
            }
            p.doExpandSgroup(null);
        });
        // Placing Ph on ethanol gives 3 + 6 = 9 atoms; after expanding, every pair must lie more
        // than 1.5 apart, so no atom sits on another.
        MolAtom[] at = p.getMol().getAtomArray();
        assertEquals(9, at.length);
        for (int i = 0; i < at.length; i++) {
            for (int j = i + 1; j < at.length; j++) {
                assertTrue(at[i].getLocation().distance(at[j].getLocation()) > 1.5);
            }
        }
    }

    @Test
    public void typedKeysEditTheFocusedTextBox() throws Exception {
        start();
        MTextBox box = new MTextBox();
        edt(() -> {
            p.getEditor().getDocument().addObject(box);
            box.setSelected(true);
            p.updateControls();
        });
        // The backspace removes the 7 before the 8 is typed.
        type("pH 7\b8");
        assertEquals("pH 8", box.getText());
    }

    @Test
    public void periodicSystemChoiceSetsAtomMode() throws Exception {
        start();
        edt(() -> {
            p.setPeriodicSystemVisible(true);
            // Picking N must keep its button selected and switch to atom mode with atomic number
            // 7.
            button(dialog("Periodic Table"), "N").doClick();
            assertTrue(button(dialog("Periodic Table"), "N").isSelected());
        });
        assertEquals(7, atomModeAtno());
        edt(() -> p.getParent().remove(p)); // the panel stops showing
        // Removing the panel from its parent must hide the periodic table.
        assertFalse(p.isPeriodicSystemVisible());
    }

    private int atomModeAtno() {
        // Fails unless atom mode is active; the mode's molecule holds the atom it would draw.
        assertTrue(p.getEditor().getSketchMode() instanceof AtomSM);
        return p.getEditor().getSketchMode().getMol().getAtom(0).getAtno();
    }

    private void type(String s) throws Exception {
        edt(() -> {
            // Each char goes to every key listener of the canvas as a KEY_TYPED event, on the
            // event thread but not through the event queue.
            for (char c : s.toCharArray()) {
                for (KeyListener l : p.getCanvas().getKeyListeners()) {
                    l.keyTyped(new KeyEvent(p.getCanvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                }
            }
        });
    }

    private static void fill(JDialog d, String... values) {
        // Values go to the text fields in component-tree order, then OK is pressed.
        for (int i = 0; i < values.length; i++) {
            find(d, JTextField.class).get(i).setText(values[i]);
        }
        button(d, "OK").doClick();
    }

    private static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            // Returns the first visible JDialog whose title matches exactly; a miss fails the
            // test.
            if (w.isVisible() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> r = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            // Depth-first; a component that matches is not searched further, even if it is a
            // container.
            if (type.isInstance(x)) {
                r.add(type.cast(x));
            } else if (x instanceof Container) {
                r.addAll(find((Container) x, type));
            }
        }
        return r;
    }

    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
