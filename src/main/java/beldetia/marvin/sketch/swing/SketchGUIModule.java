/*
 * Builds the sketcher's GUI from XML configurations and turns each action ID into a Swing action
 * on the panel. createAction splits an ID at its first colon into a job and an argument. Listed
 * jobs map to sketch-mode factories or inline panel calls, and every other job is matched by
 * reflection to a public void SketchPanel method. The enabled state of the page, chiral-flag and
 * selection-transform actions follows the panel through a sketch change listener and the
 * "moreEnabled" property. Each change of the GUI registry places the Recent Files menu.
 */
package beldetia.marvin.sketch.swing;

import static beldetia.marvin.uif.module.GUIActions.action;

import beldetia.marvin.sketch.ArrowSM;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.ChainSM;
import beldetia.marvin.sketch.ChangeSM;
import beldetia.marvin.sketch.EraseSM;
import beldetia.marvin.sketch.LassoSelectSM;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.StructureSelectSM;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIActions;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.Sgroup;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Supplier;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The sketcher's menus, tool bar and popups. Action IDs: Mode IDs, "atom:N", "bond:N" set modes;
 * others name a panel job: "x" runs x() or x(pointed object), "x:arg" x(number, boolean or
 * MolEditor constant); "pointedBond:N" gives the pointed bond type N, or erases it for 0.
 */
public class SketchGUIModule extends GUIModule {
    /**
     * The page commands that updatePageActions enables or disables together.
     */
    private static final String[] PAGE_ACTIONS = {"doFitPageWidth", "doFitPageHeight", "doFitPage",
        "doPreviousPage", "doNextPage", "doFirstPage", "doLastPage", "doGoToPageFromMenu"};

    private final SketchPanel panel;
    /**
     * Kept in a field so dispose can remove the same listener; the intersection cast makes the
     * lambda serializable.
     */
    private final transient SketchChangeListener changeListener = (SketchChangeListener & Serializable) e -> updateActions();
    /** File > Recent Files: the user settings' recent files, listed when it opens; an item opens its file. */
    private final JMenu recentFiles = new JMenu("Recent Files") {
        @Override
        public void setPopupMenuVisible(boolean b) {
            // The items are rebuilt each time the popup opens, so the menu shows the recent-file
            // list as it is at that moment.
            if (b) {
                removeAll();
                for (File f : panel.getUserSettings().getSketchRecentFileList()) {
                    // Each lambda captures its own f, so each item opens the file it was built
                    // for.
                    add(GUIActions.action(() -> panel.setMol(f, null))).setText(f.getPath());
                }
            }
            super.setPopupMenuVisible(b);
        }
    };

    /**
     * Registers the two built-in configurations, then applies either the personal settings at the
     * given URL or the default one; an IOException becomes a ConfigurationException. The
     * "guiRegistry" listener is added before any configuration is loaded, so a registry change
     * during loading is not missed.
     */
    public SketchGUIModule(SketchPanel p, String serializedConfigURL) throws ConfigurationException {
        panel = p;
        addPropertyChangeListener("guiRegistry", (PropertyChangeListener & Serializable) e -> addRecentFiles());
        addConfiguration("Default", SketchPanel.class.getResource("default_configuration.xml"));
        addConfiguration("View only", SketchPanel.class.getResource("viewonly_configuration.xml"));
        try {
            if (serializedConfigURL != null) {
                loadPersonalisation(serializedConfigURL, null);
            } else {
                selectConfiguration("Default");
            }
        } catch (IOException e) {
            throw new ConfigurationException("Cannot load the GUI configuration", e);
        }
        // Sets the first enabled states; later panel events rerun the same update.
        updateActions();
        p.addSketchChangeListener(changeListener);
        p.addPropertyChangeListener("moreEnabled", (PropertyChangeListener & Serializable) e -> updateActions());
    }

    private void updateActions() {
        // This action depends only on the panel, so it is updated even before the editor exists.
        getActions().getAction("setPeriodicSystemVisible:true").setEnabled(panel.isPeriodicSystemEnabled());
        // A panel that is being read back fires before its canvas has its editor.
        if (panel.getEditor() != null) {
            updatePageActions();
            updateStructureActions();
        }
    }

    /** The page commands are enabled only for a multipage document. */
    private void updatePageActions() {
        boolean multi = panel.getEditor().getDocument().getPageSettings().isMultiPageEnabled();
        for (String id : PAGE_ACTIONS) {
            getActions().getAction(id).setEnabled(multi);
        }
    }

    /** The chiral flag and the selection transform commands are enabled only where they can act. */
    private void updateStructureActions() {
        getActions().getAction("doAbsc").setEnabled(panel.canSetAbsChiral());
        getActions().getAction("doDelabsc").setEnabled(panel.canRemoveAbsChiral());
        // One loop covers both families: move IDs run from -1 to 2 and 3D rotation IDs from -1 to
        // 5, so for example i = 4 updates only doSetSelection3DRotationMode:4.
        for (int i = -1; i <= 5; i++) {
            if (i <= 2) {
                getActions().getAction("doSetSelectionMove:" + i).setEnabled(panel.isSelectionTransformModeEnabled(i));
            }
            getActions().getAction("doSetSelection3DRotationMode:" + i).setEnabled(panel.isRotation3DTransformModeEnabled(i));
        }
    }

    /** Puts Recent Files after Open in a File menu that has Open. */
    private void addRecentFiles() {
        JMenu file = getMenu("file");
        // The loop stops once Recent Files sits in this menu's popup, so repeated registry events,
        // and the insert shifting later items, never add it twice; without a File menu nothing
        // happens.
        for (int i = 0; file != null && recentFiles.getParent() != file.getPopupMenu() && i < file.getItemCount(); i++) {
            // The item is matched by its action object, not its text, so Recent Files follows Open
            // wherever the configuration puts it.
            if (file.getItem(i) != null && file.getItem(i).getAction() == getActions().getAction("doOpen")) {
                file.insert(recentFiles, i + 1);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removes the listener added in the constructor, so panel changes stop updating this
        // module's actions.
        panel.removeSketchChangeListener(changeListener);
    }

    public JMenuBar getViewButtonMenuBar() {
        return getMenuBar("viewButton");
    }

    public void populateHelpMenu(Container menu) {
        JMenuItem about = new JMenuItem(getActions().getAction("about"));
        about.setText("About");
        menu.add(about);
    }

    private MolEditor ed() {
        return panel.getEditor();
    }

    /**
     * A serializable Supplier, so the mode factories held inside actions can be written with them.
     */
    private interface ModeMaker extends Supplier<SketchMode>, Serializable { }

    private Action mode(final ModeMaker sm) {
        // Each activation builds a new mode from the factory, so no mode object is shared between
        // uses.
        return action(() -> panel.setSketchMode(sm.get(), false, false, false, true));
    }

    @Override
    protected Action createAction(final String id) {
        final SketchPanel p = panel;
        // Only the first colon splits, so "x:a:b" gives the job x and the argument "a:b".
        int colon = id.indexOf(':');
        String job = colon < 0 ? id : id.substring(0, colon);
        String arg = colon < 0 ? null : id.substring(colon + 1);
        switch (job) {
        case "rectangleSelectMode": return mode(() -> new RectangleSelectSM(ed()));
        case "lassoSelectMode": return mode(() -> new LassoSelectSM(ed()));
        case "moleculeSelectMode": return mode(() -> new StructureSelectSM(ed()));
        case "eraseMode": return mode(() -> new EraseSM(ed()));
        case "insertChain": return mode(() -> new ChainSM(ed()));
        case "insertElectronFlow": case "insertElectronFlow2":
        case "reactionArrow0": case "reactionArrow1": case "reactionArrow2": case "reactionArrow3":
            // The full ID is passed on, not only the job, so the mode can tell which arrow or
            // change is meant.
            return mode(() -> new ArrowSM(ed(), id));
        case "boldMode": case "increaseCharge": case "decreaseCharge": case "Merge3DMapping":
        case "radical.radN": case "radical.rad0": case "radical.rad1": case "lonePair.lpN":
            return mode(() -> new ChangeSM(ed(), id));
        case "atom": case "bond":
            // A missing or non-numeric argument gives 0, which both range checks reject, so such
            // IDs yield no action. For example, "bond:2" gives a BondSM with 2, and "atom:6" gives
            // an AtomSM with new MolAtom(6).
            final int n = arg != null && arg.matches("\\d+") ? Integer.parseInt(arg) : 0;
            if (job.equals("bond")) {
                return n >= 1 && n <= 3 ? mode(() -> new BondSM(ed(), n)) : null;
            }
            return n >= 1 && n <= PeriodicSystem.getElementCount() ? mode(() -> new AtomSM(ed(), new MolAtom(n))) : null;
        // The scale is first turned into a magnification relative to the default. For example, a
        // scale at twice the default zooms in to 3.0 and out to about 1.33.
        case "zoomIn": return action(() -> p.setMagnification(p.getScale() / SketchPanel.DEFAULT_SCALE * 1.5));
        case "zoomOut": return action(() -> p.setMagnification(p.getScale() / SketchPanel.DEFAULT_SCALE / 1.5));
        case "doSetToolbarVisible": return action(() -> {
                // Shows every tool bar if none is visible, and otherwise hides them all.
                boolean show = Arrays.stream(p.getToolbarIDs()).noneMatch(p::isToolbarVisible);
                p.doSetToolbarVisible(show);
                // The panel's flag is stale when the personal file hid the tool bars before docking.
                for (String t : p.getToolbarIDs()) {
                    p.setToolbarVisible(t, show);
                }
            });
        case "changeDim": return action(p::changeDim);
        case "doSetStatusBarVisible": return action(() -> p.doSetStatusBarVisible(!p.isStatusBarVisible()));
        case "doSetDetachMode": return action(() -> p.doSetDetachMode(!p.isDetached()));
        case "properties": return action(() -> properties(ed().getObjectForPopup()));
        // The argument is parsed only when the action runs, so a missing or non-numeric one throws
        // NumberFormatException then.
        case "pointedBond": return action(() -> pointedBond(Integer.parseInt(arg)));
        // The selection, if there is one, is the target; otherwise the object under the popup is.
        case "doAttachData": return action(() -> p.doAttachData(ed().hasSelection() ? ed().getSelectionDocument() : ed().getObjectForPopup()));
        case "exit": return action(() -> {
                // Exits only when the panel does not cancel it.
                if (!p.isExitCanceled()) {
                    p.exit();
                }
            });
        case "about": return action(() -> JOptionPane.showMessageDialog(p, p.getAppletInfo(), "About",
                JOptionPane.INFORMATION_MESSAGE));
        // Any other ID is resolved by reflection and yields null when the panel has no matching
        // method.
        default: return job(job, arg);
        }
    }

    /** The property editor of the pointed atom, bond or graphical object, else of the structure. */
    private void properties(PointedObject o) {
        if (o instanceof AtomPO) {
            panel.showAtomPropertyEditorDialog(((AtomPO) o).getAtom());
        } else if (o instanceof BondPO) {
            panel.showBondPropertyEditorDialog(((BondPO) o).getBond());
        } else if (o instanceof MObjectPO) {
            panel.getCanvas().showObjectPropertiesDialog(new MObject[] {((MObjectPO) o).getMObject()});
        } else {
            // With nothing pointed, or an object of another kind, the whole structure is edited.
            panel.showMoleculePropertyEditorDialog(ed().getMol());
        }
    }

    /** The bond popup's jobs act on the right-clicked bond. */
    private void pointedBond(int type) {
        PointedObject o = ed().getObjectForPopup();
        // A positive type changes the bond and records an undo step. Type 0 or below erases
        // instead, by running one press and release of an erase mode, the same steps a click in
        // that mode takes. A non-bond target only refreshes the controls.
        if (o instanceof BondPO && type > 0) {
            ((BondPO) o).getBond().setType(type);
            ed().historize(false);
        } else if (o instanceof BondPO) {
            SketchMode erase = new EraseSM(ed());
            erase.buttonDown(false, 0);
            erase.buttonUp(0, true);
        }
        panel.updateControls();
    }

    /** The pointed object; for a group job with nothing pointed, the group of the selection. */
    private PointedObject pointed(String job) {
        PointedObject o = ed().getObjectForPopup();
        // A group is sought only for a job ending in "Sgroup" with nothing pointed. The first
        // selected atom, in atom order, that belongs to a group decides which group is returned.
        for (MolAtom a : ed().getMol().getAtomArray()) {
            Sgroup sg = o == null && job.endsWith("Sgroup") && a.isSelected() ? ed().getMol().findSgroupOf(a) : null;
            if (sg != null) {
                return new SgroupPO(sg);
            }
        }
        return o;
    }

    private static Method method(String name, Class<?>... types) {
        try {
            Method m = SketchPanel.class.getMethod(name, types);
            // Methods that return a value are rejected, so only void jobs become actions.
            return m.getReturnType() == void.class ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The panel's void job x() or x(pointed object), or x(arg); null if there is none. */
    private Action job(String name, String arg) {
        Method m;
        Object value = null;
        // With no argument, x() is tried before x(Object), which then receives the pointed object.
        // "true" or "false" needs x(boolean). Any other argument needs x(int): a signed integer is
        // passed as it is (for example "doX:-1" passes -1), and otherwise the value of the
        // MolEditor static field of that name is passed.
        if (arg == null) {
            m = method(name);
            m = m != null ? m : method(name, Object.class);
        } else if (arg.equals("true") || arg.equals("false")) {
            m = method(name, boolean.class);
            value = Boolean.valueOf(arg);
        } else {
            m = method(name, int.class);
            try {
                value = arg.matches("-?\\d+") ? Integer.valueOf(arg) : MolEditor.class.getField(arg).get(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A name that is no accessible MolEditor field gives no action.
                return null;
            }
        }
        if (m == null) {
            return null;
        }
        final Class<?>[] types = m.getParameterTypes(); // kept instead of the Method, which is not serializable
        final Object v = value;
        return action(() -> {
            try {
                // The method is looked up again on each run from its name and the saved parameter
                // types.
                Method job = SketchPanel.class.getMethod(name, types);
                // A one-parameter job gets the parsed argument, or, for x(Object), the object
                // pointed at when the action runs.
                job.invoke(panel, job.getParameterCount() == 0 ? new Object[0]
                        : new Object[] {v != null ? v : pointed(name)});
            } catch (ReflectiveOperationException e) {
                // Unwraps InvocationTargetException, so the job's own exception becomes the cause
                // of the one rethrown.
                throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
            }
        });
    }
}
