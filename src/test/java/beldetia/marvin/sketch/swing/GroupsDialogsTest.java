package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import org.junit.Before;
import org.junit.Test;

/** Issue 6: groups, data, abbreviations and the periodic system, through SketchPanel and its modules. */
public class GroupsDialogsTest {
    private JFrame frame;
    private SketchPanel p;
    private Molecule mol;

    @Before
    public void setUp() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("groups").toString());
        start(new Properties());
    }

    private void start(final Properties params) throws Exception {
        onEdt(() -> {
            frame = new JFrame();
            p = new SketchPanel(frame, 2, frame.getRootPane(), new UserSettings());
            p.setProperties(params);
            p.init();
            p.startstop(false);
            frame.add(p);
            frame.pack();
            frame.setVisible(true);
            Molecule m = new Molecule();
            MolAtom[] a = {new MolAtom(6, 0, 0, 0), new MolAtom(6, 1.54, 0, 0), new MolAtom(8, 2.31, 1.33, 0)};
            for (MolAtom x : a) {
                m.add(x);
            }
            m.add(new MolBond(a[0], a[1], 1));
            m.add(new MolBond(a[1], a[2], 1));
            p.setMol(m);
        });
        mol = p.getEditor().getMol();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            p.destroy();
        });
    }

    @Test
    public void superatomGroupFromSelectionContractsAndExpands() throws Exception {
        onEdt(() -> {
            mol.getAtom(1).setSelected(true);
            mol.getAtom(2).setSelected(true);
            mol.getBond(1).setSelected(true);
            p.doCreateGroup(Sgroup.ST_SUPERATOM);
        });
        JDialog d = dialog("Create Group");
        onEdt(() -> {
            find(d, JTextField.class).get(0).setText("CH2OH");
            button(d, "OK").doClick();
        });
        assertFalse(d.isDisplayable());
        assertFalse(p.getEditor().hasSelection());
        assertEquals(1, mol.getSgroupCount());
        Sgroup sg = mol.getSgroup(0);
        assertEquals(Sgroup.ST_SUPERATOM, sg.getType());
        assertEquals("CH2OH", sg.getSubscript());
        assertEquals(2, sg.getAtoms().size());

        onEdt(() -> p.doContractSgroup(null));
        assertFalse(sg.isExpanded());
        onEdt(() -> p.doExpandSgroup(null));
        assertTrue(sg.isExpanded());
    }

    @Test
    public void disabledGroupTypesAreNotOffered() throws Exception {
        tearDown();
        Properties params = new Properties();
        params.setProperty("disabledGroupTypesOnUI", "GEN,SRU");
        start(params);
        onEdt(() -> p.doCreateGroup(Sgroup.ST_SUPERATOM));
        JComboBox<?> types = find(dialog("Create Group"), JComboBox.class).get(0);
        assertEquals(1, types.getItemCount());
        assertTrue(types.getItemAt(0).toString().startsWith("Superatom"));
    }

    @Test
    public void dataIsAttachedToTheSelectionAndEdited() throws Exception {
        onEdt(() -> {
            p.doSelectAll();
            p.doAttachData(p.getEditor().getSelectionDocument());
        });
        JDialog d = dialog("Attach Data");
        onEdt(() -> {
            List<JTextField> f = find(d, JTextField.class);
            f.get(0).setText("pKa");
            f.get(1).setText("15.9");
            button(d, "OK").doClick();
        });
        DataSgroup dsg = (DataSgroup) mol.getSgroup(0);
        assertEquals("pKa", dsg.getFieldName());
        assertEquals("15.9", dsg.getFieldValue());
        assertEquals(3, dsg.getAtoms().size());

        onEdt(() -> p.doEditData(dsg));
        JDialog e = dialog("Edit Data");
        onEdt(() -> {
            List<JTextField> f = find(e, JTextField.class);
            assertEquals("pKa", f.get(0).getText());
            f.get(1).setText("16");
            button(e, "OK").doClick();
        });
        assertEquals("16", dsg.getFieldValue());
        assertEquals(1, mol.getSgroupCount());
    }

    @Test
    public void typedAbbreviationOrSymbolSetsItsMode() throws Exception {
        p.setUsrAbbrevGroups(new Molecule[0]); // waits for the preloaded abbreviations
        type("Ph");
        Molecule t = p.getEditor().getSketchMode().getMol();
        assertEquals("Ph", t.getSgroup(0).getSubscript());
        assertEquals(6, t.getSgroup(0).getAtoms().size());
        assertEquals("", p.getKeyinString());

        type("Cl");
        assertEquals(17, atomModeAtno());
        type("C\n");
        assertEquals(6, atomModeAtno());
    }

    @Test
    public void periodicSystemChoiceSetsAtomMode() throws Exception {
        onEdt(() -> p.setPeriodicSystemVisible(true));
        JDialog d = dialog("Periodic Table");
        onEdt(() -> button(d, "N").doClick());
        assertEquals(7, atomModeAtno());
        assertTrue(button(d, "N").isSelected());
        onEdt(() -> p.setPeriodicSystemVisible(false));
        assertFalse(p.isPeriodicSystemVisible());
    }

    @Test
    public void typedKeysEditTheFocusedTextBox() throws Exception {
        MTextBox box = new MTextBox();
        onEdt(() -> {
            p.getEditor().getDocument().addObject(box);
            box.setSelected(true);
            p.updateControls();
        });
        type("pH 7\b8");
        assertEquals("pH 8", box.getText());
        assertEquals("", p.getKeyinString());
    }

    private int atomModeAtno() {
        SketchMode sm = p.getEditor().getSketchMode();
        assertTrue(sm instanceof AtomSM);
        return sm.getMol().getAtom(0).getAtno();
    }

    private void type(String s) throws Exception {
        onEdt(() -> {
            for (char c : s.toCharArray()) {
                for (KeyListener l : p.getCanvas().getKeyListeners()) {
                    l.keyTyped(new KeyEvent(p.getCanvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                }
            }
        });
    }

    private static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle())) {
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
            if (type.isInstance(x)) {
                r.add(type.cast(x));
            } else if (x instanceof Container) {
                r.addAll(find((Container) x, type));
            }
        }
        return r;
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
