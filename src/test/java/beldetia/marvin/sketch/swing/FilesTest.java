package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.struc.Molecule;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Issue 4: files and exchange, through SketchPanel. */
public class FilesTest {
    private static final String ETHANOL = "\n  test\n\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.5400    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.3100    1.3300    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  END\n";

    private File dir;
    private JFrame frame;
    private SketchPanel p;
    private UserSettings settings;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("files").toFile();
        System.setProperty("user.home", dir.getPath());
        onEdt(new Runnable() {
            public void run() {
                frame = new JFrame();
                settings = new UserSettings();
                p = new SketchPanel(frame, 2, frame.getRootPane(), settings);
                p.init();
                p.startstop(false);
                frame.add(p);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                p.destroy();
                frame.dispose();
            }
        });
    }

    @Test
    public void opensMolfilesAndSdFilesAndRemembersThem() throws Exception {
        final File mol = write("ethanol.mol", ETHANOL);
        final File sdf = write("two.sdf", ETHANOL + "$$$$\n" + ETHANOL + "$$$$\n");
        onEdt(new Runnable() {
            public void run() {
                p.setMol(mol, null);
            }
        });
        assertEquals(3, p.getMol().getAtomCount());
        assertEquals(mol, p.getFile());
        assertEquals(dir.getAbsoluteFile(), settings.getSketchLoadWorkingDir());

        onEdt(new Runnable() {
            public void run() {
                p.setMol(sdf, null);
            }
        });
        assertEquals(6, p.getMol().getAtomCount());
        assertEquals(sdf.getAbsoluteFile(), settings.getSketchRecentFileList().get(0));
        assertEquals(mol.getAbsoluteFile(), settings.getSketchRecentFileList().get(1));

        // A file that is gone is reported and leaves the structure and the file as they were.
        onEdt(new Runnable() {
            public void run() {
                p.setMol(new File(dir, "gone.mol"), null);
            }
        });
        assertEquals(6, p.getMol().getAtomCount());
        assertEquals(sdf, p.getFile());
    }

    @Test
    public void savesInTheFormatOfTheExtensionAndReadsBack() throws Exception {
        final File mol = new File(dir, "out.mol");
        final File smi = new File(dir, "out.smi");
        final Molecule ethanol = MolImporter.importMol(ETHANOL);
        onEdt(new Runnable() {
            public void run() {
                p.saveMolfile(mol, ethanol, null);
            }
        });
        MolImporter in = new MolImporter(mol, null);
        assertEquals(3, in.read().getAtomCount());
        in.close();
        assertEquals(mol, p.getFile());
        assertEquals(dir.getAbsoluteFile(), settings.getSketchSaveWorkingDir());

        onEdt(new Runnable() {
            public void run() {
                p.saveMolfile(smi, p.getMol(), null);
            }
        });
        String text = new String(Files.readAllBytes(smi.toPath()), StandardCharsets.UTF_8).trim();
        assertEquals(3, MolImporter.importMol(text).getAtomCount());
        assertFalse(text.contains("M  END"));
        assertEquals("smiles", settings.getDefaultSaveFormat());
    }

    @Test
    public void loadsSmilesOnItsThreadAndReportsWhatItCannotRead() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                p.setMol("CCO", null);
            }
        });
        waitForAtoms(3);
        String smiles = MolExporter.exportToFormat(p.getMol(), "smiles");
        assertTrue(smiles, smiles.equals("CCO") || smiles.equals("OCC"));

        onEdt(new Runnable() {
            public void run() {
                p.setMol("C1CC((", null);
            }
        });
        Thread.sleep(500);
        waitForAtoms(3);
    }

    @Test
    public void pastesWhatCopyPutOnTheClipboard() throws Exception {
        final Molecule ethanol = MolImporter.importMol(ETHANOL);
        onEdt(new Runnable() {
            public void run() {
                p.setMol(ethanol);
                p.doSelectAll();
                p.doCopySMILES();
            }
        });
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertFalse(text.contains("M  END"));
        onEdt(new Runnable() {
            public void run() {
                p.doCopy();
                p.doNew();
            }
        });
        text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(text.contains("M  END"));
        assertEquals(0, p.getMol().getAtomCount());
        assertNull(p.getFile());
        onEdt(new Runnable() {
            public void run() {
                p.doPaste();
            }
        });
        assertEquals(3, p.getMol().getAtomCount());
    }

    @Test
    public void transferHandsTheStructureToTheProvider() throws Exception {
        final Molecule[] got = new Molecule[1];
        final boolean[] finished = new boolean[1];
        final Molecule ethanol = MolImporter.importMol(ETHANOL);
        final Molecule water = MolImporter.importMol("O");
        onEdt(new Runnable() {
            public void run() {
                p.setMoleculeProvider(new MoleculeProvider() {
                    public Molecule getMolecule() {
                        return ethanol;
                    }

                    public void setMolecule(Molecule m) {
                        got[0] = m;
                    }

                    public void editingFinished() {
                        finished[0] = true;
                    }
                });
                assertEquals(3, p.getMol().getAtomCount());
                p.doHflip();
                p.doTransfer();
            }
        });
        assertEquals(3, got[0].getAtomCount());
        assertTrue(finished[0]);
        assertNull(p.getMoleculeProvider());

        // A new substituent drawn in the child dialog is added to this panel's structure.
        onEdt(new Runnable() {
            public void run() {
                p.setMol(ethanol);
                p.doAddNewSubstituent();
            }
        });
        final JDialog d = (JDialog) showing(frame.getOwnedWindows());
        final SketchPanel child = (SketchPanel) d.getContentPane().getComponent(0);
        onEdt(new Runnable() {
            public void run() {
                child.setMol(water);
                child.doHflip();
                child.doTransfer();
            }
        });
        assertEquals(4, p.getMol().getAtomCount());
        assertFalse(d.isDisplayable());
    }

    private static Window showing(Window[] windows) {
        for (Window w : windows) {
            if (w.isShowing()) {
                return w;
            }
        }
        return null;
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private void waitForAtoms(int n) throws Exception {
        for (int i = 0; i < 100 && p.getMol().getAtomCount() != n; i++) {
            Thread.sleep(50);
            onEdt(new Runnable() {
                public void run() {
                }
            });
        }
        assertNotNull(p.getMol());
        assertEquals(n, p.getMol().getAtomCount());
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
