package beldetia.marvin.sketch.swing;

import static beldetia.marvin.uif.module.GUIActions.action;

import beldetia.marvin.sketch.ArrowSM;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.ChainSM;
import beldetia.marvin.sketch.ChangeSM;
import beldetia.marvin.sketch.EraseSM;
import beldetia.marvin.sketch.LassoSelectSM;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.StructureSelectSM;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.Sgroup;
import java.awt.Container;
import java.io.IOException;
import java.util.function.Supplier;
import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The sketcher's menu bar, tool bar and popups ("object", "atom", "bond", "edit"), built from
 * default_configuration.xml (or viewonly_configuration.xml, a "menuconfig" or
 * "serializedMenuconfig" file of the same format). Each action ID runs the SketchPanel job of
 * that name: "doX" calls doX(), "doX:arg" calls doX(arg); the Mode IDs set their sketch modes,
 * "atom:N" and "bond:N" the element and bond tools.
 */
public class SketchGUIModule extends GUIModule {
    private static final String[] PAGE_ACTIONS = {"doFitPageWidth", "doFitPageHeight", "doFitPage",
        "doPreviousPage", "doNextPage", "doFirstPage", "doLastPage", "doGoToPageFromMenu"};

    private final SketchPanel panel;
    private final SketchChangeListener pagesListener = new SketchChangeListener() {
        public void stateChanged(SketchChangeEvent e) {
            updatePageActions();
        }
    };

    public SketchGUIModule(SketchPanel p, String serializedConfigURL) throws ConfigurationException {
        panel = p;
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
        updatePageActions();
        p.addSketchChangeListener(pagesListener);
    }

    /** The page commands are enabled only for a multipage document. */
    private void updatePageActions() {
        boolean multi = panel.getEditor().getDocument().getPageSettings().isMultiPageEnabled();
        for (String id : PAGE_ACTIONS) {
            getActions().getAction(id).setEnabled(multi);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        panel.removeSketchChangeListener(pagesListener);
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

    private PointedObject pointed() {
        return ed().getObjectForPopup();
    }

    private Action mode(final Supplier<SketchMode> sm) {
        return action(() -> panel.setSketchMode(sm.get(), false, false, false, true));
    }

    @Override
    protected Action createAction(final String id) {
        final SketchPanel p = panel;
        if (id.startsWith("atom:") || id.startsWith("bond:")) {
            final int n;
            try {
                n = Integer.parseInt(id.substring(5));
            } catch (NumberFormatException e) {
                return null;
            }
            if (id.startsWith("bond:")) {
                return n >= 1 && n <= 3 ? mode(() -> new BondSM(ed(), n)) : null;
            }
            return n >= 1 && n <= PeriodicSystem.getElementCount() ? mode(() -> new AtomSM(ed(), new MolAtom(n))) : null;
        }
        switch (id) {
        // Mode action IDs
        case "rectangleSelectMode": return mode(() -> new RectangleSelectSM(ed()));
        case "lassoSelectMode": return mode(() -> new LassoSelectSM(ed()));
        case "moleculeSelectMode": return mode(() -> new StructureSelectSM(ed()));
        case "eraseMode": return mode(() -> new EraseSM(ed()));
        case "insertChain": return mode(() -> new ChainSM(ed()));
        case "insertElectronFlow": case "insertElectronFlow2":
        case "reactionArrow0": case "reactionArrow1": case "reactionArrow2": case "reactionArrow3":
            return mode(() -> new ArrowSM(ed(), id));
        case "boldMode": case "increaseCharge": case "decreaseCharge": case "Merge3DMapping":
        case "radical.radN": case "radical.rad0": case "radical.rad1": case "lonePair.lpN":
            return mode(() -> new ChangeSM(ed(), id));
        // File
        case "doNew": return action(p::doNew);
        case "doOpen": return action(p::doOpen);
        case "doAppend": return action(p::doAppend);
        case "doOpenImage": return action(p::doOpenImage);
        case "doSave": return action(p::doSave);
        case "doSaveAs": return action(p::doSaveAs);
        case "doSaveImage": return action(p::doSaveImage);
        case "doPrint": return action(p::doPrint);
        case "doDocumentSettings": return action(p::doDocumentSettings);
        case "doAddNewSubstituent": return action(p::doAddNewSubstituent);
        case "doTransfer": return action(p::doTransfer);
        case "doClose": return action(p::doClose);
        case "exit": return action(p::exit);
        // Edit
        case "doUndo": return action(p::doUndo);
        case "doRedo": return action(p::doRedo);
        case "doCut": return action(p::doCut);
        case "doCopy": return action(p::doCopy);
        case "doCopySMILES": return action(p::doCopySMILES);
        case "doCopyAs": return action(p::doCopyAs);
        case "doPaste": return action(p::doPaste);
        case "doDeleteSelection": return action(p::doDeleteSelection);
        case "doSelectAll": return action(p::doSelectAll);
        case "doSource": return action(p::doSource);
        case "doSourcename": return action(p::doSourcename);
        case "doFormat": return action(p::doFormat);
        case "doFormatMolecule": return action(p::doFormatMolecule);
        case "doSetSelectionMove:-1": return action(() -> p.doSetSelectionMove(-1));
        case "doSetSelectionMove:0": return action(() -> p.doSetSelectionMove(0));
        case "doSetSelectionMove:1": return action(() -> p.doSetSelectionMove(1));
        case "doSetSelectionMove:2": return action(() -> p.doSetSelectionMove(2));
        case "doSetSelection3DRotationMode:-1": return action(() -> p.doSetSelection3DRotationMode(-1));
        case "doSetSelection3DRotationMode:0": return action(() -> p.doSetSelection3DRotationMode(0));
        case "doSetSelection3DRotationMode:1": return action(() -> p.doSetSelection3DRotationMode(1));
        case "doSetSelection3DRotationMode:2": return action(() -> p.doSetSelection3DRotationMode(2));
        case "doSetSelection3DRotationMode:3": return action(() -> p.doSetSelection3DRotationMode(3));
        case "doSetSelection3DRotationMode:4": return action(() -> p.doSetSelection3DRotationMode(4));
        case "doSetSelection3DRotationMode:5": return action(() -> p.doSetSelection3DRotationMode(5));
        // View
        case "zoomIn": return action(() -> p.setMagnification(p.getScale() / SketchPanel.DEFAULT_SCALE * 1.5));
        case "zoomOut": return action(() -> p.setMagnification(p.getScale() / SketchPanel.DEFAULT_SCALE / 1.5));
        case "zoom100": return action(() -> p.setMagnification(1));
        case "doFit": return action(p::doFit);
        case "doResetView": return action(p::doResetView);
        case "centralizeMoleculeDisplay": return action(p::centralizeMoleculeDisplay);
        case "zoomToScaffold": return action(p::zoomToScaffold);
        case "doFitPageWidth": return action(p::doFitPageWidth);
        case "doFitPageHeight": return action(p::doFitPageHeight);
        case "doFitPage": return action(p::doFitPage);
        case "doFirstPage": return action(p::doFirstPage);
        case "doPreviousPage": return action(p::doPreviousPage);
        case "doNextPage": return action(p::doNextPage);
        case "doLastPage": return action(p::doLastPage);
        case "doGoToPageFromMenu": return action(p::doGoToPageFromMenu);
        case "doGoToPage": return action(p::doGoToPage);
        case "doSetToolbarVisible": return action(() -> p.doSetToolbarVisible(!p.isToolbarVisible()));
        case "doSetStatusBarVisible": return action(() -> p.doSetStatusBarVisible(!p.isStatusBarVisible()));
        case "doSetDetachMode": return action(() -> p.doSetDetachMode(!p.isDetached()));
        case "makeMyFrame": return action(p::makeMyFrame);
        case "periodicSystem": return action(() -> p.setPeriodicSystemVisible(!p.isPeriodicSystemVisible()));
        case "templates": return action(() -> p.setTemplateWindowVisible(!p.isTemplateWindowVisible()));
        case "doOpenMView": return action(p::doOpenMView);
        case "doOpenMView3D": return action(p::doOpenMView3D);
        case "doOpenMSpace": return action(p::doOpenMSpace);
        case "showCustomizeDialog": return action(p::showCustomizeDialog);
        case "showGUIConfigurationDialog": return action(p::showGUIConfigurationDialog);
        case "showStartupSelector": return action(p::showStartupSelector);
        // Insert and groups
        case "doCreateGroup": return action(() -> p.doCreateGroup(Sgroup.ST_SUPERATOM));
        case "doEditSgroup": return action(() -> p.doEditSgroup(pointed()));
        case "doExpandSgroup": return action(() -> p.doExpandSgroup(pointed()));
        case "doContractSgroup": return action(() -> p.doContractSgroup(pointed()));
        case "doUngroupSgroup": return action(() -> p.doUngroupSgroup(pointed()));
        case "doRemoveSgroup": return action(() -> p.doRemoveSgroup(pointed()));
        case "doMergeBrackets": return action(p::doMergeBrackets);
        case "doAttachData": return action(() -> p.doAttachData(ed().hasSelection() ? ed().getSelectionDocument() : pointed()));
        case "doEditData": return action(p::doEditData);
        case "doDeleteData": return action(p::doDeleteData);
        case "doAddMulticenter": return action(p::doAddMulticenter);
        case "doCreateMarkush": return action(p::doCreateMarkush);
        case "doInsertName": return action(p::doInsertName);
        case "doAbbrevGroups": return action(p::doAbbrevGroups);
        case "doGenerics": return action(p::doGenerics);
        case "doRlogic": return action(p::doRlogic);
        case "atomProperties": return action(() -> {
                if (pointed() instanceof AtomPO) {
                    p.showAtomPropertyEditorDialog(((AtomPO) pointed()).getAtom());
                }
            });
        case "moleculeProperties": return action(() -> p.showMoleculePropertyEditorDialog(p.getMol()));
        // Structure
        case "doClean:2": return action(() -> p.doClean(2));
        case "doClean:3": return action(() -> p.doClean(3));
        case "doClean2dWedgeBonds": return action(p::doClean2dWedgeBonds);
        case "doClean3dSelConf": return action(p::doClean3dSelConf);
        case "doAromatize:true": return action(() -> p.doAromatize(true));
        case "doAromatize:false": return action(() -> p.doAromatize(false));
        case "doHydrogenize:true": return action(() -> p.doHydrogenize(true));
        case "doHydrogenize:false": return action(() -> p.doHydrogenize(false));
        case "doRegenBonds": return action(p::doRegenBonds);
        case "doHflip": return action(p::doHflip);
        case "doVflip": return action(p::doVflip);
        case "doGroupFlip": return action(p::doGroupFlip);
        case "doCanvasFlip": return action(p::doCanvasFlip);
        case "doMirror:horizontal": return action(() -> p.doMirror(MolEditor.MIRROR_HORIZONTAL));
        case "doMirror:vertical": return action(() -> p.doMirror(MolEditor.MIRROR_VERTICAL));
        case "doAlign:left": return action(() -> p.doAlign(MolEditor.ALIGN_LEFT));
        case "doAlign:hcenter": return action(() -> p.doAlign(MolEditor.ALIGN_HCENTER));
        case "doAlign:right": return action(() -> p.doAlign(MolEditor.ALIGN_RIGHT));
        case "doAlign:top": return action(() -> p.doAlign(MolEditor.ALIGN_TOP));
        case "doAlign:vcenter": return action(() -> p.doAlign(MolEditor.ALIGN_VCENTER));
        case "doAlign:bottom": return action(() -> p.doAlign(MolEditor.ALIGN_BOTTOM));
        case "doDistribute:horizontal": return action(() -> p.doDistribute(MolEditor.DISTRIBUTE_HORIZONTAL));
        case "doDistribute:vertical": return action(() -> p.doDistribute(MolEditor.DISTRIBUTE_VERTICAL));
        case "invertSelection": return action(() -> p.invertSelection(false));
        case "doPlane3D": return action(p::doPlane3D);
        case "doDirected3DMerge": return action(p::doDirected3DMerge);
        case "doAbsc": return action(p::doAbsc);
        case "doDelabsc": return action(p::doDelabsc);
        case "doMapAtoms": return action(() -> p.doMapAtoms(0));
        case "doUnmapAtoms": return action(p::doUnmapAtoms);
        // Tools and help
        case "doOpenWithChemicalizeOrg": return action(p::doOpenWithChemicalizeOrg);
        case "doOpenWithPubChem": return action(p::doOpenWithPubChem);
        case "doOpenWithChemSpider": return action(p::doOpenWithChemSpider);
        case "doLicenses": return action(p::doLicenses);
        case "about": return action(() -> JOptionPane.showMessageDialog(p, p.getAppletInfo(), "About",
                JOptionPane.INFORMATION_MESSAGE));
        default: return null;
        }
    }
}
