package beldetia.marvin.sketch.swing;

import cb.aloe.swing.tools.DockPane;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.license.LicenseManagerGUI;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.marvin.uif.aloe.AloeDockHandler;
import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import beldetia.marvin.uif.dialog.view.StartupConfigurationView;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.CleanUtil;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.graphics.MPolyline;
import beldetia.util.RgUtil;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class SketchPanel extends MolPanel implements MouseListener, AdjustmentListener,
        PreferencesDialogProvider.ServiceContainer, PreferencesDialogProvider.CheckerContainer, ComponentListener,
        WindowListener, ChangeListener {

    public static final ResourceBundle RESOURCES;

    private SketchCanvas sketchCanvas = null;
    
    private DockPane dockPane = null;

    private boolean hasmenubar = true;
    private boolean hasStatusBar = false;
    private MolPainter mpainter = null;
    private JMenuBar currentSketcherMenuBar = null;
    private JScrollBar hscrollbar, vscrollbar;
    private JRootPane rootPane;
    private List<String> disabledGroupTypes = null;
    private SketchGUIModule guiModule;

    /**
     * Loads the print module once. If it cannot be loaded, nothing is printed. The hourglass is
     * ended before the print call, which receives this panel.
     */
    public void startPrint() {
        if (marvinPrintIface == null) {
            marvinPrintIface = (CallbackIface) MarvinModule.load("common.swing.Print", this);
        }

        if (marvinPrintIface != null) {
            marvinPrintIface.callback("setAtomSize", getUserSettings().getAtomSize());
            marvinPrintIface.callback("setBondSpacing", new Double(getBondSpacing()));
            marvinPrintIface.callback("setDispopts", new Integer(painterCommon.getDispopts()));
            MolEditor medit = getEditor();
            marvinPrintIface.callback("setDocument", medit.getDocument());
            endHourglass();
            marvinPrintIface.callback("print", this);
        }
    }

    /**
     * Rescales the view so the given fragments (or the current selection) fill the canvas, then
     * scrolls to them. painter.fitFragment changes the painter's scale, so the panel scale is
     * multiplied by the same ratio to stay in step: painter scale 20 to 40 with panel scale 1.5
     * gives a panel scale of 3.0. An empty selection returns without changing scale or scroll
     * position.
     */
    public void fitFragment(boolean selection, MoleculeGraph[] molg, int id) {
        MolEditor med = getEditor();
        double oldScale = med.getPainter().getScale();
        Dimension canvasSize = sketchCanvas.getSize();
        Rectangle bounds;
        if (selection) {
            MoleculeGraph[] mg = new MoleculeGraph[1];
            mg[0] = med.getSelectionMolecule();
            if (mg[0].isEmpty()) {
                return;
            }
            bounds = med.getPainter().fitFragment(mg, id, canvasSize);            
            setScale(med.getPainter().getScale() / oldScale * getScale());
        } else {
            bounds = med.getPainter().fitFragment(molg, id, canvasSize);            
            setScale(med.getPainter().getScale() / oldScale * getScale());
        }
        scroll(bounds.x, bounds.y);
    }

    //---------------------------------------------------------------------------
    // Public methods.
    //---------------------------------------------------------------------------
    public SketchMode createSM(Molecule m) {
        SketchMode sm = getEditor().createSM(m);
        setSketchMode(sm, false, false, false, true);
        return sm;
    }

    //---------------------------------------------------------------------------
    @Override
    public void setGlobalGUIProperties(MPropertyContainer gp) {
        super.setGlobalGUIProperties(gp);
        if (globalGUIProperties != null) {
            if (getCleanDim() == 2) {
                userSettings.setSketchMolbg2d(getMolbg());
            } else {
                userSettings.setSketchMolbg3d(getMolbg());
            }
        }
    }

    //---------------------------------------------------------------------------
    boolean hasMenuBar() {
        return hasmenubar;
    }

    //---------------------------------------------------------------------------
    public JMenuBar getCurrentMenuBar() {
        return (hasmenubar ? currentSketcherMenuBar : null);
    }

    //---------------------------------------------------------------------------
    public void updateStatusBar() {
        getStatusBar().update();
    }

    //---------------------------------------------------------------------------
    private void setCurrentMenubarEnabled(boolean enabled) {
        if (currentSketcherMenuBar == null) {
            return;
        }
        currentSketcherMenuBar.setEnabled(enabled);
        for (int i = 0; i < currentSketcherMenuBar.getMenuCount(); i++) {
            currentSketcherMenuBar.getComponent(i).setEnabled(enabled);
        }
    }

    //---------------------------------------------------------------------------
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        sketchCanvas.setEnabled(enabled);
        if (hscrollbar != null) {
            hscrollbar.setEnabled(enabled);
        }
        if (vscrollbar != null) {
            vscrollbar.setEnabled(enabled);
        }
        setCurrentMenubarEnabled(enabled);
        String[] ids = dockPane.getToolBarNames();
        for (int i = 0; i < ids.length; i++) {
            guiModule.getToolBarController(ids[i]).setEnabled(enabled);
        }
        if (hasStatusBar) {
            getStatusBar().setEnabled(enabled);
        }
    }

    //---------------------------------------------------------------------------
    private void updateNameBox() {
        Molecule mol = getMol();
        MDocument doc = mol.getDocument();
        if (doc != null) {
            for (int i = doc.getObjectCount() - 1; i >= 0; --i) {
                if (doc.getObject(i) instanceof MNameTextBox) {
                    MNameTextBox textBox = (MNameTextBox) doc.getObject(i);
                    textBox.setPreferredWidth(sketchCanvas.getWidth() / (getEditor().getPainter().getScale() / 1.54));
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    public void useRecent(Molecule mol) {
        mol.moveTo(getEditor().getPointerPos());
        SketchMode sm = getEditor().createSM(mol);
        if (!pressButton(sm, false)) {
            getCanvas().setSketchMode(sm, false);
        }
        requestFocusInWindow();
    }

    private SketchMode lastSelectSM;
    private boolean personalizationEnabled = true;
    private AloeDockHandler dockHandler;
    private String configurationURL = null;
    private String shortcutURL = null;
    private boolean closeEnabled = true;
    private String customizationDirectory;
    private boolean transferButtonVisible;
    private boolean toolbarFloatable = true;
    private boolean menuChanged;
    private String serializedConfigurationURL = null;
    private boolean isValenceCheckEnabledParameter = true;
    private boolean useComponentActions = false;
    private CallbackIface marvinPrintIface;

    //---------------------------------------------------------------------------
    private SketchMode getLastSelectSM() {
        if (lastSelectSM == null) {
            lastSelectSM = createDefaultSelectSM();
        }
        return lastSelectSM;
    }

    //---------------------------------------------------------------------------
    public void useDefaultSelectionMode() {
        sketchCanvas.setSketchMode(getLastSelectSM(), true);
    }

    //---------------------------------------------------------------------------
    private RectangleSelectSM createDefaultSelectSM() {
        return new RectangleSelectSM(getEditor());
    }

    //---------------------------------------------------------------------------
    @Override
    public void setMClipboardMol(MDocument mdoc, MolPainter painter, String selectedFormats) throws SecurityException {
        super.setMClipboardMol(mdoc, painter, selectedFormats);
    }

    //---------------------------------------------------------------------------
    public void showCustomizeDialog() {
        showConfigurationDialog("showCustomizeDialog");
    }

    /**
     * Reaction arrows get no popup. Otherwise the popup id is chosen by the type of the pointed
     * object, with "edit" for empty space or anything else.
     */
    JPopupMenu showPopup(MouseEvent e) {
        PointedObject po = getEditor().getObjectForPopup();
        if ((po instanceof MObjectPO) 
                && isReactionArrow(((MObjectPO) po).getMObject())) {
            return null;
        }
        String id = null;
        if (po instanceof MObjectPO) {
            id = "object";
        } else if (po instanceof AtomPO) {
            id = "atom";
        } else if (po instanceof BondPO) {
            id = "bond";
        } else {
            id = "edit";
        }
        return guiModule.showPopup(id, e);
    }

    /**
     * An R-group molecule is unwrapped to its root first, because the reaction and its arrow
     * belong to the root.
     */
    private boolean isReactionArrow(MObject o) {
        MoleculeGraph molg = getEditor().getMol();
        if (molg instanceof RgMolecule) {
            molg = ((RgMolecule) molg).getRoot();
        }
        return ((molg instanceof RxnMolecule) && (o instanceof MPolyline)
                && (o == ((RxnMolecule) molg).getItsArrow()));
    }

    /**
     * The stored flag can only be true while both reading and writing are allowed, so the fired
     * new value may differ from the argument.
     */
    public void setPersonalizationEnbaled(boolean b) {
        final boolean oldValue = isPersonalizationEnabled();
        personalizationEnabled = b && isWriteEnabled() && isReadEnabled();
        firePropertyChange("personalizationEnabled", 
                oldValue, isPersonalizationEnabled());
    }

    /**
     * Personalization also counts as off whenever any configuration, shortcut or serialized
     * configuration URL is set, because those supply the GUI setup instead.
     */
    public boolean isPersonalizationEnabled() {
        return personalizationEnabled
                && isWriteEnabled()
                && isReadEnabled()
                && shortcutURL == null
                && configurationURL == null
                && serializedConfigurationURL == null;
    }
    
    
    /**
     * Saving is also off when component actions are used, even if personalization is otherwise on.
     */
    private boolean isPersonalizationSaveEnabled() {
        return isPersonalizationEnabled() && !useComponentActions;        
    }

    /**
     * Runs at most once per loaded configuration. With personalization off, an explicit
     * configuration or shortcut URL is still loaded. A missing or unreadable file is reported, not
     * thrown.
     */
    private void loadPersonalization() {
        if (getGUIModule().isConfigurationLoaded()) {
            return;
        }
        try {
            if (isPersonalizationEnabled()) {
                guiModule.setPersonalizationDirectory(customizationDirectory);
                guiModule.loadPersonalisation();
            } else if (configurationURL != null
                    || shortcutURL != null) {
                guiModule.loadPersonalisation(configurationURL, shortcutURL);
            }
        } catch (IOException e) {
            getErrorDisplay().error("Missing or invalid configuration file!", e);
        }
    }

    /**
     * Guards menuChanged so that marking and saving do not interleave.
     */
    private Object saveLock = new Object();

    private void markMenuDirty() {
        synchronized (saveLock) {
            menuChanged = true;
        }
    }

    /**
     * The dirty flag is cleared before writing, so a failed write is reported once and not retried
     * until the menu is marked dirty again.
     */
    private void savePersonalisation() {
        if (!isPersonalizationSaveEnabled()) {
            return;
        }
        synchronized (saveLock) {
            if (!menuChanged) {
                return;
            }
            try {
                menuChanged = false;
                guiModule.writePersonalisation();
            } catch (IOException e) {
                getErrorDisplay().error("Error saving personalisation!", e);
            }
        }
    }

    /**
     * Creates the GUI module lazily, once. A ConfigurationException becomes an unchecked
     * exception, so callers never get a null module.
     */
    public synchronized GUIModule getGUIModule() {
        if (guiModule == null) {
            try {
                guiModule = new SketchGUIModule(this, serializedConfigurationURL);
                guiModule.setToolbarFloatable(toolbarFloatable);
            } catch (ConfigurationException e) {
                throw new RuntimeException("Error loading GUI configuration!", e);
            }
            guiModule.addPropertyChangeListener("guiRegistry",
                    new PropertyChangeListener() {

                        public void propertyChange(PropertyChangeEvent evt) {
                            // The registry change may arrive off the event dispatch thread, so the
                            // menu bar swap is posted to it.
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    if (hasmenubar) {
                                        currentSketcherMenuBar = guiModule.getMenuBar();
                                        fireMenuBarChanged(guiModule.getMenuBar());
                                    }
                                }
                            });
                        }
                    });
            updateModuleActionMap();
        }
        return guiModule;
    }

    /**
     * Does nothing until both the module and the root pane exist. Without component actions, the
     * module's action map is cleared to null.
     */
    private void updateModuleActionMap() {
        if (guiModule == null || rootPane == null) {
            return;
        }
        guiModule.setActionMap(useComponentActions ? rootPane.getActionMap() : null);
    }

    /**
     * The canvas is reset after the edit so it reflects the regrouped reaction.
     */
    public void groupReactionFrags(int what) {
        getEditor().edit(15, what);
        sketchCanvas.reset();
    }

    public void groupReactionSplit(int n) {
        getEditor().edit(23, n);
        sketchCanvas.reset();
    }

    /* Changes focus from button panel to the sketch canvas */
    public void changeFocus2Canvas() {
        sketchCanvas.requestFocusInWindow();
    }

    /* Indicates focus status of the sketch canvas */
    public boolean isFocusOnCanvas() {
        return sketchCanvas.isFocusOwner();
    }

    /**
     * The dock change listener is removed while the dialog is open and re-added in finally, so the
     * hourglass is ended on every exit path, including an early return.
     */
    private void showConfigurationDialog(String command) {
        beginHourglass();
        try {
            CallbackIface f = (CallbackIface) MarvinModule.load("sketch.swing.GUIConfigurationDialog", this);
            if (f == null) {
                return;
            }
            if (isPersonalizationEnabled()) {
                getDockHandler().removeChangeListener(this);
            }
            f.callback("setComponent", this);
            f.callback("setModule", getGUIModule());
            Boolean okPressed = (Boolean) f.callback(command, null);
            // A null answer from the dialog counts as confirmed, so the menu is marked dirty and
            // saved.
            if (null == okPressed || okPressed) {
                markMenuDirty();
                savePersonalisation();                
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            if (isPersonalizationEnabled()) {
                getDockHandler().addChangeListener(this);
            }
            endHourglass();
        }
    }

    public void showGUIConfigurationDialog() {
        showConfigurationDialog("showGUIConfigurationDialog");
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseEnabled(boolean b) {
        final boolean oldValue = closeEnabled;
        closeEnabled = b;
        firePropertyChange("closeEnabled", oldValue, closeEnabled);
    }

    public boolean isTransferButtonVisible() {
        return transferButtonVisible;
    }

    public void setTransferButtonVisible(boolean b) {
        final boolean oldValue = isTransferButtonVisible();
        transferButtonVisible = b;
        firePropertyChange("transferButtonVisible", 
                oldValue, isTransferButtonVisible());
    }

    public boolean isValenceCheckEnabled() {
        return isValenceCheckEnabledParameter;
    }

    public void doLicenses() {
        JDialog d = LicenseManagerGUI.createDialog(SketchPanel.this);
        d.setVisible(true);
        LicenseManagerGUI.doLicenseCheck(d);
    }
    
    public void updateBounds() {
        mpainter.setBoundsFor(getEditor().getMol(), false, false);
    }
    
    public void setAutoCheckStructure(boolean b) {
        userSettings.setAutoCheckStructure(b);
    }

    public boolean isAutoCheckStructure() {
        return userSettings.isAutoCheckStructure();
    }
    
    private synchronized AloeDockHandler getDockHandler() {
        if (dockHandler == null) {
            dockHandler = new AloeDockHandler(null, dockPane, 
                    guiModule, hasmenubar);
        }
        return dockHandler;
    }
    
    /**
     * Only acts when the main structure has R-groups. History is disabled during the fit and
     * restored afterwards, so the zoom is recorded once by historizeAfterZoom instead of by each
     * step.
     */
    public void zoomToScaffold() {
         MoleculeGraph mg = getEditor().getDocument().getMainMoleculeGraph();
         if (!RgUtil.hasRGroups(mg)) {
             return;
         }
         mg = ((RgMoleculeGraphIface)mg).getRootG();
         boolean histEnabled =  getEditor().setHistorizeEnabled(false);
         fitFragment(false, new MoleculeGraph[]{mg}, 0);
         getEditor().setHistorizeEnabled(histEnabled);
         getEditor().historizeAfterZoom(false, new MoleculeGraph[]{mg});
         setScrollbars(false, true);
    }
    
    public int getHScrollBarPos() {
        return hscrollbar.getValue();
    }
    
    public int getVScrollBarPos() {
        return vscrollbar.getValue();
    }

    /**
     * Returns a read-only view of the stored list, or a new empty list when none is set. Later
     * changes to the list passed to the setter show through the view.
     */
    public List<String> getDisabledGroupTypes() {
        if (disabledGroupTypes != null) {
            return Collections.unmodifiableList(disabledGroupTypes);
        } else {
            return new ArrayList<String>();
        }
    }
    
    public void setDisabledGroupTypes(List<String> disabledGroupTypes) {
        this.disabledGroupTypes = disabledGroupTypes;
    }
    
    /**
     * Forces the structure checker statusbar component to reload the checker config file.
     */
    public void updateCheckers() {
        CheckerStatusbarComponent.getInstance(this).forceCheckerConfigReload();
    }

    // ########################################################################
    // pseudoatom support
    // ########################################################################

    private boolean pseudoEnabled = true;
    private Map<Integer, Molecule> moleculeMap;

    public boolean isPseudoEnabled() {
        return pseudoEnabled;
    }

    public void setMoleculeFromFile(File file, Molecule molecule) {
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        setMol(molecule);
        setMoleculeMap(null);
    }

    /**
     * A single molecule loaded without a selection needs no map, so the map is cleared. The map
     * must not be empty: fuseMolecules reads its first element unconditionally.
     */
    public void setMoleculesFromFile(File file, Map<Integer, Molecule> moleculeMap,
                                     boolean notSelected) {
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        if (notSelected && moleculeMap.size() == 1) {
            setMoleculeMap(null);
        }
        else {
            setMoleculeMap(moleculeMap);
        }
        setMol(fuseMolecules(cleanMoleculesToSet(moleculeMap.values()).iterator()));
    }

    private void setMoleculeMap(Map<Integer, Molecule> moleculeMap) {
        this.moleculeMap = moleculeMap;
    }

    private Map<Integer, Molecule> getMoleculeMap() {
        return moleculeMap;
    }

    public void appendMolecule(Molecule molecule) {
        List<Molecule> mols = new LinkedList<Molecule>();
        mols.add(molecule);
        appendMolecules(mols);
    }

    /**
     * The current molecule is inserted at index 0 so it becomes the base that the others are fused
     * into. The caller's list is modified and must support add.
     */
    public void appendMolecules(List<Molecule> molecules) {
        molecules.add(0, getMol());
        Molecule mol = fuseMolecules(cleanMoleculesToSet(molecules).iterator());
        setMol(mol);
    }

    /**
     * Layout is only arranged when there are at least two molecules. The returned list is
     * fixed-size and backed by the array.
     */
    private List<Molecule> cleanMoleculesToSet(Collection<Molecule> molecules) {
        Molecule[] mols = molecules.toArray(new Molecule[0]);
        if (mols.length > 1) {
            CleanUtil.arrangeMolecules(mols, 2, -1);
        }
        return Arrays.asList(mols);
    }

    /**
     * The first molecule is modified in place and returned. An empty iterator throws
     * NoSuchElementException.
     */
    private Molecule fuseMolecules(Iterator<Molecule> mi) {
        Molecule mol = mi.next();
        while (mi.hasNext()) {
            mol.fuse(mi.next(), false);
        }
        return mol;
    }

    /**
     * Loaded settings are only applied when saving global GUI properties is enabled.
     */
    public void setLoadedGUIProperties(MPropertyContainer settings) {
        if (getSaveGlobalGUIProperties()) {
            setGlobalGUIProperties(settings);            
        }
    }

    /**
     * Any failure while opening is reported through the error display, not propagated.
     */
    protected void fileOpen(File file, String selectedFormat) {
        try {
            FileLoader.openFile(this, file, new OpenInputHandler(), this, selectedFormat);
	} catch (Exception ex) {
	    getErrorDisplay().error(ex);
        }
    }

    @Override
    public void savePerformed(File f) {
        // Records the save for exit handling and tells the editor, so the status bar can refresh
        // its state.
        super.savePerformed(f);
        isSavedBeforeExit = true;
        getEditor().savePerformed();
        if (hasStatusBar) {
            getStatusBar().update();
        }
    }

    /**
     * Modal. The selector is shown again next time unless the user chose "never again".
     */
    public void showStartupSelector() {
        JDialog dialog = new JDialog((Frame)SwingUtilities.getWindowAncestor(this), true);
        dialog.setTitle("Choose a preferred skin to MarvinSketch");
        StartupConfigurationView startupView =
                new StartupConfigurationView(new ConfigurationModel(getGUIModule(), null));
        dialog.getContentPane().add(startupView.getComponent());
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        userSettings.setStartupSelectorShown(!startupView.isNeverAgain());        
    }
    
    static {
        RESOURCES = getResourceBundle(SketchPanel.class.getName());
    }
}
