/*
 * Checks how the panel shows and configures itself: magnification, multi-page navigation, tool
 * bars and menu bars built from the GUI configuration, the bond pop-up, the periodic system
 * switch, repainting after a settings change, the default tool, a personal customization
 * directory, and refusal of an unknown action. Each test builds visible panels from property name
 * and value pairs. It changes them on or through the event thread, uses flush() to wait for queued
 * events, and looks up menu items by their labels. Every frame a test creates or finds is
 * collected and disposed afterwards.
 */
package beldetia.marvin.sketch.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.marvin.applet.JMSketchExample;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.LassoSelectSM;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.util.Environment;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import javax.swing.JApplet;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Zoom, pages, tool bars, menus, personalization. */
public class ViewTest {
    /**
     * A Rule rather than a ClassRule, so each test gets a fresh folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Also collects the frames found by frame(), so windows opened by the applet test are disposed
     * too.
     */
    private final List<JFrame> frames = new ArrayList<JFrame>();

    @After
    public void dispose() {
        for (JFrame f : frames) {
            f.dispose();
        }
    }

    /**
     * The arguments are read in name and value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException, and no count gives default properties. The properties are
     * set before init() so that it sees them.
     */
    private SketchPanel panel(String... params) throws Exception {
        final Properties props = new Properties();
        for (int i = 0; i < params.length; i += 2) {
            props.setProperty(params[i], params[i + 1]);
        }
        final SketchPanel[] p = new SketchPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame f = new JFrame();
            frames.add(f);
            p[0] = new SketchPanel(f, 2, f.getRootPane(), new UserSettings());
            p[0].setProperties(props);
            p[0].init();
            p[0].startstop(false);
            f.add(p[0]);
            f.setSize(700, 500);
            // The frame is shown at 700 by 500 so the canvas has a real size for fitting and
            // scaling.
            f.setVisible(true);
        });
        return p[0];
    }

    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static Molecule bond(double len) {
        Molecule m = new Molecule();
        MolAtom a = new MolAtom(6, 0, 0, 0);
        MolAtom b = new MolAtom(6, len, 0, 0);
        m.add(a);
        m.add(b);
        m.add(new MolBond(a, b));
        return m;
    }

    /**
     * calcGP turns each point into screen coordinates, so the 2D distance is the bond's length as
     * drawn.
     */
    private static double screenLength(SketchPanel p) {
        Molecule m = p.getEditor().getMol();
        DPoint3 a = m.getAtom(0).getLocation(), b = m.getAtom(1).getLocation();
        p.getEditor().getPainter().calcGP(a);
        p.getEditor().getPainter().calcGP(b);
        return a.distance2D(b);
    }

    /**
     * Searches depth first through the sub-elements. A JMenu is searched but never returned, and
     * null comes back when no item has the label.
     */
    private static JMenuItem item(MenuElement e, String label) {
        if (e instanceof JMenuItem && !(e instanceof JMenu) && label.equals(((JMenuItem) e).getText())) {
            return (JMenuItem) e;
        }
        for (MenuElement c : e.getSubElements()) {
            if (item(c, label) != null) {
                return item(c, label);
            }
        }
        return null;
    }

    @Test
    public void magnificationScalesTheDrawing() throws Exception {
        SketchPanel p = panel();
        p.setMol(bond(1.54));
        flush();
        p.setMagnification(1);
        double before = screenLength(p);
        p.setMagnification(2);
        flush();
        // At magnification 2 the scale is 56, so the 1.54 bond is drawn 56 × 1.54 = 86.24 long.
        // Being twice the earlier length means magnification 1 gave 28 × 1.54 = 43.12.
        assertEquals(56, p.getScale(), 0);
        assertEquals(56 * 1.54, screenLength(p), 1e-6);
        assertEquals(2 * before, screenLength(p), 1e-6);
    }

    @Test
    public void pagesStopAtTheLastAndFollowTheStatusBarField() throws Exception {
        SketchPanel p = panel();
        SwingUtilities.invokeAndWait(() -> {
            PageSettings ps = p.getEditor().getDocument().getPageSettings();
            // A new document has a single page, so the next-page action starts out disabled.
            assertFalse(p.getGUIModule().getActions().getAction("doNextPage").isEnabled());
            ps.setMultiPageEnabled(true);
            ps.setRowCount(2);
            // Two rows by two columns gives four pages, with indices 0 to 3.
            ps.setColumnCount(2);
            p.updatePagesMenu();
            assertTrue(p.getGUIModule().getActions().getAction("doNextPage").isEnabled());
            p.doFitPage();
            // Fitting the page makes one page cell fill the canvas height, give or take 2 pixels.
            assertEquals(p.getCanvas().getHeight(), p.getEditor().getMultipageCellBounds().height, 2);
            p.setStatusBarVisible(true);
            p.doLastPage();
            p.doNextPage();
            // The last page is index 3, and doNextPage must leave it there.
            assertEquals(3, ps.getSelectedPage());
            // The status bar is expected to be the panel's last component.
            JTextField field = ((SketchStatusBar) p.getComponent(p.getComponentCount() - 1)).getSelectedPageField();
            // The field shows pages counted from 1, so index 3 reads "4". Typing "2" below selects
            // index 1.
            assertEquals("4", field.getText());
            field.setText("2");
            field.postActionEvent();
            assertEquals(1, ps.getSelectedPage());
        });
    }

    @Test
    public void toolBarsAndMenuBarComeFromTheConfiguration() throws Exception {
        SketchPanel p = panel();
        final List<Object> events = new ArrayList<Object>();
        // Each event is recorded as "name=value", the form the contains check looks for.
        p.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        assertTrue(p.isToolbarVisible("general"));
        p.setToolbarVisible(false);
        assertTrue(events.contains("toolbarVisible=false"));
        assertFalse(p.isToolbarVisible("general"));

        assertSame(p.getCurrentMenuBar(), frames.get(0).getJMenuBar());
        p.setMol(bond(3.0));
        flush();
        item(p.getCurrentMenuBar(), "Clean 2D").doClick();
        // Polls up to 300 times at 100 ms, about 30 seconds, until Clean 2D has brought the 3.0
        // bond to within 0.01 of 1.54.
        for (int i = 0; i < 300 && Math.abs(p.getMol().getBond(0).getLength() - 1.54) > 0.01; i++) {
            Thread.sleep(100);
            flush();
        }
        assertEquals(1.54, p.getMol().getBond(0).getLength(), 0.01);
        List<JMenuBar> bars = new ArrayList<JMenuBar>();
        // Registered only after the clean, so hiding the tools menu must give exactly one
        // notification, carrying the current menu bar.
        p.addMenuBarChangeListener(bars::add);
        ((SketchGUIModule) p.getGUIModule()).setMenuVisible("tools", false);
        flush();
        assertEquals(Arrays.asList(p.getCurrentMenuBar()), bars);

        // In view-only mode the menu bar must drop editing items such as Clean 2D but keep Fit.
        SketchPanel view = panel("viewonly", "true");
        assertNull(item(view.getCurrentMenuBar(), "Clean 2D"));
        assertNotNull(item(view.getCurrentMenuBar(), "Fit"));
    }

    @Test
    public void appletDetachedAgainHasItsMenuBar() throws Exception {
        String prog = panel().getProgName(); // the detached window's title
        // Starts the applet example with detach=hide and background loading off, then opens,
        // detaches and reattaches the editor window through menu items.
        JMSketchExample.main(new String[] {"detach=hide", "bgloadEnabled=false"});
        flush();
        // The applet is expected to be the first component of the JMSketch frame's content pane.
        JApplet applet = (JApplet) frame("JMSketch").getContentPane().getComponent(0);
        // Edit Structure opens the editor window titled with the panel's program name. Detach is
        // then clicked in that window and again in the applet.
        SwingUtilities.invokeAndWait(() -> item(applet.getJMenuBar(), "Edit Structure").doClick());
        SwingUtilities.invokeAndWait(() -> item(frame(prog).getJMenuBar(), "Detach").doClick());
        SwingUtilities.invokeAndWait(() -> item(applet.getJMenuBar(), "Detach").doClick());
        Environment.APPLET = false; // set for this JVM by the applet
        assertTrue(frame(prog).getJMenuBar().isShowing());
    }

    /**
     * Returns null when no showing JFrame has the title, and registers any frame it finds for
     * disposal.
     */
    private JFrame frame(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JFrame && title.equals(((JFrame) w).getTitle())) {
                frames.add((JFrame) w);
                return (JFrame) w;
            }
        }
        return null;
    }

    @Test
    public void bondPopupActsOnTheBond() throws Exception {
        SketchPanel p = panel();
        p.setMol(bond(1.54));
        flush();
        SwingUtilities.invokeAndWait(() -> {
            DPoint3 m = p.getMol().getBond(0).getAtom2().getLocation();
            // Halving x moves the point from the second atom at (1.54, 0) to the bond's midpoint
            // (0.77, 0), which is then turned into screen coordinates for the pointer.
            m.x /= 2;
            p.getEditor().getPainter().calcGP(m);
            p.getEditor().setPointerPos(m.x, m.y);
            // The pop-up is built for what lies under the pointer. "Double" must make bond type 2,
            // and "Delete" must remove the bond.
            item(p.showPopup(null), "Double").doClick();
            assertEquals(2, p.getMol().getBond(0).getType());
            item(p.showPopup(null), "Delete").doClick();
            assertEquals(0, p.getMol().getBondCount());
        });
    }

    @Test
    public void moreEnabledFalseSwitchesThePeriodicSystemOff() throws Exception {
        SketchPanel p = panel("moreEnabled", "false");
        Action more = p.getGUIModule().getActions().getAction("setPeriodicSystemVisible:true");
        // With moreEnabled false, the action is disabled, and a direct request to show the
        // periodic system is ignored.
        assertFalse(more.isEnabled());
        p.setPeriodicSystemVisible(true);
        assertFalse(p.isPeriodicSystemVisible());
        // Turning the user setting on at run time must enable the action again without a new
        // panel.
        p.getUserSettings().setProperty("moreEnabled", "true", false);
        assertTrue(more.isEnabled());
    }

    @Test
    public void displaySettingsChangedAtRunTimeRepaint() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("view").toString()); // the setting is saved there
        SketchPanel p = panel();
        SwingUtilities.invokeAndWait(() -> {
            RepaintManager rm = RepaintManager.currentManager(p.getCanvas());
            // The canvas is marked clean first, so any dirty region afterwards can only come from
            // the colour-scheme change.
            rm.markCompletelyClean(p.getCanvas());
            p.getUserSettings().setProperty("sketchColorScheme", "mono", false);
            assertFalse(rm.getDirtyRegion(p.getCanvas()).isEmpty());
        });
    }

    @Test
    public void defaultToolRunsTheModeAction() throws Exception {
        // The defaultTool value lassoSelect must put the editor in LassoSelectSM as soon as the
        // panel starts.
        SketchPanel p = panel("defaultTool", "lassoSelect");
        assertTrue(p.getEditor().getSketchMode() instanceof LassoSelectSM);
    }

    @Test
    public void personalConfigurationIsReadBack() throws Exception {
        String dir = tmp.newFolder().getPath();
        SketchPanel p = panel("customizationDirectory", dir);
        ((SketchGUIModule) p.getGUIModule()).setMenuVisible("tools", false);
        p.setToolbarVisible(false);
        // The first panel's changes must be stored in dir by the time startstop(true) returns,
        // because the second panel reads them from there.
        p.startstop(true);
        SketchPanel q = panel("customizationDirectory", dir);
        SketchGUIModule m = (SketchGUIModule) q.getGUIModule();
        assertFalse(q.isToolbarVisible("general"));
        assertFalse(m.getMenu("tools").isVisible());
        // The file menu was not touched, so it must still be visible. Only the menu that was
        // hidden is read back as hidden.
        assertTrue(m.getMenu("file").isVisible());
    }

    @Test
    public void unknownActionInAConfigurationIsRefused() throws Exception {
        SketchPanel p = panel();
        File bad = tmp.newFile("bad.xml");
        // The single tool bar item names the action noSuchJob. Building the module must throw
        // ConfigurationException whose cause names that action.
        Files.write(bad.toPath(), "<gui><toolbar id='t'><i a='noSuchJob'>x</i></toolbar></gui>".getBytes("UTF-8"));
        try {
            new SketchGUIModule(p, bad.getPath());
            fail();
        } catch (ConfigurationException e) {
            assertTrue(e.getCause().getMessage().contains("noSuchJob"));
        }
    }
}
