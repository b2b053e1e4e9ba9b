package beldetia.marvin.sketch.swing;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.modules.GroupCreationDialogImpl;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif.AtomPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif.BondPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif.MoleculePropertyEditorDialog;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import java.awt.Container;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

public class SketchPanel extends MolPanel
        implements
            MouseListener,
            AdjustmentListener,
            PreferencesDialogProvider.ServiceContainer,
            PreferencesDialogProvider.CheckerContainer,
            ComponentListener,
            WindowListener,
            ChangeListener {

	//portkó canvas
	private SketchCanvas sketchCanvas = null;
	//rlogic/Rlogic szerkesztõ dialógus
	private CallbackIface rlogicDialog = null;

	private GroupCreationDialog groupCreationDialogHandler = null;

    /**
     * Initiates 3D merge with all aligned structures.
     */
    public void doDirected3DMerge() {
        // Leaves any special mode before merging.
        backToSketching(false);
        boolean merged = getEditor().edit(35);
        if (merged){
            SketchMode selsm = getLastSelectSM();
            setSketchMode(selsm, false, false, false, true);
            // Only a successful merge changes modes. Mode 5 still goes through the enable check,
            // so it may silently stay unset.
            doSetSelection3DRotationMode(5);
            repaint();
        }
    }

    /**
     * Initiates 3D plane of the selection.
     */
    public void doPlane3D(){
        // Leaves any special mode before the plane edit.
        backToSketching(false);
        getEditor().edit(34);
        sketchCanvas.repaint();
    }

    /**
     * Aligns selected objects.
     * @param cmd Alignment command.
     */
    public void doAlign(int cmd) {
    	getEditor().edit(cmd);
    	setScrollbars();
    	sketchCanvas.repaint();
        mbuttonfit();
    }

    /**
     * Spreads objects.
     * @param cmd Distribute command.
     */
	public void doDistribute(int cmd) {
		getEditor().edit(cmd);
    	sketchCanvas.repaint();
    	mbuttonfit();
	}	
	

    /**
     * Starts a group creation
     * @param group_type Group type to be created
     */
	public void doCreateGroup(int group_type) {
		beginHourglass();
		// The validation flag is set again on each call because the shared handler keeps whatever
		// the previous call left.
		getGroupCreationDialogHandler().validateOnCreation(getUserSettings().isvalidateSgroupsAtCreation());
		getGroupCreationDialogHandler().setGroupType(group_type);
		getGroupCreationDialogHandler().setMode("create");
		getGroupCreationDialogHandler().showDialog();
		endHourglass();
	}

	/**
     * Displays group parameters of a selected group.
	 * @param sgroup The selected S-Group.
     */
	public void openEditGroup(Sgroup sgroup) {
		beginHourglass();
		getGroupCreationDialogHandler().validateOnCreation(getUserSettings().isvalidateSgroupsAtCreation());
		// For type 10, only the parent s-group is handed to the dialog. If there is no parent, no
		// s-group is set at all.
		if (sgroup.getType() == 10) {
			if (sgroup.getParentSgroup() != null) {
				getGroupCreationDialogHandler().setSgroup(sgroup.getParentSgroup());
			}
		} else {
			getGroupCreationDialogHandler().setSgroup(sgroup);
		}
		endHourglass();
	}

	private GroupCreationDialog getGroupCreationDialogHandler() {
		// The handler is created once and reused. The disabled group types are read only at that
		// first creation.
		if (groupCreationDialogHandler == null) {
			groupCreationDialogHandler = new GroupCreationDialogImpl(this, getEditor(), getDisabledGroupTypes());
			groupCreationDialogHandler.addDialogListener(new DialogListener() {
				public void dialogShowing(JDialog dialog) {
					showWindow(dialog);
				}
				public void dialogClosing(JDialog dialog) {
					// The editor selection is cleared before the dialog closes, on every close.
					getEditor().unselect();
					closeGroupCreationDialog(dialog);
				}
			});
		}
		return groupCreationDialogHandler;
	}

    /**
     * Displays editor for sgroup represented by the <CODE>ppo</CODE> graphical
     * object with sgroup type specific property editor.
     * @param ppo Object corresponding to the s-group.
     */
    public void doEditSgroup(Object ppo) {
    	doSgroupAction("editSgroup", ppo);
    }

    /**
     * Merges the brackets of the s-groups.
     */
    public void doMergeBrackets() {
    	MolEditor med = getEditor();
    	med.mergeBrackets();
        sketchCanvas.repaint();
    }

    /**
     * Expands the <CODE>ppo</CODE> graphical object representing s-group or
     * structure.
     * @param ppo Object corresponding to the s-group.
     */
    public void doExpandSgroup(Object ppo) {
    	doSgroupAction("expandSgroup", ppo);
    }

    /**
     * Contrats the <CODE>ppo</CODE> graphical object representing s-group or
     * structure.
     * @param ppo Object corresponding to the s-group.
     */
    public void doContractSgroup(Object ppo) {
    	doSgroupAction("contractSgroup", ppo);
    }

    /**
     * Ungroups the <CODE>ppo</CODE> graphical object representing s-group.
     * @param ppo Object corresponding to the s-group.
     */
    public void doUngroupSgroup(Object ppo) {
    	doSgroupAction("ungroupSgroup", ppo);
    }

    /**
     * Removes the <CODE>ppo</CODE> graphical object representing s-group and
     * its structure.
     * @param ppo Object corresponding to the s-group.
     */
    public void doRemoveSgroup(Object ppo) {
    	doSgroupAction("removeSgroup", ppo);
    }

    /**
     * Performs an expand collapse or removal of a selected sgroup
     * @param cmd Name of the s-group action.
     * @param target Object corresponding to the s-group
     */
	private void doSgroupAction(String cmd, Object target) {
		// Callers must pass a PointedObject or null; any other type fails this cast. With null, no
		// s-group is found and the selection-wide branch below runs.
		PointedObject ppo = (PointedObject) target;
    	MolEditor med = getEditor();
    	Molecule mol = med.getMol();
        Sgroup sgroup = null;
        if (ppo != null) {
            // The s-group is resolved in stages, and a later stage overrides an earlier one. The
            // editor's current s-group comes first. If it is null, a bond falls back to its owning
            // s-group and an atom to the s-group that contains it. Then an SgroupAtom's own
            // s-group, or a directly pointed SgroupPO, replaces whatever was found before.
            SgroupPO spo = med.getSgroupPO();
            if (spo != null) {
                sgroup = spo.getSgroup();
            }
            if(spo==null && ppo instanceof BondPO){
            	spo = med.getSgroupPOfor((BondPO)ppo);
            	sgroup = spo.getSgroup();
            }
            if (spo==null && ppo instanceof AtomPO) {
                sgroup = getMol().findSgroupOf(((AtomPO) ppo).getAtom());
            }
            if (ppo instanceof AtomPO){
            	MolAtom atom = ((AtomPO) ppo).getAtom();
            	if (atom instanceof SgroupAtom) {
                    sgroup = ((SgroupAtom) atom).getSgroup();
                }
            }
            else if (ppo instanceof SgroupPO){
            	sgroup = ((SgroupPO)ppo).getSgroup();
            }
        }
        if (sgroup != null) {
            // The index is taken from the editor's molecule, so the edit codes below address
            // s-groups by their position in that molecule.
            int i = mol.indexOf(sgroup);
        	if (cmd.equals("contractSgroup")){
                med.edit(17, i);
        	}
        	else if (cmd.equals("expandSgroup")){
                med.edit(18, i);
        	}
        	else if (cmd.equals("ungroupSgroup")){
                med.edit(19, i);
        	}
        	else if (cmd.equals("removeSgroup")){
                med.edit(20, i);
        	}
        	else if (cmd.equals("editSgroup")){
                openEditGroup(sgroup);
        	}
        }
        else {
        	// No s-group was resolved, so the command applies to the selection or the whole
        	// structure. Ungroup uses code 24. Of the other commands, only expand maps to 23;
        	// every other command maps to 22.
        	if (cmd.equals("ungroupSgroup")) {
                if (med.hasSelection()) {
                    mol = med.getMolSelection();
                }
        		med.edit(24);
                // After ungrouping, a molecule whose input format starts with "peptide" has its
                // format set to "mrv". With a selection present, this is the selection molecule
                // rather than the editor's molecule.
                String inf = mol.getInputFormat();
                if (inf != null && inf.startsWith("peptide")) {
                    mol.setInputFormat("mrv");
                }
        	} else {
                med.edit(cmd.equals("expandSgroup") ? 23 : 22);
        	}
        }
        // This refresh runs for every command, including when no s-group was found.
        updateSketcherMenus();
        sketchCanvas.repaint(); setScrollbars(); mbuttonfit();
    }

    /**
     * Starts a <CODE>DataSgroup</CODE> attachement
     * @param object The <CODE>DataSgroup</CODE>s focused object
     */
	public void doAttachData(Object object) {
		Object selObject = getEditor().getDataSgroupObject(object);
		// Action 12 is used only when the focused object is the selection document and has no data
		// s-group object; every other case uses 32.
		int editorAction = (object == getEditor().getSelectionDocument() && selObject == null) ? 12 : 32;
		createAttachData(null, selObject, editorAction);
	}

	private void createAttachData(DataSgroup dataSgroup, Object selection, int action) {
		AttachDataDialog dialog = null;
		try {
			DialogFactory df = (DialogFactory) MarvinModule.
					load("beldetia.marvin.sketch.swing.modules.attachdatadialog.AttachDataDialogFactoryImpl", this);
			// If the factory cannot be loaded (null result or SecurityException), no dialog opens.
			// Only the SecurityException is reported.
			if (df != null) {
				df.setSketchPanel(this);
				dialog = (AttachDataDialog) df.createDialog();
			}
		} catch (SecurityException sex) {
			getErrorDisplay().firewallError(sex, null);
		}
		if (dialog != null) {
			dialog.setDataSgroup(dataSgroup);
			dialog.setSelection(selection);
			dialog.setEditorAction(action);
			dialog.open();
		}
	}

	public void doEditData() {
		DataSgroup currentDataSgroup = getEditor().getDataSgroupObject();
		doEditData(currentDataSgroup);
    }

	public void doEditData(DataSgroup currentDataSgroup) {
		// Editing passes no selection and action 13; a null data s-group is passed on unchanged.
		createAttachData(currentDataSgroup, null, 13);
	}

	public void doDeleteData() {
		doDeleteData(getEditor().getDataSgroupObject());
	}

	public void doDeleteData(DataSgroup dsg) {
		// A null data s-group does nothing. Otherwise it is removed with code 19, the same edit
		// code the ungroup command uses.
		if (dsg != null) {
			Molecule m = getEditor().getMol();
			int i = m.indexOf(dsg);
			getEditor().edit(19, i);
			updateSketcherMenus();
			sketchCanvas.repaint();
		}
	}

    /**
     * Opens format editor.
     */
    public void doFormat() {
        final MObject[] objects;
        final SelectionMolecule mol;
        if (getEditor().hasSelection()) {
            objects = getEditor().getSelectedMObjects();
            mol = getEditor().getSelectionMolecule();
        } else {
            objects = getEditor().getMObjects();
            mol = null;
        }
        // Checked only when assertions are enabled.
        assert objects != null;
        // There are three cases. No objects opens the molecule dialog, with null target when
        // nothing is selected. A selection with an empty molecule opens object properties.
        // Otherwise the combined format dialog opens.
        if (objects.length == 0) {
            showFormatMoleculeDialog(mol);
        } else if (mol != null && mol.isEmpty()) {
            getCanvas().showObjectPropertiesDialog(objects);
        } else {
            showFormatDialog(mol, objects);
        }
    }

    /**
     * Invokes format dialog.
     * @param molForFormat Molecule of what to format. It can be <CODE>null</CODE>.
     * @param objs Objects to format.
     */
    private void showFormatDialog(Object molForFormat, MObject[] objs) {
        beginHourglass();
        try {
            final CallbackIface mm = (CallbackIface)MarvinModule.load("sketch.swing.FormatDialog", this);
            if (mm != null) {
                mm.callback("setSketchPanel", this);
                mm.callback("setMObjects", objs);
                mm.callback("setMolecule", molForFormat);
                mm.callback("show", null);
            }
            // Repaints even when the module did not load.
            repaint();
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }

    /**
     * Invokes format molecule dialog.
     */
    public void doFormatMolecule() {
        showFormatMoleculeDialog(getEditor().hasSelection() ?
                getEditor().getSelectionMolecule() : null);
    }

	/**
     * Invokes format molecule dialog.
	 * @param target Target molecule.
	 */
	public void showFormatMoleculeDialog(Object target) {
        beginHourglass();
        try {
            CallbackIface mm = (CallbackIface)MarvinModule.load("sketch.swing.FormatMoleculeDialog", this);
            mm.callback("setSketchPanel", this);
            mm.callback("setMolecule", target);
            mm.callback("show", null);
            repaint();
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
	}

    public void showAtomPropertyEditorDialog(MolAtom target) {
    	final PropertyEditorDialog aped = new AtomPropertyEditorDialog(this, target);
        aped.showDialog();
        repaint();
        // The history is recorded only when the dialog reports a change that needs it.
        if (aped.needHistorize()) {
            getEditor().historize(true);
        }
    }

    public void showBondPropertyEditorDialog(MolBond target) {
    	final PropertyEditorDialog bped = new BondPropertyEditorDialog(this, target);
        bped.showDialog();
        repaint();
        if (bped.needHistorize()) {
            getEditor().historize(true);
        }
    }

    public void showMoleculePropertyEditorDialog(Molecule target) {
    	final PropertyEditorDialog mped = new MoleculePropertyEditorDialog(this, target);
        mped.showDialog();
        repaint();
        if (mped.needHistorize()) {
            getEditor().historize(true);
        }
    }

    /**
     * Maps atoms of selected reaction components, library templates,
     * sgroup children, pharmacophore atost or scaffolds.
     * @param method Mapping method.
     */
    public void doMapAtoms(int method) {
    	beginHourglass();
    	try {
    		sketchCanvas.mapAtoms(method);
    		// The change event fires only when mapping completes without a SecurityException.
    		fireChangeEvent();
    	} catch (SecurityException sex) {
    		getErrorDisplay().firewallError(sex, null);
    	} finally {
    		endHourglass();
    	}
    }

    /**
     * Removes map numbers of selected reaction components, library templates,
     * sgroup children, pharmacophore atost or scaffolds.
     */
    public void doUnmapAtoms() {
    	beginHourglass();
    	try {
            sketchCanvas.unmapAtoms();
    		// As with mapping, no change event fires if unmapping throws.
    		fireChangeEvent();
    	} catch (SecurityException sex) {
    		getErrorDisplay().firewallError(sex, null);
    	} finally {
    		endHourglass();
    	}
    }

    /**
     * Adds absc labels to all muls
     */
    public void doAbsc() {
        MolEditor med = getEditor();
        // The same edit code adds the labels with true and removes them with false.
        med.edit(13, true);
        updateControls();
    }

    /**
     * Removes all absc labels from muls
     */
    public void doDelabsc() {
        MolEditor med = getEditor();
        med.edit(13, false);
        updateControls();
    }

    public void doRlogic() {
        MolEditor med = getEditor();
        beginHourglass();
        CallbackIface f;
        try {
            // The dialog module is loaded once and cached. A SecurityException returns before
            // caching, so the next call tries to load it again.
            if ((f = rlogicDialog) == null) {
                f = (CallbackIface)MarvinModule.load("sketch.swing.RlogicDialog", this);
                f.callback("setSketchPanel", this);
                rlogicDialog = f;
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
        // Runs after the finally block has ended the hourglass. Each call passes the editor's
        // current molecule.
        f.callback("show", med.getMol());
    }

    public void doOpenMView() {
        setMarvinViewVisible(false);
    }

    public void doOpenMView3D() {
        setMarvinViewVisible(true);
    }

    public void doOpenMSpace() {
        // Any Throwable, including errors, is reported instead of being propagated.
        try {
            openMSpace();
        } catch (Throwable th) {
            getErrorDisplay().error("Error opening MarvinSpace", th);
        }
    }

    public void doDocumentSettings() {
        MolEditor med = getEditor();
        beginHourglass();
        try {
            final CallbackIface mm = (CallbackIface)
                MarvinModule.load("sketch.swing.DocumentSettings", this);
            if (mm != null) {
                mm.callback("setDocument", med.getDocument());
                mm.callback("setSketchPanel", this);
                mm.callback("setSketchCanvas", sketchCanvas);
                mm.callback("show", null);
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }

    public void doFitPageWidth() {
        fitPageWidth();
    }

    public void doFitPageHeight() {
        fitPageHeight();
    }

    public void doFitPage() {
        fitPage(getEditor().getDocument().getPageSettings());
    }

    public void doPreviousPage() {
        MolEditor med = getEditor();
        previousPage(med.getDocument().getPageSettings());
    }

    public void doNextPage() {
        MolEditor med = getEditor();
        nextPage(med.getDocument().getPageSettings());
    }

    public void doFirstPage() {
        MolEditor med = getEditor();
        firstPage(med.getDocument().getPageSettings());
    }

    public void doLastPage() {
        MolEditor med = getEditor();
        lastPage(med.getDocument().getPageSettings());
    }

    public void doGoToPageFromMenu() {
        MolEditor med = getEditor();
        beginHourglass();
        final CallbackIface mm;
        try {
            mm = (CallbackIface)MarvinModule.load("common.swing.IntegerDialog", this);
            if (mm != null) {
                mm.callback("setDocument", med.getDocument());
                mm.callback("setSketchPanel", this);
                mm.callback("setSketchCanvas", sketchCanvas);
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
        // This call only compiles because the catch returns. The final mm is then definitely
        // assigned on every path that reaches "show", which runs after the hourglass has ended.
        if (mm != null) {
            mm.callback("show", null);
        }
    }

    public void doFit() {
        beginHourglass();
        final CallbackIface mm;
        try {
            mm = (CallbackIface)MarvinModule.load("common.swing.Fit", this);
            if (mm != null) {
                mm.callback("setSketchPanel", this);
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
        // As in the page dialog, the catch's return keeps the final mm definitely assigned here,
        // and "show" runs outside the hourglass.
        if (mm != null) {
            mm.callback("show", null);
        }
    }

    public void doSetDetachMode(boolean s) {
        // The steps run under the panel lock. The parent is revalidated and the applet menu bar
        // repainted before the detached state is recorded.
        synchronized (getMolPanelLock()) {
            setWinmode(s);
            setButtonmode(s);
            final Container p = getParent();
            if (p != null) {
                p.validate();
            }
            if (applet != null) {
                final JMenuBar menuBar = applet.getJMenuBar();
                if (menuBar != null) {
                    menuBar.repaint();
                }
            }
            setDetached0(s);
        }
    }

    public void doSetToolbarVisible(boolean visible) {
        setToolbarVisible(visible);
    }

    // ############# Selection Transform mode #############

    /**
     * @return  Returns true if the selection transform mode is enabled
     *          based on the available selected objects.
     */
    public boolean isSelectionTransformModeEnabled(int mode) {
        // Without a selection, every mode is disabled, including -1.
        if (!getEditor().hasSelection()) {
            return false;
        }
        int npts = getEditor().getSelectedPointCount();
        if (mode == 0) {
            // Mode 0 calls pntAB(true) as a side effect of the check, before the point count is
            // tested.
            getEditor().pntAB(true);
            return npts > 0;
        } else if (mode == 1) {
            // Modes 1 and 2 need at least two selected points; mode 0 needs one.
            return npts > 1 && getEditor().canTransformStructure();
        } else if (mode == 2) {
            return npts > 1 && getEditor().can3DRotateStructure();
        } else if (mode == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return One of the selection transform modes (0, 1 or 2), or -1.
     */
    public int getSelectionTransformMode() {
        // Editor move modes 1, 2 and 3 map to selection modes 0, 1 and 2. Any other value,
        // including move mode 0, reports -1.
        if (getEditor().getMoveMode() == 1)
            return 0;
        if (getEditor().getMoveMode() == 2)
            return 1;
        if (getEditor().getMoveMode() == 3)
            return 2;
        return -1;
    }

    /**
     * Switches to the given transform mode.
     * @param i One of the transform modes (0, 1 or 2), or -1 for none.
     */
    public void doSetSelectionMove(int i) {
        int moveMode = 0;
        if (i == 0) {
            moveMode = 1;
        } else if (i == 1) {
            moveMode = 2;
        } else if (i == 2) {
            moveMode = 3;
        } else if (i == -1) {
            moveMode = 0;
        } else {
            // Unknown values return here before backToSketching, so they change no state.
            return;
        }
        // Leaves any special mode before the new move mode is applied.
        backToSketching(false);
        getEditor().setMoveMode(moveMode, moveMode != 0);
        sketchCanvas.repaint();
        fireChangeEvent(new SketchChangeEvent(this, 4));
    }

    /**
     * @return  Returns true if the transform mode is enabled
     *          based on the available selected objects.
     */
    public boolean isRotation3DTransformModeEnabled(int mode) {
        // Every 3D mode, including -1 (off), first requires selection mode 2 to be enabled. A
        // request to switch off is therefore ignored while no rotatable selection exists.
        if (!isSelectionTransformModeEnabled(2)) {
            return false;
        }
        // Mode 5 additionally needs at least two selected points and a group that can rotate in
        // 3D.
        if (mode == 5) {
            return getEditor().getSelectedPointCount() > 1
                    && getEditor().can3DRotateGroup();
        } else {
            return true;
        }
    }

    /**
     * @return The current 3D rotation mode (0 to 5), or -1.
     */
    public int getRotation3DTransformMode() {
        // Rotation modes 0 to 5 pass through unchanged; any other editor value is reported as -1.
        if (getEditor().get3DRotationMode() == 0) {
            return 0;
        }
        if (getEditor().get3DRotationMode() == 1) {
            return 1;
        }
        if (getEditor().get3DRotationMode() == 2) {
            return 2;
        }
        if (getEditor().get3DRotationMode() == 3) {
            return 3;
        }
        if (getEditor().get3DRotationMode() == 4) {
            return 4;
        }
        if (getEditor().get3DRotationMode() == 5) {
            return 5;
        }
        return -1;
    }

    /**
     * Switches to the given 3D rotator.
     * Sets the 3D transformer mode to <CODE>mode</CODE>.
     * @param mode One of the modes of the 3D rotator (0 to 5), or -1 to
     * switch 3D rotation off.
     */
    public void doSetSelection3DRotationMode(int mode) {
        if (!isRotation3DTransformModeEnabled(mode)) {
            return;
        }
        int rot3DMode;
        if (mode == 0) {
            rot3DMode = 0;
            // Only join-atom counts of 0, 1 or 2 produce a message; larger counts show nothing.
            showAxisChooserModeInformation(getEditor().
                    getSelectedStructureJoinAtoms().size());
        } else if (mode == 1) {
            rot3DMode = 1;
        } else if (mode == 2) {
            rot3DMode = 2;
        } else if (mode == 3) {
            rot3DMode = 3;
        } else if (mode == 4) {
            rot3DMode = 4;
        } else if (mode == 5) {
            // if the point has not yet defined, show the dialog to set it!
            int nb = getEditor().setRotationAxisPoint();
            if (nb == -1) {
                rot3DMode = showAxisChooserDialog();
            } else {
                rot3DMode = 5;
            }
        } else if (mode == -1) {
            rot3DMode = -1;
        } else {
            return;
        }
        // Leaves any special mode before both modes are updated.
        backToSketching(false);
        // Any active 3D rotation forces move mode 3; switching rotation off (-1) resets the move
        // mode to 0.
        getEditor().setMoveMode(rot3DMode != -1 ? 3 : 0, rot3DMode != -1);
        getEditor().set3DRotationMode(rot3DMode, rot3DMode != -1);
        sketchCanvas.repaint();
        // Rotation changes fire event type 6, while move-mode changes fire type 4.
        fireChangeEvent(new SketchChangeEvent(this, 6));
    }

    /**
     * Starts the inversion of the selected objects of the shown structures.
     * @param arbitary Use arbitary inversion point.
     */
    public void invertSelection(boolean arbitary) {
        if (arbitary) {
            // This message is shown before the edit starts, only for arbitrary-point inversion.
            JOptionPane.showMessageDialog(this,
                                          "Please select the center of the inversion.");
        }
        getEditor().edit(14, arbitary);
        this.sketchCanvas.repaint();
        this.updateControls();
    }

    /**
     * @param na Number of joining atoms of the selected parts of the structures.
     */
    private void showAxisChooserModeInformation(int na) {
        if (na == 0) {
            JOptionPane.showMessageDialog(this,
                    "There is no joining atom in the selected part, therefor no axis is defined for the rotation.\n" +
                            "Please define axis by selecting two atoms!");
        } else if (na == 1) {
            JOptionPane.showMessageDialog(this,
                    "There is one joining atom in the selected part, this is going to be the first point of the axis of the rotation.\n" +
                            "Please define the second point of the axis by selecting an atom!");
        } else if (na == 2) {
            JOptionPane.showMessageDialog(this,
                    "There are two joining atoms in the selected part, these are going to be the axis of the rotation.\n" +
                            "Please start the rotation!");
        }
    }

}
