package beldetia.marvin.common.swing;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The base of the structure panels: parameters and properties, display settings kept in the
 * painter common and the user settings, loading, the clipboard, and the panel's own windows.
 */
public abstract class MolPanel extends JPanel implements ActionListener, KeyListener, PropertyChangeListener {
    protected UserSettings userSettings;
    protected MolPainterCommon painterCommon;
    protected JApplet applet;
    protected PropertyChangeSupport changeListeners;
    protected ErrorDisplay errorDisplay;
    protected Vector menuBarChangeListeners;
    protected boolean autoScale;
    protected boolean colorSchemeChangedFromGUI;
    protected boolean isSavedBeforeExit;
    protected String mver = "1.0";
    protected URL defaultHelpURL;
    protected URL defaultQuickHelpURL;
    protected MPropertyContainer globalGUIProperties;
    /** Values of the "chiralitySupport" property, by index. */
    protected static String[] RS_OPTIONS = {"off", "selected", "all"};

    private static final DataFlavor SMILES_FLAVOR =
            new DataFlavor("chemical/x-daylight-smiles; class=java.lang.String", "SMILES");

    private MolPanel parentMolPanel;
    private final Properties properties = new Properties();
    private final List<Window> windows = new ArrayList<Window>();
    private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();
    private Object molPanelLock;
    private boolean loadingEnabled = true;
    private int hourglass;
    private File file;
    private File imageFile;
    private int cleanDim = 2;
    private String rendering;
    private double bondSpacing = 0.18;
    private int debug;

    public MolPanel(Component c, UserSettings us) {
        userSettings = us;
        if (c instanceof JApplet) {
            applet = (JApplet) c;
        } else if (c instanceof MolPanel) {
            parentMolPanel = (MolPanel) c;
        }
        painterCommon = new MolPainterCommon();
        changeListeners = new PropertyChangeSupport(this);
        errorDisplay = new ErrorDisplay(this);
        menuBarChangeListeners = new Vector();
        userSettings.addPropertyChangeListener(this);
    }

    // Hooks of the concrete panel.
    public abstract void molStart();

    public abstract MDocument getDocument(int icell);

    public abstract void repaintMolComponent(int icell);

    public abstract void setMolbg(Color c);

    public abstract String getDefaultCarbonVisibilityPropertyName();

    public abstract String getDefaultLigandOrderVisibilityPropertyName();

    protected abstract void clean(int icell);

    protected abstract void showConformers(int icell, Molecule m);

    protected abstract void fileOpen(File f, String format);

    protected abstract void setMarvinCursor(Cursor cursor);

    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }

    /** Listeners added here also get the panel's own property changes (scale, winmode, ...). */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        super.addPropertyChangeListener(l);
        if (changeListeners != null) {
            changeListeners.addPropertyChangeListener(l);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        super.removePropertyChangeListener(l);
        if (changeListeners != null) {
            changeListeners.removePropertyChangeListener(l);
        }
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    public void fireActionEvent(ActionEvent e) {
        for (ActionListener l : new ArrayList<ActionListener>(actionListeners)) {
            l.actionPerformed(e);
        }
    }

    public Object callback(String method, Object arg) {
        return null;
    }

    public void propertyChange(PropertyChangeEvent ev) {
    }

    /** Applies the display settings stored in the user settings. */
    protected void molInit() throws Throwable {
        boolean in3d = cleanDim == 3;
        setColorScheme(userSettings.getSketchColorScheme());
        painterCommon.setImplicitH(userSettings.getSketchImplicitH());
        setRendering(in3d ? userSettings.getSketchRendering3d() : userSettings.getSketchRendering2d());
        setMolbg(in3d ? userSettings.getSketchMolbg3d() : userSettings.getSketchMolbg2d());
    }

    /** Initializes and starts the panel: molInit, then molStart. */
    public void init() {
        try {
            molInit();
            molStart();
        } catch (Throwable t) {
            errorDisplay.error("Initialization failed", t);
        }
    }

    /** Plugins are not part of this program: there is no tools menu. */
    public JMenu addToolsMenu(Container parentMenu, Object o) {
        return null;
    }

    /** Services are not part of this program: the menu stays as it is. */
    public void addServicesMenu(JMenu m) {
    }

    public void updateServices() {
    }

    public void setProperties(Properties p) {
        properties.putAll(p);
    }

    public Properties getProperties() {
        return properties;
    }

    public void changeProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    /** The applet's parameter, else the panel's property; "a|b" gives the first one set. */
    public String getParameter(String name) {
        for (String n : name.split("\\|")) {
            String v = applet != null ? applet.getParameter(n) : properties.getProperty(n);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public boolean isTrue(String s) {
        return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("on")
                || s.equalsIgnoreCase("yes") || s.equals("1"));
    }

    public String getFormat() {
        return null;
    }

    public void startstop(boolean stopped) {
    }

    public void closeWindows() {
        for (Window w : new ArrayList<Window>(windows)) {
            w.dispose();
        }
        windows.clear();
    }

    public void destroy() {
        userSettings.removePropertyChangeListener(this);
        closeWindows();
    }

    /** Closes the panel's windows and, outside an applet, the window holding the panel. */
    public void exit(boolean destroy) {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (destroy) {
            destroy();
        } else {
            closeWindows();
        }
        if (applet == null && w != null) {
            w.dispose();
        }
    }

    /** Reports a failed load; a loader that succeeded is left to the subclass. */
    public boolean molLoaderFinished(MolLoader l) {
        if (l.getError() == null) {
            return false;
        }
        errorDisplay.error("Cannot load the structure: " + l.getError().getMessage(), l.getError());
        l.clear();
        return true;
    }

    /** Loads a structure (its text, a file name or a URL) on its own thread. */
    public void startLoader(String mol, String opts, int icell, boolean b) {
        beginHourglass();
        new Thread(new MolLoader(this, mol, opts, icell), "MolLoader").start();
    }

    public void openMolfile(File f, String opts) {
        fileOpen(f, opts);
    }

    public void setLoadingEnabled(boolean b) {
        loadingEnabled = b;
    }

    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    public Object getMolPanelLock() {
        // Made on first use: the JPanel constructor already calls methods that lock it.
        if (molPanelLock == null) {
            molPanelLock = new Object();
        }
        return molPanelLock;
    }

    // Display settings

    public MolPainterCommon getPainterCommon() {
        return painterCommon;
    }

    public void setCleanDim(int dim) {
        cleanDim = dim;
    }

    public int getCleanDim() {
        return cleanDim;
    }

    public void setDispopts(int opts, boolean save, boolean setmenus) {
        int old = getDispopts();
        painterCommon.setDispopts(opts);
        fireDispoptsChange(old);
    }

    public int getDispopts() {
        return painterCommon.getDispopts();
    }

    /** Fires "dispopts" if the display options differ from oldOpts; true if they do. */
    public boolean fireDispoptsChange(int oldOpts) {
        int opts = getDispopts();
        changeListeners.firePropertyChange("dispopts", oldOpts, opts);
        return opts != oldOpts;
    }

    public void setColorScheme(String v) {
        painterCommon.setColorScheme(v);
    }

    public String getColorScheme() {
        return painterCommon.getColorScheme();
    }

    public String getImplicitH() {
        return painterCommon.getImplicitH();
    }

    public void setRendering(String s) {
        rendering = s;
    }

    public String getRendering() {
        return rendering;
    }

    public void setAutoScale(boolean b) {
        autoScale = b;
    }

    public boolean getAutoScale() {
        return autoScale;
    }

    public void setAtomsize(double l) {
        userSettings.setProperty("atomSize", String.valueOf(l), true);
    }

    public void setBondSpacing(double w) {
        bondSpacing = w;
    }

    public double getBondSpacing() {
        return bondSpacing;
    }

    public void setAtomFont(Font f) {
        painterCommon.setBaseFont(f);
    }

    /** The painter has one font for all labels; circled charges use it too. */
    public void setCircledChargeFont(Font f) {
    }

    /** The subclass hands the flag to its painter and editor. */
    public void setValenceErrorVisible(boolean v) {
    }

    public void setBondDraggedAlong(boolean v) {
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public int getDebug() {
        return debug;
    }

    /** Set colours are kept in the document by the subclass. */
    public void setAtomSetColor(int i, Color c) {
    }

    public void setBondSetColor(int i, Color c) {
    }

    public String getDefaultCarbonVisibility() {
        return userSettings.getProperty(getDefaultCarbonVisibilityPropertyName());
    }

    public String getDefaultLigandOrderVisibility() {
        return userSettings.getProperty(getDefaultLigandOrderVisibilityPropertyName());
    }

    /** The setSketch... methods store a default in the user settings and apply it. */
    public void setSketchColorScheme(String s) {
        userSettings.setSketchColorScheme(s);
        setColorScheme(s);
    }

    public void setSketchImplicitH(String s) {
        userSettings.setSketchImplicitH(s);
        painterCommon.setImplicitH(s);
    }

    public void setSketchAnyBond(String s) {
        userSettings.setProperty("sketchAnyBond", s, true);
    }

    public void setSketchMolbg2d(Color c) {
        userSettings.setSketchMolbg2d(c);
        if (cleanDim != 3) {
            setMolbg(c);
        }
    }

    public void setSketchMolbg3d(Color c) {
        userSettings.setSketchMolbg3d(c);
        if (cleanDim == 3) {
            setMolbg(c);
        }
    }

    public void setSketchRendering2d(String s) {
        userSettings.setSketchRendering2d(s);
        if (cleanDim != 3) {
            setRendering(s);
        }
    }

    public void setSketchRendering3d(String s) {
        userSettings.setSketchRendering3d(s);
        if (cleanDim == 3) {
            setRendering(s);
        }
    }

    /** Structures are shown as they are given. */
    public void applySettings(Molecule m) {
    }

    /** Charges are drawn as stored. */
    public void fixAtomChargeForDisplay(Molecule m) {
    }

    public void setGlobalGUIProperties(MPropertyContainer gp) {
        globalGUIProperties = gp;
    }

    public MPropertyContainer getGlobalGUIProperties() {
        return globalGUIProperties;
    }

    public boolean getSaveGlobalGUIProperties() {
        return false;
    }

    // Menus

    /** A menu bar shared with the host; the panel's bar is set on the root pane directly. */
    public JMenuBar getMarvinMenuBar(JRootPane rp) {
        return null;
    }

    public boolean updateMarvinMenuBar(JRootPane rp, JMenuBar mb) {
        return false;
    }

    public void setColors(JMenuBar mb, Color bg, Color fg) {
        mb.setBackground(bg);
        mb.setForeground(fg);
        for (Component c : mb.getComponents()) {
            c.setBackground(bg);
            c.setForeground(fg);
        }
    }

    public boolean isWriteEnabled() {
        return isAccessible(true);
    }

    public boolean isReadEnabled() {
        return isAccessible(false);
    }

    /** Whether the security manager, if any, lets the panel use files in the home directory. */
    private static boolean isAccessible(boolean write) {
        SecurityManager sm = System.getSecurityManager();
        String home = System.getProperty("user.home");
        try {
            if (sm != null && write) {
                sm.checkWrite(home);
            } else if (sm != null) {
                sm.checkRead(home);
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    // Clipboard

    /**
     * Copies the document's structure: "default" as molfile and SMILES, "smiles" as SMILES,
     * "dialog" in the format the user picks.
     */
    public void setMClipboardMol(MDocument doc, MolPainter p, String fmt) {
        Molecule m = doc.getMainMolecule();
        try {
            Transferable t;
            if ("smiles".equals(fmt)) {
                t = new StringSelection(MolExporter.exportToFormat(m, "smiles"));
            } else if ("dialog".equals(fmt)) {
                String[] formats = {"mol", "sdf", "smiles"};
                Object f = JOptionPane.showInputDialog(this, "Format:", "Copy As",
                        JOptionPane.QUESTION_MESSAGE, null, formats, formats[0]);
                if (f == null) {
                    return;
                }
                t = new StringSelection(MolExporter.exportToFormat(m, (String) f));
            } else {
                t = new StructureSelection(MolExporter.exportToFormat(m, "mol"),
                        MolExporter.exportToFormat(m, "smiles"));
            }
            getToolkit().getSystemClipboard().setContents(t, null);
        } catch (IOException e) {
            errorDisplay.error(e);
        }
    }

    /** The structure of the clipboard's text (molfile or SMILES), or null. */
    public Molecule getMClipboardMol() {
        try {
            Transferable t = getToolkit().getSystemClipboard().getContents(this);
            if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return null;
            }
            String s = (String) t.getTransferData(DataFlavor.stringFlavor);
            return s.trim().isEmpty() ? null : MolImporter.importMol(s);
        } catch (Exception e) {
            errorDisplay.error("No structure on the clipboard", e);
            return null;
        }
    }

    /** Molfile text for plain text readers, SMILES for those asking for it. */
    private static class StructureSelection implements Transferable {
        private final String molfile;
        private final String smiles;

        StructureSelection(String molfile, String smiles) {
            this.molfile = molfile;
            this.smiles = smiles;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.stringFlavor, SMILES_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor f) {
            return f.equals(DataFlavor.stringFlavor) || f.equals(SMILES_FLAVOR);
        }

        public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(f)) {
                throw new UnsupportedFlavorException(f);
            }
            return f.equals(SMILES_FLAVOR) ? smiles : molfile;
        }
    }

    public void savePerformed(File f) {
        setFile(f);
    }

    // Cursor

    public void initCursor(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getDefaultCursor());
        }
    }

    public void beginHourglass() {
        if (hourglass++ == 0) {
            setMarvinCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void endHourglass() {
        if (hourglass > 0 && --hourglass == 0) {
            setMarvinCursor(Cursor.getDefaultCursor());
        }
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /** The panel that made this one (e.g. for a new substituent), or null. */
    public MolPanel getParentMolPanel() {
        return parentMolPanel;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File f) {
        file = f;
    }

    // Windows

    public Dialog getParentDialog() {
        Component c = getParent();
        while (c != null && !(c instanceof Dialog)) {
            c = c.getParent();
        }
        return (Dialog) c;
    }

    public Frame getParentFrame() {
        Component c = getParent();
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        return (Frame) c;
    }

    /** Shows a window of the panel; closeWindows disposes it. */
    public void showWindow(Window w) {
        if (!windows.contains(w)) {
            windows.add(w);
        }
        w.setVisible(true);
    }

    public void hideWindow(Window w) {
        w.setVisible(false);
    }

    public void unregWindow(Window w) {
        windows.remove(w);
    }

    private void showOwnWindow(final Window w) {
        w.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                unregWindow(w);
            }
        });
        w.setLocationRelativeTo(this);
        showWindow(w);
    }

    // Structure jobs

    public void cleanActionPerformed(int dim, int icell) {
        if (dim != getCleanDim()) {
            setCleanDim(dim);
        }
        clean(icell);
    }

    /** Options handed to the cleaner; none beyond its defaults. */
    public String getCleanOpts(int dim) {
        return "";
    }

    /** Whether explicit hydrogens take part in the 2D clean. */
    public boolean getCleanHOption() {
        return false;
    }

    public void clean2dWedgeBonds(int icell, Molecule m) {
        repaintMolComponent(icell);
    }

    public void clean3dSelConf(int icell, Molecule m) {
        showConformers(icell, m);
    }

    /** Only cells that hold a document have bonds to rebuild. */
    protected boolean regenBonds(int icell) {
        return getDocument(icell) != null;
    }

    /** The image file chosen by showSaveImageFileChooser. */
    public File getImageFile() {
        return imageFile;
    }

    /** Asks for a PNG or JPEG file to save the image in; false when cancelled. */
    public boolean showSaveImageFileChooser(int i) {
        JFileChooser c = new JFileChooser(userSettings.getSketchSaveWorkingDir());
        c.setDialogTitle("Save Image");
        c.setFileFilter(new FileNameExtensionFilter("Images (*.png, *.jpg)", "png", "jpg", "jpeg"));
        if (c.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File f = c.getSelectedFile();
        imageFile = f.getName().indexOf('.') < 0 ? new File(f.getPath() + ".png") : f;
        return true;
    }

    /** Plugins are modules loaded by name ("plugin_" + class name); each is shown the cell's document. */
    public void pluginActionPerformed(String cmd, int icell) {
        String name = cmd.substring("plugin_".length());
        Object o = MarvinModule.load(name, this);
        if (o instanceof CallbackIface) {
            ((CallbackIface) o).callback("show", getDocument(icell));
        } else {
            errorDisplay.error("No plugin " + name, null);
        }
    }

    public CallbackIface loadMSpaceViewer(String className) {
        return (CallbackIface) MarvinModule.load(className, this);
    }

    public Window getMSpaceViewer(CallbackIface msw) {
        return (Window) msw;
    }

    /** There is no browser to run JavaScript in: the script is reported. */
    public void js(String script) {
        System.err.println("JavaScript not run (no browser): " + script);
    }

    /** A window with the document's molfile; Apply loads the edited text into the panel. */
    public void editSource(MDocument doc, final int icell, MolPainter p, boolean naming) {
        Molecule m = doc.getMainMolecule();
        String text;
        try {
            text = MolExporter.exportToFormat(m, "mol");
        } catch (IOException e) {
            errorDisplay.error(e);
            return;
        }
        String name = naming && m.getName() != null && !m.getName().isEmpty() ? m.getName() : "Source";
        final JDialog d = new JDialog(getParentFrame(), name);
        final JTextArea area = new JTextArea(text, 25, 60);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startLoader(area.getText(), "mol", icell, false);
            }
        });
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(apply);
        buttons.add(close);
        d.add(new JScrollPane(area), BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        d.pack();
        showOwnWindow(d);
    }

    /**
     * A window showing a copy of the structure. In 3D, dragging the mouse rotates it about the
     * vertical and horizontal axes of the screen.
     */
    public void setMarvinViewVisible(final boolean in3d, MDocument doc, Object a, Object b) {
        final Molecule mol = doc.getMainMolecule().cloneMolecule();
        final MDocument vdoc = new MDocument(mol);
        final MolPainter painter = new MolPainter(painterCommon);
        final JComponent view = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
                double[] bd = mol.getBounds();
                double scale = Math.min(28, Math.min(getWidth() / (bd[2] - bd[0] + 3),
                        getHeight() / (bd[3] - bd[1] + 3)));
                painter.setScale(scale);
                painter.setCorner((bd[0] + bd[2]) / 2 - getWidth() / 2.0 / scale,
                        (bd[1] + bd[3]) / 2 + getHeight() / 2.0 / scale);
                painter.paint((Graphics2D) g, vdoc);
            }
        };
        if (in3d) {
            MouseAdapter rotator = new MouseAdapter() {
                private int x, y;

                @Override
                public void mousePressed(MouseEvent e) {
                    x = e.getX();
                    y = e.getY();
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    DPoint3 c = mol.calcCenter();
                    rotate(c, 0, 1, (e.getX() - x) * 0.01);
                    rotate(c, 1, 0, (e.getY() - y) * 0.01);
                    x = e.getX();
                    y = e.getY();
                    view.repaint();
                }

                private void rotate(DPoint3 c, double ax, double ay, double angle) {
                    CTransform3D t = new CTransform3D();
                    t.setTranslation(c.x, c.y, c.z);
                    CTransform3D r = new CTransform3D();
                    r.setRotation(ax, ay, 0, angle);
                    t.mul(r);
                    CTransform3D back = new CTransform3D();
                    back.setTranslation(-c.x, -c.y, -c.z);
                    t.mul(back);
                    mol.transform(t);
                }
            };
            view.addMouseListener(rotator);
            view.addMouseMotionListener(rotator);
        }
        JFrame f = new JFrame(in3d ? "3D View" : "View");
        f.add(view);
        f.setSize(400, 400);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        showOwnWindow(f);
    }
}
