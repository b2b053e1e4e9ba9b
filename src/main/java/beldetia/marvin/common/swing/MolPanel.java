package beldetia.marvin.common.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public abstract class MolPanel extends JPanel implements ActionListener, KeyListener, PropertyChangeListener {
    public MolPanel(Component c, UserSettings us) {}
    protected UserSettings userSettings;
    protected MolPainterCommon painterCommon;
    protected JApplet applet;
    protected PropertyChangeSupport changeListeners;
    protected ErrorDisplay errorDisplay;
    protected Vector menuBarChangeListeners;
    protected boolean autoScale;
    protected boolean colorSchemeChangedFromGUI;
    protected boolean isSavedBeforeExit;
    protected String mver;
    protected URL defaultHelpURL;
    protected URL defaultQuickHelpURL;
    protected MPropertyContainer globalGUIProperties;
    protected static String[] RS_OPTIONS;
    public static ResourceBundle getResourceBundle(String name) { return null; }
    public Object callback(String method, Object arg) { return null; }
    public void propertyChange(PropertyChangeEvent ev) {}
    public void actionPerformed(ActionEvent ev) {}
    protected void molInit() throws Throwable {}
    public JMenu addToolsMenu(Container parentMenu, Object o) { return null; }
    public void addServicesMenu(JMenu m) {}
    public void updateServices() {}
    public void setProperties(Properties p) {}
    public Properties getProperties() { return null; }
    public String getFormat() { return null; }
    public void startstop(boolean stopped) {}
    public void closeWindows() {}
    public void destroy() {}
    public void exit(boolean destroy) {}
    public boolean molLoaderFinished(MolLoader l) { return false; }
    public void setCleanDim(int dim) {}
    public int getCleanDim() { return 0; }
    public void setDispopts(int opts, boolean save, boolean setmenus) {}
    public int getDispopts() { return 0; }
    public void setColorScheme(String v) {}
    public String getColorScheme() { return null; }
    public void setAutoScale(boolean b) {}
    public boolean getAutoScale() { return false; }
    public void setAtomsize(double l) {}
    public void setBondSpacing(double w) {}
    public double getBondSpacing() { return 0; }
    public void setAtomFont(Font f) {}
    public void setCircledChargeFont(Font f) {}
    public void setValenceErrorVisible(boolean v) {}
    public void setBondDraggedAlong(boolean v) {}
    public void setDebug(int debug) {}
    public int getDebug() { return 0; }
    public void setAtomSetColor(int i, Color c) {}
    public void setBondSetColor(int i, Color c) {}
    protected boolean regenBonds(int icell) { return false; }
    public void initCursor(Component c) {}
    public void setGlobalGUIProperties(MPropertyContainer gp) {}
    public MPropertyContainer getGlobalGUIProperties() { return null; }
    public boolean getSaveGlobalGUIProperties() { return false; }
    public void setMClipboardMol(MDocument doc, MolPainter p, String fmt) {}
    public Molecule getMClipboardMol() { return null; }
    public void savePerformed(File f) {}
    public void beginHourglass() {}
    public void endHourglass() {}
    public ErrorDisplay getErrorDisplay() { return null; }
    public UserSettings getUserSettings() { return null; }
    public void init() {}
    public String getParameter(String name) { return null; }
    public boolean isTrue(String s) { return false; }
    public String getDefaultCarbonVisibility() { return null; }
    public String getDefaultLigandOrderVisibility() { return null; }
    public void setLoadingEnabled(boolean b) {}
    public boolean isLoadingEnabled() { return false; }
    public Object getMolPanelLock() { return null; }
    public void startLoader(String mol, String opts, int icell, boolean b) {}
    public MolPanel getParentMolPanel() { return null; }
    public File getFile() { return null; }
    public void setFile(File f) {}
    public String getImplicitH() { return null; }
    public void unregWindow(Window w) {}
    public Dialog getParentDialog() { return null; }
    public Frame getParentFrame() { return null; }
    public void fireActionEvent(ActionEvent e) {}
    public void cleanActionPerformed(int dim, int icell) {}
    public void clean2dWedgeBonds(int icell, Molecule m) {}
    public void clean3dSelConf(int icell, Molecule m) {}
    public boolean showSaveImageFileChooser(int i) { return false; }
    public void pluginActionPerformed(String cmd, int icell) {}
    public CallbackIface loadMSpaceViewer(String className) { return null; }
    public Window getMSpaceViewer(CallbackIface msw) { return null; }
    public void applySettings(Molecule m) {}
    public void hideWindow(Window w) {}
    public void showWindow(Window w) {}
    public void fixAtomChargeForDisplay(Molecule m) {}
    public void openMolfile(File f, String opts) {}
    public String getRendering() { return null; }
    public void setRendering(String s) {}
    public void changeProperty(String name, String value) {}
    public void setSketchColorScheme(String s) {}
    public void setSketchImplicitH(String s) {}
    public void setSketchAnyBond(String s) {}
    public void setSketchMolbg2d(Color c) {}
    public void setSketchMolbg3d(Color c) {}
    public void setSketchRendering2d(String s) {}
    public void setSketchRendering3d(String s) {}
    public boolean fireDispoptsChange(int oldOpts) { return false; }
    public boolean getCleanHOption() { return false; }
    public String getCleanOpts(int dim) { return null; }
    public JMenuBar getMarvinMenuBar(JRootPane rp) { return null; }
    public boolean updateMarvinMenuBar(JRootPane rp, JMenuBar mb) { return false; }
    public void setColors(JMenuBar mb, Color bg, Color fg) {}
    public boolean isWriteEnabled() { return false; }
    public boolean isReadEnabled() { return false; }
    public void js(String script) {}
    public void editSource(MDocument doc, int icell, MolPainter p, boolean naming) {}
    public void setMarvinViewVisible(boolean in3d, MDocument doc, Object a, Object b) {}
}
