/*
 * Abstract base for structure panels. It holds the user settings, a shared painter configuration
 * and the host applet or parent panel. Document access, repainting, cleaning, file opening and
 * cursor changes are left to subclass hooks. init runs molInit, which applies the stored color
 * scheme, implicit-H mode, and the 2D or 3D rendering and background that cleanDim selects, and
 * then molStart. The panel tracks the windows it opens so that closeWindows and destroy can
 * dispose of them. It counts nested busy periods for the wait cursor and moves structures over the
 * clipboard as text.
 */
package beldetia.marvin.common.swing;

import beldetia.calculations.clean.Cleaner;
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
import java.awt.Point;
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

/** Base of the structure panels: parameters, display settings, loading, clipboard, windows. */
public abstract class MolPanel extends JPanel implements ActionListener, KeyListener, PropertyChangeListener {
    /**
     * The panel registers itself as a listener here in the constructor and unregisters in destroy.
     */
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
    protected static String[] RS_OPTIONS = {"off", "selected", "all"};

    /**
     * The class=java.lang.String part of the MIME type makes data in this flavor a String.
     */
    private static final DataFlavor SMILES_FLAVOR =
            new DataFlavor("chemical/x-daylight-smiles; class=java.lang.String", "SMILES");

    private MolPanel parentMolPanel;
    private final Properties properties = new Properties();
    private final List<Window> windows = new ArrayList<Window>();
    /**
     * Transient, so not written with the panel; getMolPanelLock recreates it on demand.
     */
    private transient Object molPanelLock;
    private boolean loadingEnabled = true;
    /**
     * Depth of nested beginHourglass calls that are not yet ended.
     */
    private int hourglass;
    private File file;
    private File imageFile;
    /**
     * 2 or 3; picks which of the 2D and 3D defaults molInit and the setSketch methods apply.
     */
    private int cleanDim = 2;
    private String rendering;
    private double bondSpacing = 0.18;
    private int debug;

    public MolPanel(Component c, UserSettings us) {
        userSettings = us;
        // An applet becomes the parameter source, a MolPanel becomes the parent, and any other
        // component sets neither.
        if (c instanceof JApplet) {
            applet = (JApplet) c;
        } else if (c instanceof MolPanel) {
            parentMolPanel = (MolPanel) c;
        }
        painterCommon = new MolPainterCommon();
        changeListeners = new PropertyChangeSupport(this);
        errorDisplay = new ErrorDisplay(this);
        menuBarChangeListeners = new Vector();
        // destroy removes this registration, so the settings stop holding a reference to a
        // destroyed panel.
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

    /** Listeners added here also get the changeListeners events (scale, winmode, ...). */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        super.addPropertyChangeListener(l);
        // Listeners added before the constructor sets changeListeners reach only the component's
        // own support.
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
        // Kept in JComponent's listenerList, which fireActionEvent reads.
        listenerList.add(ActionListener.class, l);
    }

    public void addMenuBarChangeListener(MenuBarChangeListener l) {
        menuBarChangeListeners.addElement(l);
    }

    public void removeMenuBarChangeListener(MenuBarChangeListener l) {
        menuBarChangeListeners.removeElement(l);
    }

    public void fireActionEvent(ActionEvent e) {
        // Listeners are called synchronously on the caller's thread.
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }

    public Object callback(String method, Object arg) {
        return null;
    }

    public void propertyChange(PropertyChangeEvent ev) {
    }

    protected void molInit() throws Throwable {
        // cleanDim is 2 unless setCleanDim(3) ran earlier, so the 2D rendering and background are
        // the usual choice.
        boolean in3d = cleanDim == 3;
        setColorScheme(userSettings.getSketchColorScheme());
        painterCommon.setImplicitH(userSettings.getSketchImplicitH());
        setRendering(in3d ? userSettings.getSketchRendering3d() : userSettings.getSketchRendering2d());
        // setMolbg is the subclass hook, so the subclass must be ready to take a background by the
        // time init runs.
        setMolbg(in3d ? userSettings.getSketchMolbg3d() : userSettings.getSketchMolbg2d());
    }

    public void init() {
        // molStart runs only if molInit succeeds. Any Throwable, errors included, is reported
        // through errorDisplay and not rethrown.
        try {
            molInit();
            molStart();
        } catch (Throwable t) {
            errorDisplay.error("Initialization failed", t);
        }
    }

    /** Plugins and services are not part of this program: no tools menu. */
    public JMenu addToolsMenu(Container parentMenu, Object o) {
        return null;
    }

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
        // For "mol|molecule", the value of mol is returned if set, else that of molecule. With an
        // applet, only its parameters are read and the panel's properties are ignored.
        for (String n : name.split("\\|")) {
            String v = applet != null ? applet.getParameter(n) : properties.getProperty(n);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public boolean isTrue(String s) {
        // "true", "on" and "yes", in any case, are true; null or any other text is false.
        return "true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    public String getFormat() {
        return null;
    }

    public void startstop(boolean stopped) {
    }

    public void closeWindows() {
        // The loop runs over a copy, so it is not disturbed if disposing a window leads to
        // unregWindow.
        for (Window w : new ArrayList<Window>(windows)) {
            w.dispose();
        }
        windows.clear();
    }

    public void destroy() {
        userSettings.removePropertyChangeListener(this);
        closeWindows();
    }

    public void exit(boolean destroy) {
        // The window is found before destroy or closeWindows runs. It is disposed only when there
        // is no applet, so an applet's host window is left open.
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

    /** Reports a failed load; a successful one is left to the subclass. */
    public boolean molLoaderFinished(MolLoader l) {
        // false means the load succeeded and the subclass handles the result; true means the error
        // was shown and the loader cleared.
        if (l.getError() == null) {
            return false;
        }
        errorDisplay.error("Cannot load the structure: " + l.getError().getMessage(), l.getError());
        l.clear();
        return true;
    }

    public void startLoader(String mol, String opts, int icell, boolean b) {
        // Each load raises the hourglass count by one, so one endHourglass per load is needed to
        // restore the cursor; the load itself runs on a new thread.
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
        // Made on first use: the JPanel constructor already calls methods locking it.
        if (molPanelLock == null) {
            molPanelLock = new Object();
        }
        return molPanelLock;
    }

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
        // The old value is read before the change, so fireDispoptsChange can compare the two.
        int old = getDispopts();
        painterCommon.setDispopts(opts);
        fireDispoptsChange(old);
    }

    public int getDispopts() {
        return painterCommon.getDispopts();
    }

    public boolean fireDispoptsChange(int oldOpts) {
        int opts = getDispopts();
        // No event fires when the options are unchanged; the return value tells the caller whether
        // they changed.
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
        // Stored and saved straight to the settings file; the resulting settings event reaches
        // propertyChange.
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

    /** The painter has one label font, for circled charges too. */
    public void setCircledChargeFont(Font f) {
    }

    /** The subclass hands these to its painter, editor and document. */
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

    /** Each setSketch... stores a default in the user settings and applies it. */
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
        // Applied at once only while the panel is in the matching dimension; otherwise the value
        // waits in the settings for the next molInit.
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

    /** A bar shared with the host; none here, the panel's bar goes on the root pane. */
    public JMenuBar getMarvinMenuBar(JRootPane rp) {
        return null;
    }

    public boolean updateMarvinMenuBar(JRootPane rp, JMenuBar mb) {
        return false;
    }

    public void setColors(JMenuBar mb, Color bg, Color fg) {
        mb.setBackground(bg);
        mb.setForeground(fg);
    }

    /** Local files can be used unless a security manager guards them. */
    public boolean isWriteEnabled() {
        // Any installed security manager switches local file access off, for both writing and
        // reading.
        return System.getSecurityManager() == null;
    }

    public boolean isReadEnabled() {
        return System.getSecurityManager() == null;
    }

    /** Copies the structure: "default" as molfile and SMILES, "smiles", "dialog" as the user picks. */
    public void setMClipboardMol(MDocument doc, MolPainter p, String fmt) {
        // Only the document's main molecule is copied.
        Molecule m = doc.getMainMolecule();
        try {
            Transferable t;
            // "smiles" puts plain SMILES text, "dialog" the text of the format picked, and
            // anything else, including "default", a molfile that also offers SMILES. Cancelling
            // the dialog copies nothing.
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
                t = structureSelection(MolExporter.exportToFormat(m, "mol"),
                        MolExporter.exportToFormat(m, "smiles"));
            }
            // With no clipboard owner, nothing is told when the content is later replaced.
            getToolkit().getSystemClipboard().setContents(t, null);
        } catch (IOException e) {
            errorDisplay.error(e);
        }
    }

    public Molecule getMClipboardMol() {
        try {
            Transferable t = getToolkit().getSystemClipboard().getContents(this);
            // Only text content is read. An empty clipboard, non-text content or blank text gives
            // null; text that fails to parse is reported and also gives null.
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
    private static Transferable structureSelection(String molfile, String smiles) {
        return new Transferable() {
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
                // Readers asking for the SMILES flavor get SMILES; plain string readers get the
                // molfile.
                return f.equals(SMILES_FLAVOR) ? smiles : molfile;
            }
        };
    }

    public void savePerformed(File f) {
        setFile(f);
    }

    public void initCursor(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getDefaultCursor());
        }
    }

    public void beginHourglass() {
        // The post-increment makes only the outermost call set the wait cursor. After begin,
        // begin, end the wait cursor stays; the second end restores it.
        if (hourglass++ == 0) {
            setMarvinCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void endHourglass() {
        // Extra end calls with the count already at 0 do nothing, so the count never goes
        // negative.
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

    public MolPanel getParentMolPanel() {
        return parentMolPanel;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File f) {
        file = f;
    }

    public Dialog getParentDialog() {
        return ancestor(Dialog.class);
    }

    public Frame getParentFrame() {
        return ancestor(Frame.class);
    }

    private <T> T ancestor(Class<T> type) {
        Component c = getParent();
        // Walks up the parents; when none matches, c is null and type.cast returns null.
        while (c != null && !type.isInstance(c)) {
            c = c.getParent();
        }
        return type.cast(c);
    }

    public void showWindow(Window w) {
        // A window shown many times is recorded once; it stays recorded after hideWindow until
        // unregWindow or closeWindows.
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

    private void showOwnWindow(Window w) {
        // Closing such a window disposes it and removes it from the tracked list, so closeWindows
        // will not touch it again.
        w.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                w.dispose();
                unregWindow(w);
            }
        });
        w.setLocationRelativeTo(this);
        showWindow(w);
    }

    public void cleanActionPerformed(int dim, int icell) {
        // cleanDim is set before clean, so the subclass and later setSketch calls see the new
        // dimension.
        setCleanDim(dim);
        clean(icell);
    }

    public String getCleanOpts(int dim) {
        return "";
    }

    public boolean getCleanHOption() {
        return false;
    }

    public void clean2dWedgeBonds(int icell, Molecule m) {
        // The molecule's wedges are recomputed in place, then its cell is repainted.
        Cleaner.cleanWedges(m);
        repaintMolComponent(icell);
    }

    public void clean3dSelConf(int icell, Molecule m) {
        showConformers(icell, m);
    }

    /** Only cells that hold a document have bonds to rebuild. */
    protected boolean regenBonds(int icell) {
        return getDocument(icell) != null;
    }

    public File getImageFile() {
        return imageFile;
    }

    public boolean showSaveImageFileChooser(int i) {
        // The dialog starts in the saved working directory; with none stored, JFileChooser uses
        // its default directory.
        JFileChooser c = new JFileChooser(userSettings.getSketchSaveWorkingDir());
        c.setDialogTitle("Save Image");
        c.setFileFilter(new FileNameExtensionFilter("Images (*.png, *.jpg)", "png", "jpg", "jpeg"));
        if (c.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File f = c.getSelectedFile();
        // A name without a dot gets ".png": "pic" becomes "pic.png". Any dot keeps the name as
        // typed, so both "pic.jpg" and "my.pic" stay unchanged.
        imageFile = f.getName().indexOf('.') < 0 ? new File(f.getPath() + ".png") : f;
        return true;
    }

    /** Calculation plugins are not part of this program. */
    public void pluginActionPerformed(String cmd, int icell) {
        errorDisplay.error("No such plugin: " + cmd, null);
    }

    public CallbackIface loadMSpaceViewer(String className) {
        // Loaded with this panel as requester; the cast fails if the class is not a CallbackIface.
        return (CallbackIface) MarvinModule.load(className, this);
    }

    public Window getMSpaceViewer(CallbackIface msw) {
        // Throws ClassCastException if the viewer is not a Window.
        return (Window) msw;
    }

    /** There is no browser to run JavaScript in: the script is reported. */
    public void js(String script) {
        System.err.println("JavaScript not run (no browser): " + script);
    }

    public void editSource(MDocument doc, int icell, MolPainter p, boolean naming) {
        Molecule m = doc.getMainMolecule();
        JTextArea area = new JTextArea(25, 60);
        try {
            // The editor starts with the main molecule as molfile text; if export fails, the error
            // is shown and no dialog opens.
            area.setText(MolExporter.exportToFormat(m, "mol"));
        } catch (IOException e) {
            errorDisplay.error(e);
            return;
        }
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // The title is the molecule's name when naming is on and a name is set, otherwise
        // "Source".
        JDialog d = new JDialog(getParentFrame(), naming && m.getName() != null ? m.getName() : "Source");
        JButton apply = new JButton("Apply");
        // Each Apply loads the edited text into the same cell on a new loader thread and raises
        // the hourglass count once.
        apply.addActionListener(e -> startLoader(area.getText(), null, icell, false));
        JButton close = new JButton("Close");
        close.addActionListener(e -> d.dispose());
        JPanel buttons = new JPanel();
        buttons.add(apply);
        buttons.add(close);
        d.add(new JScrollPane(area));
        d.add(buttons, BorderLayout.SOUTH);
        d.pack();
        showOwnWindow(d);
    }

    /** A window showing a copy of the structure; in 3D, dragging the mouse rotates it. */
    public void setMarvinViewVisible(boolean in3d, MDocument doc, Object a, Object b) {
        // The view draws and rotates the molecule returned by cloneMolecule.
        Molecule mol = doc.getMainMolecule().cloneMolecule();
        MDocument vdoc = new MDocument(mol);
        MolPainter painter = new MolPainter(painterCommon);
        JComponent view = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
                double[] bd = mol.getBounds();
                // The scale fits the bounds plus 3 units of margin, capped at 28 pixels per unit.
                // For a 400x400 view and a 5 by 2 molecule, 400/8 = 50 and 400/5 = 80, so the
                // minimum of 50 is capped to 28.
                double s = Math.min(28, Math.min(getWidth() / (bd[2] - bd[0] + 3), getHeight() / (bd[3] - bd[1] + 3)));
                painter.setScale(s);
                // The corner puts the bounds' centre mid-view; y is added because the corner is
                // the top edge. For x bounds 0..5 in 400 px at scale 28, (5 - 14.29)/2 gives
                // -4.64.
                painter.setCorner((bd[0] + bd[2] - getWidth() / s) / 2, (bd[1] + bd[3] + getHeight() / s) / 2);
                painter.paint((Graphics2D) g, vdoc);
            }
        };
        if (in3d) {
            MouseAdapter rotator = new MouseAdapter() {
                private Point last;

                @Override
                public void mousePressed(MouseEvent e) {
                    last = e.getPoint();
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    // About the screen axis normal to the drag; paintComponent centres the result.
                    double dx = e.getX() - last.x, dy = e.getY() - last.y;
                    if (dx != 0 || dy != 0) {
                        CTransform3D r = new CTransform3D();
                        // The angle is 0.01 radian per pixel dragged: a 30 px drag to the right
                        // turns the molecule 0.3 radian about the axis (0, 30, 0).
                        r.setRotation(dy, dx, 0, Math.hypot(dx, dy) * 0.01);
                        mol.transform(r);
                        view.repaint();
                    }
                    last = e.getPoint();
                }
            };
            view.addMouseListener(rotator);
            view.addMouseMotionListener(rotator);
        }
        JFrame f = new JFrame(in3d ? "3D View" : "View");
        f.add(view);
        // The 400x400 size is a starting size; paintComponent rescales to whatever size the window
        // has.
        f.setSize(400, 400);
        showOwnWindow(f);
    }
}
