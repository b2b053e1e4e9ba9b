package beldetia.marvin.sketch.swing;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.modules.RadioChooserDialog;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import beldetia.util.storage.ProgressAdapter;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

/**
 * swing 2D molecule editing.
 *
 */
public class SketchPanel extends MolPanel implements MouseListener, AdjustmentListener, PreferencesDialogProvider.ServiceContainer, PreferencesDialogProvider.CheckerContainer, ComponentListener, WindowListener, ChangeListener {

    public static final ResourceBundle RESOURCES;

    private SketchCanvas sketchCanvas = null;

    /**
     * Keyboard input handler.
     */
    private transient KeyboardInput keyboardInput;

    private boolean hasStatusBar = false;

    private TemplateHandler templateHandler;

    private JScrollBar hscrollbar, vscrollbar;

    /**
     * Molecule center between scrollbars.
     */
    private boolean scrlpos;

    private Timer configurationSaveTimer;

    private AbbrevGroupStorage abbrevgroupStorage = null;

    /**
     * Shows a dialog for selecting molecule rotation mode.
     *
     * @return what mode was selected by user, -1 on cancel/close.
     * @see RadioChooserDialog
     */
    private int showAxisChooserDialog() {
        String message = RESOURCES.getString("rotate.axischooser.message");
        String title = RESOURCES.getString("rotate.axischooser.title");

        final int[] rotmodes = new int[]{0, 1, 2, 3, 4};
        List<String> options = new ArrayList<String>();

        for (int i = 0; i < rotmodes.length; i++) {
            // add(index, value) only works while rotmodes is 0, 1, 2, ... in order. Any other
            // values make the list insert throw.
            options.add(rotmodes[i], RESOURCES.getString("rotate.axischooser.optionName." + rotmodes[i]));
        }

        AbstractDialog dialog = null;
        if (getParentDialog() != null) {
            dialog = new RadioChooserDialog(message, options, getParentDialog(), title, true);
        } else if (getParentFrame() != null) {
            dialog = new RadioChooserDialog(message, options, getParentFrame(), title, true);
        }
        // With neither a parent dialog nor a parent frame, no dialog is shown and -1 is returned,
        // the same as cancel.
        if (dialog != null) {
            dialog.open();
            if (!dialog.isCanceled()) {
                return ((RadioChooserDialog) dialog).getSelectedIndex();
            }
        }

        return -1;
    }

    public void doSource() {
        doSource(false);
    }

    public void doSourcename() {
        doSource(true);
    }

    private void doSource(boolean naming) {
        MolEditor med = getEditor();
        beginHourglass();
        try {
            editSource(med.getDocument(), 0, med.getPainter(), naming);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    private static int COPY_DEFAULT = 1;
    private static int COPY_AS_SMILES = 2;

    public void doCopy() {
        beginHourglass();
        try {
            clipboardOp(COPY_DEFAULT);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doCopySMILES() {
        beginHourglass();
        try {
            clipboardOp(COPY_AS_SMILES);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doCopyAs() {
        beginHourglass();
        try {
            clipboardOp(4);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doPaste() {
        beginHourglass();
        try {
            // do autoscale only in case of empty molecule
            boolean adjustScale = getEditor().getMol() == null
                    || getEditor().getMol().isEmpty();

            clipboardOp(0);

            if (adjustScale) {
                Runnable r = new Runnable() {
                    public void run() {
                        if (getEditor().getMol() instanceof RgMoleculeGraphIface &&
                                ((RgMoleculeGraphIface)getEditor().getMol()).getRgroupCount() > 0){
                            // no autoscale in case of r-groups
                            return;
                        }

                        Rectangle bounds = getEditor().getPainter()
                                .getBoundsFor(getEditor().getDocument(), 28);
                        Dimension screen = sketchCanvas.getSize();

                        // Only scales down when the pasted content is larger than the canvas.
                        // Smaller content keeps the current scale.
                        if (bounds.width > screen.width
                                || bounds.height > screen.height) {

                            autoScale();
                        }
                        //add current scale to the history
                        getEditor().saveScaleToHistory(getScale());
                    }
                };
                // Bounds and canvas size are read on the event dispatch thread. The task runs at
                // once if already there, otherwise it is queued.
                if (SwingUtilities.isEventDispatchThread()) {
                    r.run();
                } else {
                    SwingUtilities.invokeLater(r);
                }
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doAromatize(boolean v) {
        beginHourglass();
        try {
            if (v) {
                sketchCanvas.aromatize(getUserSettings().getAromatizeMethod());
            } else {
                sketchCanvas.dearomatize();
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doRegenBonds() {
        regenBonds(0);
    }

    public void doHydrogenize(boolean v) {
        beginHourglass();
        try {
            sketchCanvas.hydrogenize(11, v);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doClean(int dim) {
        cleanActionPerformed(dim, 0);
    }

    public void clean2D() {
        cleanActionPerformed(2, 0);
    }

    public void clean3D() {
        cleanActionPerformed(3, 0);
    }

    public void doClean2dWedgeBonds() {
        Molecule m = getMol();
        clean2dWedgeBonds(0, m);
    }

    /**
     * Shows the conformers of a molecule.
     */
    protected void showConformers(int icell, Molecule m) {
        try {
            // The conformer view is loaded by name through MarvinModule. Any reflection failure is
            // only reported.
            MarvinModule mm = (MarvinModule) MarvinModule.load("view.swing.ShowConformers",
                new Class[]{Integer.TYPE, Molecule.class, MolPanel.class, ErrorDisplay.class},
                new Object[]{Integer.valueOf(icell), m, this, errorDisplay}, this);
            mm.modfunc(null);
        } catch (ClassNotFoundException ex) {
            errorDisplay.error(ex);
        } catch (NoSuchMethodException ex) {
            errorDisplay.error(ex);
        } catch (InstantiationException ex) {
            errorDisplay.error(ex);
        } catch (IllegalAccessException ex) {
            errorDisplay.error(ex);
        } catch (InvocationTargetException ex) {
            errorDisplay.error(ex);
        }
    }

    public void doClean3dSelConf() {
        Molecule m = getMol();
        clean3dSelConf(0, m);
    }

    public void doResetView() {
        MolEditor med = sketchCanvas.getEditor();
        MDocument document = med.getDocument();
        // The selected page is read before the reset so it can be restored afterwards.
        int selectedPage = 0;
        if (med.isMultipageEnabled()) {
            selectedPage = document.getPageSettings().getSelectedPage();
        }

        MolPainter painter = med.getPainter();
        painter.resetMolPainter();
        sketchCanvas.reset();
        keyboardInput.clear();

        backToSketching(true);
        painter.setBoundsFor(document);
        autoScale();
        setScale(28.0);
        // Forces setScrollbars to center the molecule instead of keeping the old position.
        scrlpos = false;
        setScrollbars();

        if (med.isMultipageEnabled()) {
            // Pages are fitted both before and after restoring the selected page.
            fitPage(document.getPageSettings());
            document.getPageSettings().setSelectedPage(selectedPage);
            fitPage(document.getPageSettings());
        }
    }

    public void doSaveImage() {
        try {
            if (showSaveImageFileChooser(3)) {
                sketchCanvas.saveImage();
            }
        } catch (OutOfMemoryError ome) {
            getErrorDisplay().error("The JVM has run out of memory. Try to lower scale.", ome);
        } catch (Exception e) {
            getErrorDisplay().error(e);
        }
    }

    public void doInsertName() {
        MDocument doc = getMol().getDocument();
        int no = doc.getObjectCount();
        MNameTextBox textBox = null;
        // Reuses the first MNameTextBox in the document, so repeated calls never add a second one.
        for (int i = 0; i < no && textBox == null; i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MNameTextBox) {
                textBox = (MNameTextBox) o;
            }
        }
        if (textBox == null) {
            textBox = new MNameTextBox();
            textBox.setHorizontalAlignment(1);
            sketchCanvas.getPainter().alignNameBox(null, sketchCanvas.getMol(), textBox);
            doc.addObject(textBox);
        }
        getEditor().updateName(getMol(), true);
        updateNameBox();
        // Recorded in history after the name and box are updated, so undo restores the state
        // before the insert.
        getEditor().historize(false);
        sketchCanvas.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        beginHourglass();
        try {
            String cmd = ev.getActionCommand();

            // Timer events usually carry a null command. Mapping it to "" keeps startsWith from
            // failing and lets the source check run.
            cmd = cmd != null ? cmd : "";
            if (cmd.startsWith("plugin_")) {
                pluginActionPerformed(cmd, 0);
            } else if (ev.getSource() == configurationSaveTimer) {
                savePersonalisation();
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    private void openMSpace() throws Exception {
        CallbackIface msw = loadMSpaceViewer("beldetia.marvin.space.gui.MSpaceFrameViewer");
        Window mspaceViewer = getMSpaceViewer(msw);
        msw.callback("setSketchPanel", this);
        mspaceViewer.setVisible(true);

        Molecule mol = sketchCanvas.getMol().cloneMolecule();
        Object o1 = msw.callback("addMoleculeToEmptyCell", mol);
        // The viewer reports failure by returning an Exception instead of throwing it. It is
        // rethrown here.
        if (o1 != null && o1 instanceof Exception) {
            throw (Exception) o1;
        }
    }

    /**
     * Empty implementation.
     */
    public void keyPressed(KeyEvent ev) {
    }

    /**
     * Empty implementation.
     */
    public void keyTyped(KeyEvent ev) {
    }

    /**
     * Empty implementation.
     */
    public void keyReleased(KeyEvent ev) {
    }

    void clearKeyin() {
        keyboardInput.clear();
    }

    public void doGenerics() {
        beginHourglass();
        try {
            DialogFactory df = (DialogFactory) MarvinModule.load("sketch.swing.GenericsDialogFactoryImpl", this);
            if (df != null) {
                df.setSketchPanel(this);
                df.showDialog();
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    private void loadAbbrevGroups() {

        if (abbrevgroupStorage == null) {
            return;
        }
        // If preloading already started, this waits for it and returns without adding another
        // listener. Interruption ends the wait silently.
        if (abbrevgroupStorage.isPreloadingStarted()) {
            try {
                abbrevgroupStorage.joinPreload();
            } catch (InterruptedException ex) {
                // do nothing
            }

            return;
        }

        final SketchPanel panel = this;

        // The listener is registered before startPreload so the finish event cannot be missed.
        abbrevgroupStorage.addProgressListener(new ProgressAdapter() {
            @Override
            public void progressFinished() {
                // The keyboard input may not exist yet when loading finishes, so it is created on
                // demand.
                if (keyboardInput == null) {
                    createKeyBoardInput();
                }
                keyboardInput.setAbbrevGroups(abbrevgroupStorage);

                fireChangeEvent(new SketchChangeEvent(panel, 3));
            }
        });

        abbrevgroupStorage.prepareLoading();
        abbrevgroupStorage.startPreload();
    }

    public void doAbbrevGroups() {
        beginHourglass();
        try {
            DialogFactory df = (DialogFactory) MarvinModule.load(
                    "sketch.swing.AbbrevGroupsDialogFactoryImpl", this);
            if (df != null) {
                df.setSketchPanel(this);
                AbbrevGroupsDialog agd = (AbbrevGroupsDialog) df.createDialog();
                if (abbrevgroupStorage != null) {
                    agd.setNames(
                            (String[]) abbrevgroupStorage.getAbbreviationNames().toArray(new String[0]));
                }
                agd.open();
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    private void initUserTemplates() {
        if (keyboardInput == null) {
            createKeyBoardInput();
        }

        // User abbreviations are collected off the calling thread. keyboardInput is created first
        // so setUsrAbbrevGroups finds it.
        Thread t = new Thread() {
            @Override
            public void run() {
                setUsrAbbrevGroups(templateHandler.getMoleculesWithAbbreviations());

            }

        };
        t.start();
    }

    private void createKeyBoardInput() {
        keyboardInput = new KeyboardInput(getEditor(), new KeyboardInput.KeyBufferListener() {
            public void keyBufferCleared() {
                repaint();
            }
        });
    }

    public void selectAbbrevGroup(final String s) {
        if (abbrevgroupStorage == null) {
            return;
        }
        Molecule m = abbrevgroupStorage.getAbbrevGroup(s);
        // An unknown abbreviation restores the default colors on the current piece and selects
        // nothing.
        if (m == null) {
            ColorSetUtil.copyDefaultSetColor(getEditor().getDocument(), getEditor().getPiece());
            return;
        }
        MolEditor medit = sketchCanvas.getEditor();
        // The center is computed with S-groups expanded so it covers every atom, then they are
        // contracted again.
        m.expandSgroups();
        DPoint3 p = m.calcCenter();
        m.moveTo(p);
        m.setLocation(new beldetia.struc.DPoint3(0, 0, 0));
        m.contractSgroups();
        m.getAtom(0).setXYZ(0, 0, 0);
        // The group is placed at the pointer position before a sketch mode is made from it.
        m.moveTo(medit.getPointerPos());
        SketchMode so = medit.createSM(m);
        pressButton(so, false);
        setPeriodicSystemVisible(false);
    }

    String getKeyinString() {
        return keyboardInput.getString();
    }

    String[] getKeyinPossibleCompletions() {
        return keyboardInput.getPossibleCompletions();
    }

    void pageDown() {
        Point p = sketchCanvas.getCorner();
        Dimension d = sketchCanvas.getSize();

        p.y += d.getHeight();

        MolEditor med = getEditor();
        Rectangle t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }

        int ymax = t.y + d.height / 2 + t.height;

        // Moves down by half a viewport while that stays before ymax. Otherwise it moves by the
        // remaining distance to ymax.
        if ((p.y + d.getHeight() / 2) < ymax) {
            scroll(0, (int) (d.getHeight() / 2));
        } else {
            scroll(0, (ymax - p.y));
        }
        sketchCanvas.repaint();

    }

    void pageUp() {
        Point p = sketchCanvas.getCorner();
        Dimension d = sketchCanvas.getSize();

        MolEditor med = getEditor();
        Rectangle t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }

        // Same lower limit as ymin in setScrollbars: the top of the bounding rectangle minus half
        // the viewport.
        int ymin = t.y - d.height / 2;

        // Moves up by half a viewport unless that would pass ymin. Otherwise it moves exactly to
        // ymin.
        if ((p.y - d.getHeight() / 2) > ymin) {
            scroll(0, (int) ((-1) * d.getHeight() / 2));
        } else {
            scroll(0, (ymin - p.y));
        }
        sketchCanvas.repaint();

    }

    public void centralizeMoleculeDisplay() {
        getEditor().getPainter().setCentralized(true);
        scrlpos = false;
        setScrollbars(false);
    }

    public int getScrollbarExt() {
        if (hscrollbar != null) {
            // Returns the thickness of whichever scrollbar exists, or 0 when there is none.
            return hscrollbar.getHeight();
        }
        if (vscrollbar != null) {
            return vscrollbar.getWidth();
        }
        return 0;
    }

    void scrollCanvas(int x, int y, boolean magnifying, boolean addToHist) {
        int xMin, yMin, xMax, yMax;

        // value limits of hscrollbar and vscrollbar
        xMin = hscrollbar.getMinimum();
        // The upper clamp is maximum minus extent minus 1, which is xmax - 1 in setScrollbars
        // terms. A clamped value therefore stays inside the range and never makes setScrollbars
        // extend it.
        xMax = hscrollbar.getMaximum() - hscrollbar.getModel().getExtent() - 1;
        yMin = vscrollbar.getMinimum();
        yMax = vscrollbar.getMaximum() - vscrollbar.getModel().getExtent() - 1;

        // set scrollbar to the value given as parameter
        setScrollbars(
                ((x < xMin) ? xMin : ((x > xMax) ? xMax : x)),
                ((y < yMin) ? yMin : ((y > yMax) ? yMax : y)),
                magnifying,
                addToHist);
    }

    public void setScrollbars() {
        setScrollbars(false, false);
    }

    public void setScrollbars(boolean addToHist) {
        setScrollbars(false, addToHist);
    }

    /**
     * Moves the view by dx, dy from the current scrollbar values. Does nothing until both
     * scrollbars exist.
     */
    public void adjustScrollbars(int dx, int dy, boolean magnifying, boolean addToHist) {
        synchronized (getMolPanelLock()) {
            if (hscrollbar == null || vscrollbar == null) {
                return;
            }
            setScrollbars(hscrollbar.getValue() + dx, vscrollbar.getValue() + dy, magnifying, addToHist);
        }
    }

    public void setScrollbars(boolean magnifying, boolean addToHist) {
        synchronized (getMolPanelLock()) {
            if (hscrollbar == null || vscrollbar == null) {
                return;
            }
            setScrollbars(hscrollbar.getValue(), vscrollbar.getValue(), magnifying, addToHist);
        }
    }

    /**
     * Core scrollbar update; the other overloads and scrollCanvas end here. The scroll range is
     * the molecule (or multipage) bounding rectangle shifted by half the viewport. Scrollbar
     * listeners are detached while the values change. Holds the panel lock so concurrent callers
     * cannot interleave.
     */
    void setScrollbars(int x, int y, boolean magnifying, boolean addToHist) {
        synchronized (getMolPanelLock()) {
            Dimension d = sketchCanvas.getSize();
            // Before layout the canvas has no size; there is no range to compute then, so nothing
            // changes.
            if (d.width <= 0 || d.height <= 0) {
                return;
            }

            // coordinate pair must keep the relative position in the range
            // 0.0 .. 1.0 when magnifying.
            double cx = 1, cy = 1;
            // When magnifying, x and y are first turned into fractions of the old range, so the
            // same relative spot is kept in the new range. Example: minimum 0, maximum 1000, width
            // 200 gives a range of 0..800, and x 400 gives cx 0.5.
            if (magnifying) {
                int xmin0 = hscrollbar.getMinimum();
                int ymin0 = vscrollbar.getMinimum();
                int xmax0 = hscrollbar.getMaximum() - d.width;
                int ymax0 = vscrollbar.getMaximum() - d.height;
                int xdiff = xmax0 - xmin0;
                int ydiff = ymax0 - ymin0;
                // Guards against dividing by zero when the old range is empty. cx and cy then hold
                // plain offsets, not fractions.
                if (xdiff != 0 && ydiff != 0) {
                    cx = (x - xmin0) / (double) (xdiff);
                    cy = (y - ymin0) / (double) (ydiff);
                } else {
                    cx = x - xmin0;
                    cy = y - ymin0;
                }
            }

            MolEditor med = getEditor();
            Rectangle t;
            if (med.isMultipageEnabled()) {
                t = med.calcMultipageBoundingRectangle();
            } else {
                t = med.calcMolBoundingRectangle();
            }

            // Example: t.x 100, t.width 300 and a viewport width of 200 give xmin 0 and xmax 300.
            int xmin = t.x - d.width / 2;
            int ymin = t.y - d.height / 2;
            int xmax = xmin + t.width;
            int ymax = ymin + t.height;

            // scrlpos false means the next call centers the molecule and ignores x and y. It is
            // then set true so later calls keep the requested position.
            if (scrlpos) {
                if (magnifying) {
                    // The .5 rounds to the nearest pixel instead of truncating.
                    x = (int) (cx * (xmax - xmin) + xmin + .5);
                    y = (int) (cy * (ymax - ymin) + ymin + .5);
                }
                // extend the range so that it contains the coordinates
                if (x < xmin) {
                    xmin = x;
                } else if (x >= xmax) {
                    xmax = x + 1;
                }
                if (y < ymin) {
                    ymin = y;
                } else if (y >= ymax) {
                    ymax = y + 1;
                }
            } else {
                // molecule is in the center of scrollbars
                x = (xmax + xmin) / 2;
                y = (ymax + ymin) / 2;
                scrlpos = true;
            }

            // Detached so setValues does not call this panel's adjustmentValueChanged and recurse
            // into another scrollbar update.
            hscrollbar.removeAdjustmentListener(this);
            vscrollbar.removeAdjustmentListener(this);
            // The maximum is xmax plus the extent, so the value can run from xmin to xmax.
            // Example: setValues(150, 200, 0, 500).
            hscrollbar.setValues(x, d.width, xmin, xmax + d.width);
            vscrollbar.setValues(y, d.height, ymin, ymax + d.height);
            hscrollbar.addAdjustmentListener(this);
            vscrollbar.addAdjustmentListener(this);
            sketchCanvas.setCorner(x, y, addToHist);
            med.setScrollBarValuesToHist(xmin, xmax, ymin, ymax);
            med.updateMultipage(sketchCanvas.getSize());

            if (hasStatusBar) {
                getStatusBar().update();
            }

            // Scrollbars are disabled for an empty editor or a disabled canvas but still get their
            // values.
            if (getEditor().isEmpty() || !sketchCanvas.isEnabled()) {
                hscrollbar.setEnabled(false);
                vscrollbar.setEnabled(false);
            } else {
                hscrollbar.setEnabled(true);
                vscrollbar.setEnabled(true);
            }
        }
    }

}
