/*
 * Drives the SketchPanel jobs that leave the panel: handing addresses to a browser, a web lookup,
 * image import, the licence dialog, and Java serialization of the panel and its sketch mode. The
 * browser is a shell script named in the beldetia.browser property. It writes the address it gets
 * to a file, and opened() waits for that file. Jobs that open a modal dialog are started with
 * invokeLater. The test thread then finds the dialog by title with window() and drives its
 * controls on the event thread. Each test gets a new frame and a panel holding the structure read
 * from SMILES CCO, and every window is disposed afterwards.
 */
package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.SketchMode;
import chemspider.ChemSpiderStandIn;
import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that reach outside the panel. */
public class OutsideServicesTest {
    static {
        // Read at the JVM's first name lookup: www.chemspider.com is this machine.
        System.setProperty("jdk.net.hosts.file", "stubs/chemspider/hosts");
    }

    /**
     * One folder serves the whole class. It is created before browser() runs, so it can also serve
     * as user.home.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This file is written by the browser script and deleted before each test, so a poll only sees
     * the current test's address.
     */
    private static File opened;
    private JFrame frame;
    private SketchPanel panel;

    /**
     * Runs once, before any panel is built, so both system properties are already set when a test
     * runs a job.
     */
    @BeforeClass
    public static void browser() throws IOException {
        System.setProperty("user.home", tmp.getRoot().getPath());
        opened = new File(tmp.getRoot(), "opened.txt");
        File script = tmp.newFile("browser.sh");
        // printf '%s' writes the first argument with no trailing newline, so the file's content
        // can be compared exactly with the expected address.
        Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > " + opened + "\n").getBytes(StandardCharsets.UTF_8));
        // If the script cannot be made executable, the class stops here instead of each test
        // polling until its timeout.
        assertTrue(script.setExecutable(true));
        System.setProperty("beldetia.browser", script.getPath());
    }

    @Before
    public void panel() throws Exception {
        // Without this, a file left by an earlier test would make opened() return that test's
        // address at once.
        opened.delete();
        frame = new JFrame();
        panel = new SketchPanel(frame, 2, frame.getRootPane(), new UserSettings());
        panel.init();
        panel.startstop(false);
        frame.add(panel);
        panel.setMol(MolImporter.importMol("CCO"));
        // The empty task returns only after the events queued by the setup above have run on the
        // event thread.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @After
    public void close() {
        // Dialogs left open by a failed test are disposed too, so window() in the next test cannot
        // find them.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test(timeout = 30000)
    public void pubChemSimilaritySearchHandsItsAddressToTheBrowser() throws Exception {
        // The expected query is built from the SMILES the exporter gives for the panel's own
        // molecule, so the assertion does not depend on how that text looks.
        String smiles = MolExporter.exportToFormat(panel.getMol(), "smiles");
        // invokeLater is used because the dialog is modal: invokeAndWait would block here until
        // the dialog closed.
        SwingUtilities.invokeLater(panel::doOpenWithPubChem);
        Window d = window("Search in PubChem");
        // The controls are changed on the event thread. The first spinner found, set to 80,
        // reappears as simp_schtp=80 in the address.
        SwingUtilities.invokeAndWait(() -> {
            button(d, "Similarity search").doClick();
            all(d, JSpinner.class).get(0).setValue(80);
            button(d, "OK").doClick();
        });
        assertEquals("http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=dt&q_data=" + smiles
                + "&simp_schtp=80", opened());
    }

    @Test(timeout = 30000)
    public void chemSpiderStandInAnswersAndTheResultPageIsOpened() throws Exception {
        // This guards the hosts-file setting from the static block. Without it, the request below
        // could go to the real host.
        assertTrue(InetAddress.getByName("www.chemspider.com").isLoopbackAddress());
        // The local HTTP server answers on port 80 from the compounds file. The finally block
        // stops it even when the lookup throws.
        HttpServer server = ChemSpiderStandIn.start(80, Paths.get("stubs/chemspider/compounds.tsv"));
        try {
            // This job is called directly on the test thread. opened() still polls afterwards,
            // because the script writes the file on its own.
            panel.doOpenWithChemSpider();
        } finally {
            server.stop(0);
        }
        assertEquals("http://www.chemspider.com/Chemical-Structure.682.html", opened());
    }

    @Test(timeout = 30000)
    public void imageWithoutStructureIsReported() throws Exception {
        // A new TYPE_INT_RGB image is all black, so it holds no drawing to read a structure from.
        File png = tmp.newFile("plain.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        SwingUtilities.invokeLater(panel::doOpenImage);
        Window c = window("Import Image");
        // invokeLater, because approving the file may open the modal Error dialog, which would
        // block the event-thread call.
        SwingUtilities.invokeLater(() -> {
            JFileChooser fc = all(c, JFileChooser.class).get(0);
            fc.setSelectedFile(png);
            fc.approveSelection();
        });
        // Only checks that some message is shown, not its wording.
        assertTrue(String.valueOf(all(window("Error"), JOptionPane.class).get(0).getMessage()).length() > 0);
        // CCO has three heavy atoms, so the failed import must leave the panel's structure
        // unchanged.
        assertEquals(3, panel.getMol().getAtomCount());
    }

    @Test(timeout = 30000)
    public void licenceCheckRefuses() throws Exception {
        // Unlike the other dialog tests, this uses invokeAndWait, so doLicenses must return before
        // the Licences window is searched for.
        SwingUtilities.invokeAndWait(panel::doLicenses);
        assertTrue(all(window("Licences"), JLabel.class).get(0).getText().startsWith("No valid licence"));
    }

    @Test
    public void panelWrittenAndReadBackHoldsItsStructureAndCanBeDrawnOn() throws Exception {
        // The round trip goes through write() and read() below.
        SketchPanel p = (SketchPanel) read(write(panel));
        assertEquals("CCO", MolExporter.exportToFormat(p.getMol(), "smiles"));
        SketchCanvas c = p.getCanvas();
        c.setSize(600, 600);
        // Exactly one drag recogniser must be listening on the canvas after reading, neither lost
        // nor registered twice.
        assertEquals(1, Arrays.stream(c.getMouseListeners()).filter(l -> l instanceof DragGestureRecognizer).count());
        p.setSketchMode(new BondSM(p.getEditor(), 1), false, false, false, false);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            // Press, drag and release all fall at the canvas centre (300, 300 on 600 by 600). In
            // bond mode this must add one bond to CCO's two, giving the three asserted below.
            c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, 300, 300, 1, false, MouseEvent.BUTTON1));
        }
        assertEquals(3, p.getMol().getBondCount());
    }

    @Test
    public void sketchModeKeepsItsEditorThroughSerializationAndRefusesVersion1() throws Exception {
        // The sketch mode is written on its own, and reading it back must still give it an editor.
        byte[] b = write(panel.getEditor().getSketchMode());
        assertNotNull(((SketchMode) read(b)).getEditor());

        // The version byte: block 0x77 0x01, byte 0, then the editor object (0x73).
        int i = 0;
        // In Java serialization, 0x77 starts a block-data run, here one byte long, and 0x73 starts
        // a new object, so the match finds the version byte written just before the editor.
        while (!(b[i] == 0x77 && b[i + 1] == 1 && b[i + 2] == 0 && b[i + 3] == 0x73)) {
            i++;
        }
        // Changing the version byte to 1 must make reading fail with an IOException whose message
        // names that version.
        b[i + 2] = 1;
        try {
            read(b);
            fail("version 1 read");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("version (1)"));
        }
    }

    /**
     * The stream is closed before toByteArray, so every written byte is flushed into the array.
     */
    private static byte[] write(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    private static Object read(byte[] b) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
            return in.readObject();
        }
    }

    /**
     * Polls every 50 ms with no limit of its own. Only the test's timeout ends a wait for a script
     * that never runs.
     */
    private static String opened() throws Exception {
        while (!opened.isFile() || opened.length() == 0) {
            Thread.sleep(50);
        }
        return new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Loops forever until a showing Dialog with exactly this title appears, and returns the first
     * one found.
     */
    private static Window window(String title) throws InterruptedException {
        for (;; Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    return w;
                }
            }
        }
    }

    /**
     * get() throws NoSuchElementException when no button in the container has that text.
     */
    private static AbstractButton button(Container c, String text) {
        return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /**
     * Searches depth first in component order, so get(0) in the tests is the first match in that
     * order, including matches inside nested containers.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> r = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                r.add(type.cast(x));
            }
            if (x instanceof Container) {
                r.addAll(all((Container) x, type));
            }
        }
        return r;
    }
}
