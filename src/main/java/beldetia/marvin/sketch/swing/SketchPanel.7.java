package beldetia.marvin.sketch.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.History;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MTextBox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.File;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Sketcher panel that hosts a single SketchCanvas, seen by callers as one molecule cell at index
 * 0.
 */
public class SketchPanel extends MolPanel	implements MouseListener,
                        AdjustmentListener, PreferencesDialogProvider.ServiceContainer,
                        PreferencesDialogProvider.CheckerContainer, ComponentListener,
                        WindowListener, ChangeListener {

    private SketchCanvas sketchCanvas = null;
    private SketchKeyBindings sketchKeyBindings;
    private boolean hasStatusBar = false;
    private MolPainter mpainter = null;
    private MObjectEditor objectEditor = null;
    private MObjectEditor textBoxEditor = null;
    private PeriodicSystemDialog periodicSystemDialog;
    private boolean scrlpos;
    /**
     * Stays 0.0 until setScale is called.
     */
    private double sketchScale = 0.0;
    private transient DnD sketchDnD = null;

    /**
     * Places a copy of the molecule on the canvas and updates the view settings.
     */
    private final void setMolImpl(Molecule mol) {
        // A molecule that belongs to a document is copied through its document's main molecule.
        // Otherwise the molecule alone is cloned.
        Molecule m = (mol.getDocument() != null) ?
                        (Molecule) mol.getDocument().cloneMainMolecule() :
                        mol.cloneMolecule();
        // Gives a document to read the saved "scale" property from, even when the copy has none.
        MDocument doc = (m.getDocument() != null) ? m.getDocument() : new MDocument(m);

        applySettings(m);
        fixAtomChargeForDisplay(m);
        sketchCanvas.setMol(m);
        // The stored zoom is used only if the user settings allow loading it. The property must
        // hold a Double, or the cast throws ClassCastException.
        if (doc.properties().getObject("scale") != null && userSettings.getSaveLoadZoomFactorToMRV()) {
            setScale(((Double)doc.properties().getObject("scale")).doubleValue());
        }
        scrlpos = false;
        setScrollbars(true);
        // Switching to the molecule's dimension also swaps the background and rendering to that
        // dimension's defaults.
        setCleanDim(m.getDim());
        updateControls();
        mbuttonfit();
        if (getAutoScale())
            autoScale();

        MolEditor med = getEditor();
        // In multipage mode the first page is selected and fitted after loading.
        if (med.isMultipageEnabled()) {
            med.getDocument().getPageSettings().setSelectedPage(0);
            fitPage(med.getDocument().getPageSettings());
        }
        zoomToScaffold();
    }

    /**
     * Sets a molecule as a string.
     * @param mstr the molecule string; null or blank clears the molecule
     * @param opts loading options
     */
    public void setMol(String mstr, String opts) {
        // Null, empty or whitespace-only input clears the molecule. Anything else is handed to the
        // loader.
        if (mstr == null || mstr.trim().length() == 0)
            setMol((Molecule)null);
        else {
            startLoader(mstr, opts, 0, false);
        }
    }

    public void setMol(File f, String opts) {
        openMolfile(f, opts);
    }

    public Molecule getMol() {
        return sketchCanvas.getMol();
    }

    /**
     * Sets the 2D/3D cleaning dimension.
     */
    @Override
    public void setCleanDim(int dim) {
        // super.setCleanDim runs first, so getCleanDim() already returns the new value below. That
        // is why the background and rendering defaults are passed the explicit previous and new
        // dimensions.
        int prevdim = getCleanDim();

        if (dim != prevdim) {
            super.setCleanDim(dim);
            // The current background and rendering are stored as the defaults of the dimension
            // being left, then the defaults of the new one are applied. For example, going from 2
            // to 3 saves the current colour as the 2D default and shows the 3D default.
            Color c = getMolbg();
            setDefaultMolbg(c, prevdim);
            c = getDefaultMolbg(dim);
            setMolbg(c);
            String rendering = getRendering();
            setDefaultRendering(rendering, prevdim);
            rendering = getDefaultRendering(dim);
            setRendering(rendering);

            if (hasStatusBar) {
                getStatusBar().setDim(dim);
            }
        }
    }

    /**
     * Only cell 0 exists, matching getMolCount; every other index yields null.
     */
    public MDocument getDocument(int icell) {
        if (icell == 0) {
            Molecule mol = sketchCanvas.getMol();
            return mol.getDocument();
        }
        return null;
    }

    /**
     * Repaints the specified molecule.
     */
    public void repaintMolComponent(int icell) {
        if (icell == 0) {
            sketchCanvas.repaint();
            mbuttonfit();
        }
    }

    public int getMolCount() { return 1; }

    public Molecule getPiece() {
        return sketchCanvas.getPiece();
    }

    public Object getObjectAtPointer() {
        return sketchCanvas.getEditor().getObjectAtPointer();
    }

    /**
     * Applies the specified display options to this canvas.
     * @param opts the display options
     * @param save whether the options are saved
     * @param setmenus whether the menus are set accordingly
     */
    @Override
    public void setDispopts(int opts, boolean save, boolean setmenus) {
        super.setDispopts(opts, save, setmenus);
        painterCommon.setDispopts(opts);
        // The painter and its common part may both be absent, so each is checked.
        if (mpainter != null) {
            MolPainterCommon common = (MolPainterCommon) mpainter.getCommon();
            if (common != null) {
                common.setDispopts(opts);
            }
        }
        mbuttonfit();
        if (sketchCanvas != null) {
            sketchCanvas.repaint();
        }
    }

    /**
     * Sets the atom colouring option.
     */
    @Override
    public void setColorScheme(String v) {
        super.setColorScheme(v);
        userSettings.setSketchColorScheme(v);
    }

    /**
     * Sets the automatic scaling option.
     */
    @Override
    public void setAutoScale(boolean b) {
        synchronized (getMolPanelLock()) {
            super.setAutoScale(b);
            if (b)
                autoScale();
        }
    }

    @Override
    public void setAtomsize(double l) {
        synchronized (getMolPanelLock()) {
            super.setAtomsize(l);
            sketchCanvas.setAtomAndBondSizes(l, getBondSpacing());
            setScrollbars();
        }
    }

    @Override
    public void setBondSpacing(double w) {
        synchronized (getMolPanelLock()) {
            super.setBondSpacing(w);
            // The atom size comes from the user settings, with the new spacing.
            sketchCanvas.setAtomAndBondSizes(getUserSettings().getAtomSize(), w);
            setScrollbars();
        }
    }

    /**
     * Sets the atom font.
     */
    @Override
    public void setAtomFont(Font f) {
        synchronized (getMolPanelLock()) {
            super.setAtomFont(f);
            if (mpainter != null) {
                ((MolPainterCommon) mpainter.getCommon()).setBaseFont(f);
                mpainter.resetFonts();
            }
            getEditor().getPainter().resetFonts();
        }
    }

    /**
     * Sets the circled charge font.
     */
    @Override
    public void setCircledChargeFont(Font f) {
        synchronized (getMolPanelLock()) {
            super.setCircledChargeFont(f);
            if (mpainter != null) {
                mpainter.resetFonts();
            }
            getEditor().getPainter().resetFonts();
        }
    }

    public double getScale() { return sketchScale; }

    /**
     * Sets the magnification factor.
     */
    public void setScale(double m) {
        // The old value is boxed so listeners receive both old and new. The value is also stored
        // as a property string and as the "imageScale" user setting.
        Object old = new Double(sketchScale);
        sketchScale = m;
        changeProperty("scale", String.valueOf(m));
        changeListeners.firePropertyChange("scale", old, new Double(m));
        userSettings.setProperty("imageScale", String.valueOf(m), false);
    }

    public void setMagnification(double zoom) {
        // The scale is the zoom times 28, so zoom 1.0 gives 28.0 and zoom 0.5 gives 14.0. Nothing
        // is set or fired when the scale is unchanged.
        double scale = zoom * 28.;
        if (scale != getScale()) {
            setScale(scale);
            scrlpos = false;
            setScrollbars();
        }
    }

    public double getStickdst() {
        return sketchCanvas.getEditor().getStickdst();
    }

    /**
     * Sets the stick atom distance.
     */
    public void setStickdst(double l) {
        MolEditor med = (MolEditor) sketchCanvas.getEditor();
        Object old = new Double(med.getStickdst());
        // 13: stick distance edit operation
        med.edit(13, l);
        changeProperty("stickdst", String.valueOf(l));
        changeListeners.firePropertyChange("stickdst", old, new Double(l));
        sketchCanvas.repaint();
    }

    public double getMergedst() {
        synchronized (getMolPanelLock()) {
            return sketchCanvas.getEditor().getMergedst();
        }
    }

    /**
     * Sets the atom merge distance.
     */
    public void setMergedst(double l) {
        synchronized (getMolPanelLock()) {
            MolEditor med = (MolEditor) sketchCanvas.getEditor();
            Object old = new Double(med.getMergedst());
            // 12: merge distance edit operation
            med.edit(12, l);
            changeProperty("mergedst", String.valueOf(l));
            changeListeners.firePropertyChange("mergedst", old, new Double(l));
            sketchCanvas.repaint();
        }
    }

    public int getUndo() {
        return sketchCanvas.getEditor().getUndo();
    }

    /**
     * Sets the history depth for undo.
     */
    public void setUndo(int d) {
        synchronized (getMolPanelLock()) {
            MolEditor med = (MolEditor) sketchCanvas.getEditor();
            Object old = new Integer(med.getUndo());
            med.setUndo(d);
            ((MolEditor)sketchCanvas.getEditor()).setUndo(d);
            changeProperty("undo", String.valueOf(d));
            changeListeners.firePropertyChange("undo", old, new Integer(d));
            updateControls();
        }
    }

    /**
     * Clear the undo/redo history buffer.
     */
    public void clearHistory() {
        synchronized (getMolPanelLock()) {
            ((MolEditor) sketchCanvas.getEditor()).clearHistory();
        }
    }

    /**
     * Sets the undo/redo buffer.
     */
    public void setHistory(History hist) {
        synchronized (getMolPanelLock()) {
            ((MolEditor) sketchCanvas.getEditor()).setHistory(hist);
        }
    }

    public History getHistory() {
        synchronized (getMolPanelLock()) {
            return ((MolEditor) sketchCanvas.getEditor()).getHistory();
        }
    }

    /**
     * Turns valence error display on/off.
     */
    @Override
    public void setValenceErrorVisible(boolean v) {
        synchronized (getMolPanelLock()) {
            painterCommon.setValenceErrorVisible(v);
            super.setValenceErrorVisible(v);
        }
    }

    /**
     * Turn on/off Marvin-View.
     */
    public void setMarvinViewVisible(boolean in3d) {
        beginHourglass();
        try {
            setMarvinViewVisible(in3d, getEditor().getDocument(), null, null);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    @Override
    public void setBondDraggedAlong(boolean v) {
        synchronized (getMolPanelLock()) {
            ((MolEditor) sketchCanvas.getEditor()).setBondDraggedAlong(v);
            super.setBondDraggedAlong(v);
        }
    }

    public boolean getReactionSupport() {
        return getEditor().isReactionSupported();
    }

    public void setReactionSupport(boolean v) {
        synchronized (getMolPanelLock()) {
            MolEditor med = getEditor();
            boolean reactionSupport = med.isReactionSupported();
            Boolean old = new Boolean(reactionSupport);
            // The property change is fired only when the value actually changes.
            if (reactionSupport != v) {
                Boolean val = new Boolean(v);
                med.setReactionSupported(v);
                changeListeners.firePropertyChange("reactionSupport", old, val);
            }
        }
    }

    /**
     * Sets the debug level.
     */
    @Override
    public void setDebug(int debug) {
        super.setDebug(debug);
        // The transient field is read once, so the null check and the call use the same reference.
        DnD dnd = sketchDnD;
        if (dnd != null)
            dnd.setDebug(debug);
    }

    /**
     * The background color of this component is set to the specified color.
     */
    @Override
    public void setBackground(Color color) {
        synchronized (getMolPanelLock()) {
            super.setBackground(color);
            setBackgroundRecursively(this, color);
        }
    }

    /**
     * Gets the molecule background color.
     */
    public Color getMolbg() {
        // Without an editor painter, the panel's own background stands in for the molecule
        // background.
        return (getEditor().getPainter() == null) ? super.getBackground() :
                       getEditor().getPainter().getBackground();
    }

    /**
     * Sets the molecule background color.
     */
    public void setMolbg(Color c) {
        if (getEditor().getPainter() != null)
            getEditor().getPainter().setBackground(c);
        super.setBackground(c);
    }

    protected void setMarvinCursor(Cursor cursor) {
        Component c = (Component)sketchCanvas;
        if (c != null) {
            sketchCanvas.setCursor(cursor);
        }
    }

    /**
     * Set  the color of a specific atom set
     * @param i the index of the atom set
     * @param color the color, or null to reset the color mode of the set
     */
    @Override
    public void setAtomSetColor(int i, Color color) {
        MDocument doc = getMol().getDocument();
        if (doc != null) {
            // A null colour sets the set's colour mode to 2. Otherwise the RGB value is stored in
            // the document. The panel's own setting is updated either way.
            if(color==null){
                doc.setAtomSetColorMode(i, 2);
            }
            else{
                doc.setAtomSetRGB(i, color.getRGB());
            }
        }
        
        super.setAtomSetColor(i, color);
    }
    
     /**
     * Set  the color of a specific bond set
     * @param i the index of the bond set
     * @param color the color, or null to reset the color mode of the set
     */
    @Override
    public void setBondSetColor(int i, Color color) {
        MDocument doc = getMol().getDocument();
        if (doc != null) {
            // Same rule as for atom sets: null sets colour mode 2, and a colour stores its RGB in
            // the document.
            if(color==null){
                doc.setBondSetColorMode(i, 2);
            }
            else{
                doc.setBondSetRGB(i, color.getRGB());
            }
        }
        
        super.setBondSetColor(i, color);
    }


    private static void setBackgroundRecursively(Container container, Color color) {
        // The SketchCanvas itself keeps its colour, since it shows the molecule background, but
        // its children are still recoloured.
        for (int i = container.getComponentCount() - 1; i >= 0 ; i--) {
            Component c = container.getComponent(i);
            if (!(c instanceof SketchCanvas))
                c.setBackground(color);
            if (c instanceof Container)
                setBackgroundRecursively((Container)c, color);
        }
    }

    public void addRecentFileToUserSettings(File f) {
        if (f != null) {
            userSettings.addToSketchRecentFileList(f);
        }
    }

    public void removeRecentFile(File f) {
        userSettings.removeSketchRecentFile(f);
    }

    public void setSaveCwdToUserSettings(File f) {
        if (f != null) {
            // For a file, its parent directory is stored. A directory or a path that is not an
            // existing file is stored as given.
            if (f.isFile()) {
                f = f.getParentFile();
            }
            userSettings.setSketchSaveWorkingDir(f.getAbsolutePath());
        }
    }

    
    public void setLoadCwdToUserSettings(File f) {
        if (f != null) {
            if (f.isFile()) {
                f = f.getParentFile();
            }
            userSettings.setSketchLoadWorkingDir(f.getAbsolutePath());
        }
    }
    
    
    
    public File getLoadCwdFromUserSettings() {
        return userSettings.getSketchLoadWorkingDir();
    }
    
    public File getSaveCwdFromUserSettings() {
        return userSettings.getSketchSaveWorkingDir();
    }
    
    /**
     * Gets the default background colour.
     * @return the default background color
     */
    public Color getDefaultMolbg() {
        return getDefaultMolbg(getCleanDim());
    }
    
    private Color getDefaultMolbg(int dim) {
        UserSettings settings = getUserSettings();
        if (settings != null) {
            // Any dimension other than 3 gets the 2D default. Null is returned only when there are
            // no user settings.
            if (dim == 3) {
                return settings.getSketchMolbg3d();
            } else {
                return settings.getSketchMolbg2d();
            }
        }
        return null;
     }
    
    /**
     * Sets the new default background colour.
     *
     * @param c the new default background color
     */
    public void setDefaultMolbg(Color c) {
            setDefaultMolbg(c, getCleanDim());
    }

    private void setDefaultMolbg(Color c, int d) {
        UserSettings settings = getUserSettings();
        // A dimension of 0 writes both the 2D and the 3D default. 2 or 3 writes only that one, and
        // any other value writes nothing.
        if (d == 3 || d == 0) {
            settings.setSketchMolbg3d(c);
        }
        if (d == 2 || d == 0)  {
            settings.setSketchMolbg2d(c);
        }
    }
    
    protected String getDefaultColorSchemePropertyName() {
        return "sketchColorScheme";
    }

    public String getDefaultColorScheme() {
        return getUserSettings().getSketchColorScheme();
    }
    
    
    public void setDefaultColorScheme(String c) {
        setSketchColorScheme(c);
    }
    
    public String getDefaultImplicitH() {
        return getUserSettings().getSketchImplicitH();
    }
    
    public void setDefaultImplicitH(String s) {
        setSketchImplicitH(s);
    }
    
    protected String getDefaultImplicitHPropertyName() {
        return "sketchImplicitH";
    }

    public String getDefaultRendering() {
        return getDefaultRendering(getCleanDim());
    }

    private String getDefaultRendering(int dim) {
        UserSettings settings = getUserSettings();
        // As with the background, every dimension other than 3 maps to the 2D rendering.
        if (dim == 3) {
            return settings.getSketchRendering3d();
        } else {
            return settings.getSketchRendering2d();
        }
    }
    
    public void setDefaultRendering(String s) {
        setDefaultRendering(s, getCleanDim());
    }
    
    private void setDefaultRendering(String s, int d) {
        UserSettings settings = getUserSettings();
        if (d == 3 || d == 0) {
            settings.setSketchRendering3d(s);
        }
        if (d == 2 || d == 0)  {
            settings.setSketchRendering2d(s);
        }
    }

    public void setDefaultNavmode(String s) {
    }
    
    public String getDefaultRenderingPropertyName() {
        return getCleanDim() == 3 ? "sketchRendering3d" : "sketchRendering2d";
    }
    
    public String getDefaultAnyBond() {
        return getUserSettings().getSketchAnyBond();
    }

    public String getDefaultAnyBondPropertyName() {
        return "sketchAnyBond";
    }
    
    public String getCarbonVisibility() {
        return painterCommon.getCarbonVisibility();
    }

    public void setCarbonVisibility(String s) {
        // The display options are captured before the change, so a repaint happens only if they
        // differ. The user setting is saved in every case.
        int opts0 = painterCommon.getDispopts();
        painterCommon.setCarbonVisibility(s);
        if (fireDispoptsChange(opts0)) {
            repaintMols();
        }
        userSettings.setSketchCarbonVisibility(s);
    }

    public String getLigandOrderVisibility() {
        return painterCommon.getLigandOrderVisibility();
    }

    public void setLigandOrderVisibility(String visibility) {
        synchronized (getMolPanelLock()) {
            painterCommon.setLigandOrderVisibility(visibility);
            userSettings.setSketchLigandOrderVisibility(visibility);
        }
    }
    
    public String getDefaultCarbonVisibilityPropertyName() {
        return "sketchCarbonVisibility";
    }
    
    public String getDefaultLigandOrderVisibilityPropertyName() {
        return "sketchLigandOrderVisibility";
    }

    public Color getAtomSetColor(int i) {
        MolPainter p = getCanvas().getPainter();
        return painterCommon.getAtomSetColor(i, null, p.getColors());
    }

    /**
     * Updates menu items and action buttons based on the state of the editor.
     */
    void updateSketcherMenus() {
        fireChangeEvent();
        updatePagesMenu();

        // A focused text box switches to text editing mode. Otherwise the panel returns to drawing
        // mode.
        if (sketchCanvas.getEditor().getFocusedMTextBox() != null)
            setEditorMode(1);
        else
            setEditorMode(0);
    }

    /**
     * Switches between drawing mode (0) and text box editing mode (1).
     */
    private void setEditorMode(int mode) {
        MObjectEditor prevobjed = objectEditor;
        MObjectEditor nextobjed = null;

        if (mode == 1) {
            MolEditor med = getEditor();
            // The text box editor is loaded on first use, registered with the key bindings, and
            // reused afterwards.
            if (textBoxEditor == null) {
                MObjectEditor t = (MObjectEditor)
                    MarvinModule.load("sketch.swing.MTextBoxEditor", this);
                t.init(this);
                textBoxEditor = t;
                sketchKeyBindings.setTextBoxEditor(textBoxEditor);
            }
            nextobjed = textBoxEditor;
            MTextBox mo = med.getFocusedMTextBox();
            textBoxEditor.setMObject(mo);
        }

        // Editing is ended and begun only when the active editor changes, and the previous one
        // ends first. Moving between text boxes just swaps the edited object.
        if (prevobjed != nextobjed) {
            if (prevobjed != null)
                prevobjed.endEditing();
            if (nextobjed != null)
                nextobjed.beginEditing();
        }

        // Any mode other than 1 leaves no active object editor.
        objectEditor = nextobjed;
    }

    public TextEditor getTextEditor() {
        if (textBoxEditor != null && textBoxEditor instanceof TextEditor)
            return (TextEditor) textBoxEditor;
        return null;
    }

    public void updateControls() {
        MolEditor med = sketchCanvas.getEditor();
        int moldim = med.getMolDim();
        // Only a 3D molecule forces the clean dimension. A 2D molecule never switches it back from
        // 3.
        if (moldim == 3)
            setCleanDim(moldim);
        updateSketcherMenus();
        synchronized (getMolPanelLock()) {
            Molecule mol = med.getPiece();
            // When the selected piece is a bond, the periodic system dialog's selections are
            // released.
            if (mol != null && mol.isBond() && periodicSystemDialog != null)
                periodicSystemDialog.releaseAll();
        }
        mbuttonfit();
    }

    /**
     * Cleans the loaded molecule and places it to the canvas.
     */
    protected void clean(int index) {
        // Cleaning works on a copy that carries its document. The result reaches the canvas only
        // through setCleanedMolecule.
        Molecule mol = getMol().cloneMoleculeWithDocument();
        MDialogProgressMonitor monitor = new MDialogProgressMonitor(this, "Cleaning...");
        String cleanOpts = getCleanOpts(getCleanDim());

        if (getCleanDim() == 2) {
            // An "H" is appended to the clean options when the clean-H option is on.
            String options = getCleanHOption() ? (cleanOpts + "H") : cleanOpts;
            // the whole structure is cleaned: reset the view transform
            if (!getEditor().hasSelection() || getEditor().isAllSelected()) {
                getEditor().setIdentityTransform();
            }
            // The fallback order is partial clean of the selection, then template-based clean,
            // then a full 2D clean. Each later step runs only if the earlier ones return false.
            if (!partialClean(mol, options) && !templateBasedClean(mol, options)) {
                Cleaner.clean(mol, 2, options, (MProgressMonitor) (Object) monitor);
            }
        } else {
            Cleaner.clean(mol, getCleanDim(), cleanOpts, (MProgressMonitor) (Object) monitor);
        }

        final Molecule m = mol;
        // The cleaned molecule is always applied on the event dispatch thread. From other threads
        // it is queued with invokeLater.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setCleanedMolecule(m);
                }
            });
        } else {
            setCleanedMolecule(mol);
        }
    }
    
    private boolean partialClean(Molecule mol, String cleanOptions) {
        MoleculeGraph origMol = getEditor().getDocument().getMainMoleculeGraph().getGraphUnion();
        MoleculeGraph selectedPart = getEditor().getSelectionDocument().getMainMoleculeGraph();
        // A partial clean is done only when something is selected but not every atom. The
        // unselected atoms are kept fixed, so 10 atoms with 4 selected give 6 fixed indices.
        if (!selectedPart.isEmpty() && selectedPart.getAtomCount() != origMol.getAtomCount()) {
            int fixed[] = new int[origMol.getAtomCount() - selectedPart.getAtomCount()];
            int j = 0;
            for (int i = 0; i < origMol.getAtomCount(); i++)
                if (selectedPart.indexOf(origMol.getAtom(i)) == -1)
                    fixed[j++] = i;
            // Parities are calculated on the copy before it is partially cleaned.
            calculateAllAtomParities(mol, selectedPart);
            // A false result here makes clean() try the template-based and full cleans.
            return Cleaner.partialClean(mol, 2, fixed, cleanOptions);
        }
        return false;
    }
}
