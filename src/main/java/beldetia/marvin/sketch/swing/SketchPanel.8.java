package beldetia.marvin.sketch.swing;

import cb.aloe.swing.tools.DockPane;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.PagesActions;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PageSettings;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeListener;

public class SketchPanel extends MolPanel implements MouseListener,
                                                     AdjustmentListener,
                                                     PreferencesDialogProvider.ServiceContainer,
                                                     PreferencesDialogProvider.CheckerContainer,
                                                     ComponentListener,
                                                     WindowListener,
                                                     ChangeListener{
	private static long total = 0L;
    private static long live  = 0L;

    private SketchCanvas sketchCanvas = null;
	
    private DockPane dockPane = null;
	private boolean hasmenubar = true;
	private boolean hasbuttonmenubar = true;
	private boolean hasStatusBar = false;
	private JFrame mframe = null;
	private MolButton mbutton = null;
	private MolPainter mpainter = null;
	private JMenuBar viewButtonMenuBar = null;
	private PeriodicSystemDialog periodicSystemDialog;

	private boolean scrlpos;
	private double maxScale = 0.;

	private JRootPane rootPane;

	private transient DnD sketchDnD = null;
	private CallbackIface rlogicDialog = null;
	private GroupCreationDialog groupCreationDialogHandler = null;
	
	private SketchGUIModule guiModule;
	private boolean toolbarVisible = true;
	private boolean detached;
	private MoleculeProvider moleculeProvider;
	
	/**
	 * Walks depth-first, with an explicit stack, through every atom reachable from the ligands of
	 * the selected part. The set s makes each atom visited once, so ring closures do not loop.
	 * Each atom's index in its own parent is used to pick the atom in mol, and mol's parity for
	 * that index is written into that atom's flags.
	 */
	private void calculateAllAtomParities(Molecule mol, MoleculeGraph selectedPart) {
		Stack<MolAtom> q = new Stack<MolAtom>();
		Set<MolAtom> s = new HashSet<MolAtom>();
		// Push ligands of endpoints to q
		for (MolAtom x : selectedPart.getAtomArray()) {
			for (MolAtom y : x.getLigands()) {
				if (!s.contains(y)) {
					s.add(y);
					q.push(y);
				}
				// Traverse the connected atoms and copy their parities
				while (!q.empty()) {
					MolAtom z = q.pop();
					int idx = z.getParent().indexOf(z);
					MolAtom a = mol.getAtom(idx);
					int p = mol.getParity(idx);
					a.setFlags(p, 7);
					for (MolAtom l : z.getLigands()) {
						if (!s.contains(l)) {
							s.add(l);
							q.push(l);
						}
					}
				}
			}
		}
	}

    /**
     * Returns false without cleaning when no 2D templates are loaded, whether null or empty.
     */
    private boolean templateBasedClean(Molecule mol, String cleanOptions) {
    	Molecule[] clean2DTemplates = getTemplateHandler().getClean2DTemplates();
    	if (clean2DTemplates != null && clean2DTemplates.length > 0) {
        	return Cleaner.partialClean(mol, clean2DTemplates, cleanOptions);
    	} else {
    		return false;
    	}
    }
    
	/**
	 * A null molecule becomes an empty one, so the canvas never receives null.
	 */
	private void setCleanedMolecule(Molecule mol) {
		if (mol == null) {
			mol = new Molecule();
		}

		// Make sure the molecule belongs to a document
		if (mol.getDocument() == null) {
			// The document is built only so that it owns mol; the reference is not kept.
			new MDocument(mol);
		}

		sketchCanvas.setCleanedMol(mol);
		// The scroll position is kept only for a partial selection. No selection or a full
		// selection resets it.
		scrlpos = getEditor().hasSelection() && !getEditor().isAllSelected();
		setScrollbars(true);
		updateControls();

		mbuttonfit();
	}


	@Override
	protected boolean regenBonds(int icell) {
		// History and the edited flag are touched only when the base regeneration succeeded.
		boolean ok = super.regenBonds(icell);
		if (ok) {
			getEditor().edit(10);
			getEditor().historize(true);
			getEditor().setDocumentEdited();
		}

		return ok;
	}


	/**
	* Initializes the cursor of the panel and of the applet.
	*/

    public void initCursor() {
	synchronized (getMolPanelLock()) {
		super.initCursor(this);
		super.initCursor(applet);
	}
    }


    protected void repaintMols() {
	// A local copy keeps the null check and the repaint on the same reference.
	SketchCanvas b = sketchCanvas;
	if (b != null) {
	    b.repaint();
	}
    }

    public boolean canRemoveAbsChiral() {
        MolEditor moledit = sketchCanvas.getEditor();
        return moledit.canSetAbsStereo(false);        
    }
    
    public boolean canSetAbsChiral() {
        MolEditor moledit = sketchCanvas.getEditor();
        return moledit.canSetAbsStereo(true);        
    }
    
	private void setDetached(boolean v) {
		synchronized (getMolPanelLock()) {
			// Returns early on no change, so "detachMode" fires only on a real change through this
			// path.
			if (isDetached() == v) {
				return;
			}
			detached = v;
			setDetached0(v);
		}
	}
	
	/** firing anyway */
	private void setDetached0(boolean v) {
		// Fires regardless of the current state. The old value is always reported as the opposite
		// of v.
		synchronized (getMolPanelLock()) {
			Boolean old = new Boolean(!v);
			Boolean val = new Boolean(v);
			changeListeners.firePropertyChange("detachMode", old, val);
		}
	}
	
    public JToolBar getToolbar(String name) {
        return dockPane.getToolBar(name);
    }
    
    public String[] getToolbarIDs() {
        return dockPane.getToolBarNames();
    }
    
    public boolean isToolbarVisible(String name) {
        return dockPane.isToolBarVisible(name);
    }
    
    /**
     * Do not set visibility for single toolbars directly, use setToolbarVisible(boolean) instead.
     *  */
    public void setToolbarVisible(String name, boolean b) {
        if (b) {
            dockPane.dockToolBar(name);
        } else {
            dockPane.hideToolBar(name);
        }
        
        if (isToolbarVisible() != b) {
        	updateToolbarVisibility();
        }
    }
    
    private void updateToolbarVisibility() {
        boolean oldValue = toolbarVisible;
        // The overall flag is true as soon as any toolbar is visible.
        toolbarVisible = hasVisibleToolbar();
        changeListeners.firePropertyChange("toolbarVisible", oldValue, isToolbarVisible());
	}
    
    private boolean hasVisibleToolbar() {
        String[] ids = dockPane.getToolBarNames();
        for (int i = 0; i < ids.length; i++) {
            if (dockPane.isToolBarVisible(ids[i])) {
                return true;
            }
        }
        
        return false;
    }

    /** Does not set toolbar visibility, but return the appropriate value. */
    public boolean isToolbarVisible() {
        return toolbarVisible;
    }
    
    /** Set the toolbar visibility. */
    public void setToolbarVisible(boolean b) {
    	if (b == isToolbarVisible()) {
    	    return;
    	}
    	
    	boolean oldValue = isToolbarVisible();
        // The flag is assigned before the per-toolbar loop, so each setToolbarVisible(name, b)
        // call sees a matching flag and does not fire its own "toolbarVisible" event.
        toolbarVisible = b;
        setToolbarVisibleImpl(b);
        changeListeners.firePropertyChange("toolbarVisible", oldValue, isToolbarVisible());
    }
    
    private void setToolbarVisibleImpl(boolean b) {
        // Without a dock pane only the flag and the event change.
        if (dockPane == null) {
            return;
        }
        String[] ids = dockPane.getToolBarNames();
        for (int i = 0; i < ids.length; i++) {
            setToolbarVisible(ids[i], b);
        }
    }
    
    /**
     * Button mode applies only to a top-level applet panel. It is skipped when a molecule provider
     * is set, when there is no applet, or when the panel sits inside another MolPanel. true swaps
     * the applet content for a MolButton showing the current molecule; false puts this panel back.
     */
    private void setButtonmode(boolean x) {
	synchronized (getMolPanelLock()) {
	    if (moleculeProvider != null ||
		applet == null ||
		getParentMolPanel() != null
		) {
		return;
	    }

	    if (x) {
		Molecule m = sketchCanvas.getMol();
		MolButton b = mbutton;
		Dimension d = applet.getContentPane().getSize();
		d = MolButton.paintSize(d);
		// The button is created once and reused, so its requested size comes from the content pane
		// size at first creation only.
		if (b == null) {
                    mbutton = b = new MolButton(null, 1);
		    b.setStyle(2);
		    b.addMouseListener((MouseListener) applet);
		    b.setToolTipText("Click to show/hide sketcher window");
		    b.setBackground(getBackground());
		    b.setReqSize(d);
		}
		
		MolPainter painter = mpainter;
		// createMButtonPainter stores its result in mpainter, which the button then uses.
		if (painter == null) {
		    createMButtonPainter(m, d);
		}
		b.setMol(m);
		b.setPainter(mpainter);
		
		applet.setContentPane(b);
		// The applet menu bar stays only when both menu bar flags are set.
		if (!hasmenubar || !hasbuttonmenubar) {
		    applet.setJMenuBar(null);
		}
		
		mbuttonfit();
	    } else {
		applet.setContentPane(this);
		applet.requestFocusInWindow();
	    }

	    // In button mode the dock handler moves to the frame's root pane if a frame exists.
	    // Leaving button mode restores the saved rootPane.
	    if (x) {
		if (hasmenubar) {
                    setMenuBar(applet.getRootPane(), getViewButtonMenuBar());
		    if (mframe != null) {
			JRootPane mfroot = mframe.getRootPane();
			getDockHandler().setRootPane(mfroot);
		    }
		}
	    } else {
		getDockHandler().setRootPane(rootPane);
	    }
	    applet.validate();
	}
    }

    /**
     * op 0 pastes. Any other op copies the selection, as SMILES for 2, through a dialog for 4, in
     * the default format otherwise. op 3 also deletes the selection after copying.
     */
    private void clipboardOp(int op) {
	synchronized (getMolPanelLock()) {
	    MolEditor med = getEditor();
	    try {
		if (op == 0) {
		    Molecule mol = getMClipboardMol();
		    if (mol != null) {
			Molecule m = sketchCanvas.getMol();
			// Into an empty editor or molecule the pasted molecule replaces the content. Otherwise
			// a sketch mode is entered to place it.
			if (med.isEmpty() || m.isEmpty()) {
			    setMol(mol);
			} else {
				// Merge the color sets of the pasted and the current document.
				MDocument mdoc = mol.getDocument();
				MDocument ndoc = m.getDocument();
				// Color sets are merged only when both molecules belong to documents.
				if (mdoc != null && ndoc != null) {
					ColorSetUtil.mergeSets(mdoc, ndoc);
					mdoc.cloneSets(ndoc);
				}
			    SketchMode sm = getEditor().createSM(mol);
			    setSketchMode(sm, true, false, false, true);
			}
		    }
		} else {
		    Molecule m = med.getMolSelection();
		    MolPainter p = med.getPainter();
		    // The selection is transformed by the painter's transform before export.
		    m.transform(p.getRTransformRef());
		    String fmt = "default";
		    if (op == 2) {
			fmt = "smiles";
		    } else if (op == 4) {
			fmt = "dialog";
		    }
		    
                    MDocument mdoc = m.getDocument();
		    setMClipboardMol(mdoc, p, fmt);
                    
		    if (op == 3) {
		        sketchCanvas.delSel();
		    }
		    sketchCanvas.reset();
		    mbuttonfit();
		}
	    } catch (SecurityException sex) {
	        sex.printStackTrace();
		getErrorDisplay().firewallError(sex, null);
	    }
	}
    }


    /**
    * Returns DnD handler for the SketchPanel.
    * Lazy loading so jre-1.1 does not need this and the
    * corresponding classes.
    */
    private DnD getDnD() {
	// Created once. On Java versions starting with "1.1" it stays null, so callers must allow a
	// null result.
	synchronized (getMolPanelLock()) {
	    if (this.sketchDnD == null) {
		String jver = System.getProperty("java.version");
		if (!jver.startsWith("1.1")) {
		    this.sketchDnD = new DnD("sketch.swing.SketchDnD",
                sketchCanvas,
                this, this,
                DnDConstants.ACTION_COPY_OR_MOVE,
                "ACTION_COPY | ACTION_MOVE",
                getDebug());
		}
	    }
	    return this.sketchDnD;
	}
    }


    /**
     * Returns the canvas.
     */
    public SketchCanvas getCanvas() {
	return sketchCanvas;
    }

    public MolEditor getEditor() {
	return sketchCanvas.getEditor();
    }


    /**
     * Does nothing without a root pane or with the menu bar disabled. Listeners, validation and
     * colors follow only when the bar really changed.
     */
    private void setMenuBar(JRootPane rootPane, JMenuBar menubar) {
	if ((rootPane == null) ||
	    (!hasmenubar)) {
	    return;
	}
	boolean changed = false;
	if (getMarvinMenuBar(rootPane) != null) {
		changed = updateMarvinMenuBar(rootPane, menubar);
	} else if (rootPane.getJMenuBar() != menubar) {
		rootPane.setJMenuBar(menubar);
		changed = true;
	}
	if (changed) {

		fireMenuBarChanged(menubar);

		rootPane.validate();
		Color bg = getBackground();
		Color fg = getForeground();
		if (menubar != null) {
		    setColors(menubar, bg, fg);
		    menubar.repaint();
		}
	}
    }

    protected void fireMenuBarChanged(JMenuBar menubar) {
        for (int i = 0; i < menuBarChangeListeners.size(); i++) {
            MenuBarChangeListener l = (MenuBarChangeListener)menuBarChangeListeners.elementAt(i);
            l.menuBarChanged(menubar);
        }
    }


    /**
    * Helper function for more simple menu replacement.
    */
    protected JMenuBar getViewButtonMenuBar() {
	// Built lazily, and only when both menu bar flags are set. Otherwise the result can be null.
	if (hasmenubar && hasbuttonmenubar && viewButtonMenuBar == null) {
	    viewButtonMenuBar = createViewButtonMenuBar();
	}
	return viewButtonMenuBar;
    }


	protected JMenuBar createViewButtonMenuBar() {
		return guiModule.getViewButtonMenuBar();
	}


	/**
	* Initializes the help menu.
	*/

	public void makeHelpMenu(Container menu, boolean popup, Object target) {
		guiModule.populateHelpMenu(menu);
	}

    private boolean canDockWindowSketcher() {

	// Docking is allowed only inside the two sketch applet classes and when the applet is at least
	// 400x300.
	if (applet != null &&
	    isInJMSketch()) {
		Dimension sz = applet.getSize();
		boolean b = sz.width >= 400 && sz.height >= 300;
		return b;
	}
	return false;
    }


	private boolean isInJMSketch() {
    	return applet != null 
    			&& (applet.getClass().getName().equals("beldetia.marvin.applet.JMSketch")
    			|| applet.getClass().getName().equals("beldetia.marvin.applet.JMSketchLaunch"));
	}


	private void createMButtonPainter(Molecule m, Dimension d) {
	MolPainterCommon common = new MolPainterCommon();

	// The panel painter's display options are copied, so the button draws the molecule with the
	// same options.
	int opts = painterCommon.getDispopts();
	    common.setDispopts(opts);

	    MolPainter p = new MolPainter(common);
	    p.setAtomSize(getUserSettings().getAtomSize());
	    if (m != null) {
		p.setBoundsFor(m, false, false);
	    }
	    if (d != null) {
		p.setScreen(d);
		p.setScale(p.maxScale(d));
	    }
	    mpainter = p;
    }


    /**
     * Automatic scaling of the molecule based on the actual
     * drawing area.
     */
    public void autoScale() {
	if (mpainter == null) {
	    createMButtonPainter(null, null);
	    MolPainterCommon common = mpainter.getCommon();
	    if (!common.isAtomSymbolsVisible3D()) {
		int opts = common.getDispopts();
		opts |= 0x400;
		common.setDispopts(opts);
	    }
	    common.setImplicitH("all");
	}
	Molecule mol = sketchCanvas.getMol();
	Dimension bsize = sketchCanvas.getSize();
	// The scrollbar extent is subtracted only when the canvas has a nonzero area, so a zero-sized
	// canvas stays at zero.
	if (bsize.width * bsize.height > 0) {
	    bsize.width -= getScrollbarExt();
	    bsize.height -= getScrollbarExt();
	}
	MolEditor med = getEditor();
	
	if (mol == null) {
	    return;
	} else if ( ! (mol.getGraphUnion().getAtomCount() > 0)) {
	    if (med.isMultipageEnabled()) {
		setMaxScale(bsize, mpainter.calcMolMultipageRectangle(med.getDocument()));
	    }
	    scrlpos = false;
	    setScrollbars(true);
	    return;
	}
	
	mpainter.setBoundsFor(mol, false, true);

	if (med.isMultipageEnabled()) {
	    setMaxScale(bsize, mpainter.calcMolMultipageBoundingRectangle(med.getDocument()));
	} else {
		double ms = mpainter.maxScale(bsize);
	    // A maxScale of zero or less means no upper limit.
	    if (maxScale > 0 && ms > maxScale) {
		ms = maxScale;
	    }
	    setScale(ms);
	}
	
	scrlpos = false;
	setScrollbars(true);
    }


	/**
	 * Takes the smaller of the two fit ratios and multiplies it by 1.54. Example: canvas 800x600
	 * and bounds 400x400 give 2 and 1.5, so the scale is 1.5*1.54 = 2.31.
	 */
	private void setMaxScale(Dimension bsize, Dimension bounds) {
	double m1 = bsize.width / (double)bounds.width;
	    double m2 = bsize.height / (double)bounds.height;
	    double m = m1 > m2 ? m2 : m1;
	    setScale(m * 1.54);
	}


	/**
	 * After default deserialization the transient DnD handler is rebuilt, abbreviations and
	 * templates are reloaded, and dialogs held in fields are shown again.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
		in.defaultReadObject();
		sketchDnD = null;
		getDnD();
		loadAbbrevGroups();
		initUserTemplates();
		if (rlogicDialog != null) {
			rlogicDialog.callback("show", sketchCanvas.getMol());
		}
		if (groupCreationDialogHandler != null) {
			groupCreationDialogHandler.showDialog();
		}
		if (periodicSystemDialog != null && isPeriodicSystemVisible()) {
			periodicSystemDialog.open();
		}
	}

    /**
     * Return the total number of created SketchPanel objects.
     */
    public static long getTotalInstanceNumber() {
	return total;
    }


    /**
     * Return number of live SketchPanel objects.
     */
    public static long getLiveInstanceNumber() {
	return live;
    }


    @Override
    protected void finalize() throws Throwable {
	// The live count drops only when the collector finalizes the panel, so it lags behind actual
	// disposal.
	live--;
	if (getDebug() != 0) {
	    System.err.println("SketchPanel#" + hashCode() + " died");
	}
	super.finalize();
    }

	/************************************************
	* This group of methods handles multipage related actions.*
  ************************************************/

	/**
	* Scrolls the selected page to the very top left cornner of the SketchCanvas
	* then calculate the scale so that the selected page will fill up the entire SketchCanvas
	*/
	private void fitPageWidth() {
		MolEditor med = getEditor();
		DPoint3 oldUpperLeft = med.getSelectedMultipageCell();
		double m = med.getWidthFitScale(sketchCanvas.getSize());
		setScale(getScale()*m);
		DPoint3 upperLeft = med.getSelectedMultipageCell();
		// The page goes 2 pixels from the left edge. Vertically it scrolls by how far the cell top
		// moved during rescaling, so the vertical position is kept.
		scroll((int)Math.ceil(upperLeft.x-2), (int)Math.ceil(upperLeft.y-oldUpperLeft.y));
	}


	/**
	* Scrolls the selected page to the very top left cornner of the SketchCanvas
	* then calculate the scale so that the selected page will fill up the entire SketchCanvas
	*/
	private void fitPageHeight() {
		MolEditor med = getEditor();
		DPoint3 oldUpperLeft = med.getSelectedMultipageCell();
		double m = med.getHeightFitScale(sketchCanvas.getSize());
		setScale(getScale()*m);
		DPoint3 upperLeft = med.getSelectedMultipageCell();
		scroll((int)Math.ceil(upperLeft.x-oldUpperLeft.x), (int)Math.ceil(upperLeft.y-2));
	}


	/**
	* Centralise the current selected page
	*/
	public void centraliseSelectedPage(PageSettings ps) {
		MolEditor med = getEditor();
		int selectedPage = ps.getSelectedPage();
		Dimension canvasSize = sketchCanvas.getSize();
		ps.setSelectedPage(selectedPage);
		DPoint3 upperLeft = med.getSelectedMultipageCell();
	 	Dimension d = med.getMultipageCellBounds();
	 	// Centers the cell with integer division. Example: canvas width 800 and cell width 601
	 	// give an offset of 99.
	 	scroll((int)Math.ceil(upperLeft.x-((canvasSize.width-d.width)/2)), (int)Math.ceil(upperLeft.y-((canvasSize.height-d.height)/2)));
	}


	/**
	* Fit page so it can be display fully inside sketch canvas
	*/
	private void fitPage(PageSettings ps) {
		MolEditor med = getEditor();
		int selectedPage = ps.getSelectedPage();
		Dimension canvasSize = sketchCanvas.getSize();
		double m1 = med.getHeightFitScale(canvasSize);
		double m2 = med.getWidthFitScale(canvasSize);
		// The smaller ratio makes both dimensions fit.
		double m = Math.min(m1, m2);
		setScale(getScale()*m);
		ps.setSelectedPage(selectedPage);
		DPoint3 upperLeft = med.getSelectedMultipageCell();
	 	Dimension d = med.getMultipageCellBounds();
		// if scale is adjusted by m1, then width need to be centralise and top need to be 2
		if (m == m1) {
			scroll((int)Math.ceil(upperLeft.x-((canvasSize.width-d.width)/2)), (int)Math.ceil(upperLeft.y-2));
		} else {
		// else left need to be 2 and height need to be centralise
			scroll((int)Math.ceil(upperLeft.x-2), (int)Math.ceil(upperLeft.y-((canvasSize.height-d.height)/2)));
		}
	}


	/**
	* Select the previous page and scroll it to the center of the canvas
	*/
	private void previousPage(PageSettings ps) {
		// Clamped at the first page.
		int previousPage = ps.getSelectedPage()-1;
		if (previousPage >= 0) {
			ps.setSelectedPage(previousPage);
		} else {
			ps.setSelectedPage(0);
		}
		updatePage(ps);
	}


	/**
	* Select the next page and scroll it to the center of the canvas
	*/
	private void nextPage(PageSettings ps) {
		int nextPage = ps.getSelectedPage()+1;
		// The last index is columns*rows-1. Example: a 3x2 grid gives 5.
		int lastPage = ps.getColumnCount() * ps.getRowCount()-1;
		if (nextPage <= lastPage) {
			ps.setSelectedPage(nextPage);
		} else {
			ps.setSelectedPage(lastPage);
		}
		updatePage(ps);
	}


	/**
	* Select the first page and scroll it to the center of the canvas
	*/
	private void firstPage(PageSettings ps) {
		ps.setSelectedPage(0);
		updatePage(ps);
	}


	/**
	* Select the last page and scroll it to the center of the canvas
	*/
	private void lastPage(PageSettings ps) {
		ps.setSelectedPage(ps.getColumnCount() * ps.getRowCount()-1);
		updatePage(ps);
	}


	// Select the page in page settings to the center of the canvas.
	private void updatePage(PageSettings ps){
		centraliseSelectedPage(ps);
		sketchCanvas.repaint();
		if (hasStatusBar) {
			getStatusBar().update();
		}
	}


	public void doGoToPage() {
		PageSettings ps = getEditor().getDocument().getPageSettings();
		int x = 0;
		try {
			// Unparsable text leaves x at 0, which shows the error dialog.
			x = Integer.valueOf(getStatusBar().getSelectedPageField().getText()).intValue();
		} catch (NumberFormatException ex) {}
		if (x > 0 && x <= ps.getColumnCount() * ps.getRowCount()) {
			// The field is 1-based and the page index 0-based, so "3" selects index 2.
			ps.setSelectedPage(x-1);
		} else {
			PagesActions.showErrorMessageDialog(getCanvas());
		}
		updatePage(ps);
	}


	public void doAddMulticenter() {
		MolEditor med = getEditor();
		if (med != null) {
			med.createMulticenter();
		}
		doSetSelectionMove(-1);
		sketchCanvas.repaint();
		fireChangeEvent();
	}


	public void doCreateMarkush() {
		MolEditor med = getEditor();
		if (med != null) {
			med.addMarkushBond();
		}
		sketchCanvas.repaint();
	}


	public void updatePagesMenu() {
		fireChangeEvent(new SketchChangeEvent(this, 1));
	}
}
