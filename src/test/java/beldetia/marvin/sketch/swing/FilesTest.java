/*
 * Drives a visible SketchPanel through opening, saving, copying, pasting, transferring and
 * exiting. After each action it checks the structure, the current file and the UserSettings that
 * the panel updates. Each test gets a fresh temp directory, frame, panel and settings from setUp,
 * and tearDown destroys the panel and disposes the frame. Panel calls go through onEdt, which
 * blocks until the Swing event thread has run them, so assertions on the test thread see their
 * results. Calls that open modal windows use invokeLater and polling instead, and calls that load
 * on another thread are followed by polling.
 */
package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.util.RgUtil;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FilesTest {
    /**
     * A V2000 molfile with three atoms (C, C, O) and two single bonds; several tests rely on its
     * atom count of 3.
     */
    private static final String ETHANOL = "\n  test\n\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.3100    1.3300    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  END\n";
    /**
     * An RGfile whose three-atom scaffold has an R# atom as the R1 site, followed by one R-group
     * definition with two members of one and two carbons, each with an attachment point on its
     * first atom.
     */
    private static final String RGFILE = "$MDL  REV  1\n$MOL\n$HDR\n\n\n\n$END HDR\n$CTAB\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.5400    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   -1.5400    0.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n  1  3  1  0  0  0  0\nM  RGP  1   3   1\nM  END\n$END CTAB\n$RGP\n  1\n"
            + "$CTAB\n  1  0  0  0  0  0  0  0  0  0999 V2000\n"
            + "    9.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "M  APO  1   1   1\nM  END\n$END CTAB\n"
            + "$CTAB\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + "    9.0000   -4.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "   10.5400   -4.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\nM  APO  1   1   1\nM  END\n$END CTAB\n$END RGP\n$END MOL\n";

    /**
     * Per-test temp directory; files written by the tests and the working directories recorded in
     * settings point here.
     */
    private File dir;
    private JFrame frame;
    private SketchPanel p;
    /**
     * Kept so tests can read back the working directories, recent files and default save format
     * the panel records.
     */
    private UserSettings settings;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("files").toFile();
        // Set before any panel or settings object exists, so anything the code under test resolves
        // against user.home falls inside this test's temp directory.
        System.setProperty("user.home", dir.getPath());
        onEdt(() -> {
            frame = new JFrame();
            settings = new UserSettings();
            p = new SketchPanel(frame, 2, frame.getRootPane(), settings);
            p.init();
            p.startstop(false);
            frame.add(p);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            p.destroy();
            frame.dispose();
        });
    }

    @Test
    public void opensMolfilesAndSdFilesAndRemembersThem() throws Exception {
        File mol = write("ethanol.mol", ETHANOL);
        // Two records separated by $$$$; the panel is expected to show 6 atoms, both ethanol
        // records together.
        File sdf = write("two.sdf", ETHANOL + "$$$$\n" + ETHANOL + "$$$$\n");
        onEdt(() -> p.setMol(mol, null));
        assertEquals(3, p.getMol().getAtomCount());
        assertEquals(mol, p.getFile());
        // Opening a file records its folder as the load working directory.
        assertEquals(dir.getAbsoluteFile(), settings.getSketchLoadWorkingDir());

        onEdt(() -> p.setMol(sdf, null));
        assertEquals(6, p.getMol().getAtomCount());
        // The recent list is newest first: the SD file just opened, then the molfile.
        assertEquals(sdf.getAbsoluteFile(), settings.getSketchRecentFileList().get(0));
        assertEquals(mol.getAbsoluteFile(), settings.getSketchRecentFileList().get(1));

        // A file that is gone is reported; structure and file stay.
        onEdt(() -> p.setMol(new File(dir, "gone.mol"), null));
        assertEquals(6, p.getMol().getAtomCount());
        assertEquals(sdf, p.getFile());
    }

    @Test
    public void savesInTheFormatOfTheExtensionAndReadsBack() throws Exception {
        File mol = new File(dir, "out.mol");
        File smi = new File(dir, "out.smi");
        Molecule ethanol = MolImporter.importMol(ETHANOL);
        // The .mol extension picks molfile output; reading the file back with MolImporter gives
        // the 3 atoms.
        onEdt(() -> p.saveMolfile(mol, ethanol, null));
        assertEquals(3, new MolImporter(mol, null).read().getAtomCount());
        assertEquals(mol, p.getFile());
        assertEquals(dir.getAbsoluteFile(), settings.getSketchSaveWorkingDir());

        // The same structure saved as .smi has no molfile end line and still parses to 3 atoms,
        // and smiles becomes the remembered default save format.
        onEdt(() -> p.saveMolfile(smi, p.getMol(), null));
        String text = new String(Files.readAllBytes(smi.toPath())).trim();
        assertEquals(3, MolImporter.importMol(text).getAtomCount());
        assertFalse(text.contains("M  END"));
        assertEquals("smiles", settings.getDefaultSaveFormat());
    }

    @Test
    public void keepsGroupsAndDataThroughFilesAndTheClipboard() throws Exception {
        Molecule m = MolImporter.importMol("CCCC(=O)O", "smiles");
        Sgroup sru = new Sgroup(m, Sgroup.ST_SRU);
        Sgroup sup = new Sgroup(m, Sgroup.ST_SUPERATOM);
        DataSgroup data = new DataSgroup(m);
        // Atom 0 goes to the data group, atoms 1 and 2 to the repeating unit, and atoms 3 to 5 to
        // the superatom, which gives the atom counts 2, 3 and 1 in the expected string below.
        for (int i = 0; i < 6; i++) {
            (i < 3 ? i > 0 ? sru : data : sup).add(m.getAtom(i));
        }
        sru.setSubscript("n");
        sup.setSubscript("COOH");
        data.setFieldName("pKa");
        data.setFieldValue("4.76");
        for (Sgroup sg : new Sgroup[] {sru, sup, data}) {
            m.addSgroup(sg);
        }
        sup.setExpanded(false);
        // Built by groups() in the order the groups were added: repeating unit n, expanded, with 2
        // atoms; superatom COOH, contracted, with 3 atoms; then the data group with 1 atom and its
        // pKa field.
        String groups = "2ntrue2 3COOHfalse3 9true1pKa=4.76 ";
        File f = new File(dir, "groups.mol");
        // SMILES copy of the whole selection; the groups are then checked after a molfile save and
        // reload, and again after copy, new and paste.
        onEdt(() -> {
            p.setMol(m);
            p.doSelectAll();
            p.doCopySMILES();
        });
        assertEquals("CCCC(=O)O", clipboardText());
        onEdt(() -> p.saveMolfile(f, p.getMol(), null));
        onEdt(() -> p.setMol(f, null));
        assertEquals(groups, groups(p.getMol()));
        onEdt(() -> {
            p.doSelectAll();
            p.doCopy();
            p.doNew();
            p.doPaste();
        });
        assertEquals(groups, groups(p.getMol()));
    }

    @Test
    public void writesAndReadsTheChiralFlag() throws Exception {
        File f = new File(dir, "chiral.mol");
        Molecule m = MolImporter.importMol("c1ccccc1C(N)O", "smiles"); // no stereo centre
        onEdt(() -> {
            p.setMol(m);
            p.doDelabsc();
            p.saveMolfile(f, p.getMol(), null);
        });
        // Line index 3 is the molfile counts line; its characters 12 to 14 hold the chiral flag,
        // which is 0 after doDelabsc.
        assertEquals("0", new String(Files.readAllBytes(f.toPath())).split("\n")[3].substring(12, 15).trim());
        onEdt(() -> {
            // doAbsc before saving writes flag 1; the doDelabsc after saving is overridden by
            // reloading the file, which must restore absolute stereo.
            p.doAbsc();
            p.saveMolfile(f, p.getMol(), null);
            p.doDelabsc();
            p.setMol(f, null);
        });
        assertEquals("1", new String(Files.readAllBytes(f.toPath())).split("\n")[3].substring(12, 15).trim());
        assertTrue(p.getMol().isAbsStereo());
    }

    @Test
    public void opensRgroupFilesAndZoomsToTheScaffold() throws Exception {
        File rg = write("rg.mol", RGFILE);
        onEdt(() -> p.setMol(rg, null));
        assertTrue(RgUtil.hasRGroups(p.getMol()));
        assertEquals(8, p.getMol().getAtomCount());
        // Centre of the scaffold in model coordinates, taken before zooming.
        DPoint3 c = ((RgMolecule) p.getMol()).getRoot().calcCenter();
        onEdt(() -> {
            // Magnification starts small so the zoom has to enlarge the view; calcGP turns c into
            // canvas coordinates in place, which the asserts compare with the canvas centre within
            // 20 pixels.
            p.setMagnification(0.5);
            p.zoomToScaffold();
            p.getEditor().getPainter().calcGP(c);
        });
        assertTrue(p.getScale() > 28);
        assertEquals(p.getCanvas().getWidth() / 2, c.x, 20);
        assertEquals(p.getCanvas().getHeight() / 2, c.y, 20);

        // A broken RGfile is reported; the structure stays.
        File broken = write("broken.mol", RGFILE.substring(0, 30));
        onEdt(() -> p.setMol(broken, null));
        assertEquals(8, p.getMol().getAtomCount());
    }

    @Test
    public void loadsSmilesOnItsThreadAndReportsWhatItCannotRead() throws Exception {
        // Loading from a SMILES string finishes on another thread, so waitForAtoms polls instead
        // of asserting at once; either atom order of ethanol is accepted.
        onEdt(() -> p.setMol("CCO", null));
        waitForAtoms(3);
        String smiles = MolExporter.exportToFormat(p.getMol(), "smiles");
        assertTrue(smiles, smiles.matches("CCO|OCC"));

        // Unparsable SMILES: after half a second the previous 3-atom structure must still be
        // there.
        onEdt(() -> p.setMol("C1CC((", null));
        Thread.sleep(500);
        waitForAtoms(3);
    }

    @Test
    public void pastesWhatCopyPutOnTheClipboard() throws Exception {
        Molecule ethanol = MolImporter.importMol(ETHANOL);
        onEdt(() -> {
            p.setMol(ethanol);
            p.doSelectAll();
            // doCopySMILES leaves plain SMILES, while doCopy below puts molfile text on the
            // clipboard; doNew then empties the structure and forgets the file before pasting.
            p.doCopySMILES();
        });
        String text = clipboardText();
        assertFalse(text.contains("M  END"));
        onEdt(() -> {
            p.doCopy();
            p.doNew();
        });
        text = clipboardText();
        assertTrue(text.contains("M  END"));
        assertEquals(0, p.getMol().getAtomCount());
        assertNull(p.getFile());
        onEdt(() -> p.doPaste());
        assertEquals(3, p.getMol().getAtomCount());
    }

    @Test
    public void copyWithNothingSelectedCopiesTheWholeStructure() throws Exception {
        Molecule butane = MolImporter.importMol("CCCC");
        onEdt(() -> {
            p.setMol(butane);
            // Nothing is selected, so all 4 atoms must reach the clipboard.
            p.doCopySMILES();
        });
        assertEquals(4, MolImporter.importMol(clipboardText()).getAtomCount());
    }

    @Test(timeout = 30000)
    public void cancelledSaveKeepsTheChangedStateAndHistory() throws Exception {
        Molecule ethanol = MolImporter.importMol(ETHANOL);
        onEdt(() -> {
            p.setMol(ethanol);
            p.doHflip();
        });
        // The save opens a modal window, which would block invokeAndWait, so it is queued; the
        // test thread polls until the frame owns a showing window and then disposes it as a
        // cancel.
        SwingUtilities.invokeLater(() -> p.saveMolfile(p.getFile(), p.getMol(), null));
        while (frame.getOwnedWindows().length == 0 || !frame.getOwnedWindows()[0].isShowing()) {
            Thread.sleep(50);
        }
        onEdt(frame.getOwnedWindows()[0]::dispose);
        // After the cancel the flip must still count as an unsaved edit and still be undoable.
        onEdt(() -> assertTrue(p.getEditor().isDocumentEdited() && p.getEditor().undo()));
    }

    @Test(timeout = 30000)
    public void closingTheExitQuestionCancelsTheExitEachTime() throws Exception {
        Molecule ethanol = MolImporter.importMol(ETHANOL);
        onEdt(() -> {
            p.setMol(ethanol);
            p.doHflip();
        });
        // Asked twice; each time every showing owned window is closed until isExitCanceled
        // returns, and a closed question must cancel the exit both times.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(150); // past the 100 ms in which the last answer is reused
            Boolean[] canceled = new Boolean[1];
            // canceled[0] stays null until the question is answered on the event thread, so the
            // loop keeps closing windows until then.
            SwingUtilities.invokeLater(() -> canceled[0] = p.isExitCanceled());
            while (canceled[0] == null) {
                onEdt(() -> {
                    for (Window w : frame.getOwnedWindows()) {
                        if (w.isShowing()) {
                            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                        }
                    }
                });
                Thread.sleep(50);
            }
            assertTrue(canceled[0]);
        }
    }

    @Test
    public void recentFilesMenuOpensItsFilesAndDropsTheGoneOnes() throws Exception {
        File mol = write("ethanol.mol", ETHANOL);
        File gone = write("gone.mol", ETHANOL);
        onEdt(() -> {
            // Opening gone and then mol leaves the recent list as mol, gone; gone is deleted after
            // doNew, so only the menu still holds it.
            p.setMol(gone, null);
            p.setMol(mol, null);
            p.doNew();
        });
        gone.delete();
        // Item 2 of the file menu is taken to be the recent-files submenu.
        JMenu recent = (JMenu) p.getGUIModule().getMenu("file").getItem(2);
        onEdt(() -> {
            recent.setPopupMenuVisible(true);
            recent.getItem(0).doClick();
        });
        assertEquals(3, p.getMol().getAtomCount());
        // Clicking the deleted file removes it, leaving only the molfile in the list.
        onEdt(() -> recent.getItem(1).doClick());
        assertEquals(Arrays.asList(mol.getAbsoluteFile()), settings.getSketchRecentFileList());
    }

    @Test
    public void templateParametersReplaceOrExtendTheLibrary() throws Exception {
        File smi = write("rings.smi", "C1CC1 Cyclopropane\nC1CCC1 Cyclobutane\n");
        Properties params = new Properties();
        // tmpls names a replacement library and xtmpls an extension; a missing file in either
        // place is passed over.
        params.setProperty("tmpls", smi.getPath());
        params.setProperty("xtmpls", "missing.sdf");
        // The replacement from rings.smi wins: only its two named rings are listed.
        onEdt(() -> p.setProperties(params));
        assertEquals("[Cyclopropane, Cyclobutane]", p.getTemplatePresentationModel().toString());
        params.setProperty("tmpls", "missing.sdf");
        params.setProperty("xtmpls", smi.getPath());
        // With the replacement missing, the default library stays and the two rings are appended
        // after it.
        onEdt(() -> p.setProperties(params));
        assertEquals("[Benzene, Cyclohexane, Cyclopentane, Cyclopropane, Cyclobutane]",
                p.getTemplatePresentationModel().toString());
    }

    @Test
    public void transferHandsTheStructureToTheProvider() throws Exception {
        Molecule[] got = new Molecule[2];
        Molecule ethanol = MolImporter.importMol(ETHANOL);
        Molecule water = MolImporter.importMol("O");
        onEdt(() -> {
            // The provider records what it receives; got[1] is filled only in editingFinished, so
            // a non-null got[1] shows the structure was handed over before editing finished.
            p.setMoleculeProvider(new MoleculeProvider() {
                public Molecule getMolecule() {
                    return ethanol;
                }

                public void setMolecule(Molecule m) {
                    got[0] = m;
                }

                public void editingFinished() {
                    got[1] = got[0];
                }
            });
            p.doHflip();
            p.doTransfer();
        });
        assertEquals(3, got[1].getAtomCount());
        // Transfer also detaches the provider.
        assertNull(p.getMoleculeProvider());

        // A substituent drawn in the child dialog is added to this panel's structure.
        onEdt(() -> {
            p.setMol(ethanol);
            p.doAddNewSubstituent();
        });
        // The last showing owned window is taken as the substituent dialog.
        JDialog d = null;
        for (Window w : frame.getOwnedWindows()) {
            d = w.isShowing() ? (JDialog) w : d;
        }
        SketchPanel child = (SketchPanel) d.getContentPane().getComponent(0);
        onEdt(() -> {
            child.setMol(water);
            child.doHflip();
            // Transferring the one-atom water from the child adds it to ethanol, 3 + 1 = 4 atoms,
            // and closes the dialog.
            child.doTransfer();
        });
        assertEquals(4, p.getMol().getAtomCount());
        assertFalse(d.isDisplayable());
    }

    private static String clipboardText() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Type, label, expanded, atom count and data of each group. */
    private static String groups(Molecule m) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            // Entries are separated by a space, including after the last one; field name and value
            // are appended only for data groups.
            s.append(sg.getType() + sg.getSubscript() + sg.isExpanded() + sg.getAtoms().size()).append(sg instanceof
                    DataSgroup ? ((DataSgroup) sg).getFieldName() + "=" + ((DataSgroup) sg).getFieldValue() : "").append(' ');
        }
        return s.toString();
    }

    /**
     * Writes the text in the platform default charset into this test's temp directory.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private void waitForAtoms(int n) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds; the empty EDT round trip lets queued
        // event-thread work run before each recheck.
        for (int i = 0; i < 100 && p.getMol().getAtomCount() != n; i++) {
            Thread.sleep(50);
            onEdt(() -> { });
        }
        assertEquals(n, p.getMol().getAtomCount());
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
