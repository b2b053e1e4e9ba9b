package beldetia.marvin.sketch.swing;
import beldetia.common.util.ColorParser;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class SketchPanel extends MolPanel implements MouseListener, AdjustmentListener, PreferencesDialogProvider.ServiceContainer,
        PreferencesDialogProvider.CheckerContainer, ComponentListener,			
        WindowListener, ChangeListener {		
	
	private SketchCanvas sketchCanvas = null;
	private boolean hasStatusBar = false;
	private JFrame mframe = null;
	private MolButton mbutton = null;
	private MolPainter mpainter = null;

	private boolean periodicSystemEnabled = true;

	private PeriodicSystemDialog periodicSystemDialog;

	private JScrollBar hscrollbar, vscrollbar;

	private boolean scrlpos;
	private double buttonMaxScale = 0;

	private String molLoaderFinishedJs = null;

	private SketchGUIModule guiModule;
	private SketchMode lastSelectSM;
	
	private boolean detached;

	private AbbrevGroupStorage abbrevgroupStorage = null;
	
	/**
	 * Restores both scrollbars from a saved corner and saved ranges without moving the view again.
	 * sBVals holds horizontal min, horizontal max, vertical min, vertical max; each max is widened
	 * by the visible extent. For example, corner.x 50, width 400 and range -100..600 give
	 * setValues(50, 400, -100, 1000). Nothing happens while the canvas has no size yet.
	 */
	void setScrollbarsAfterUndo(Point corner, int[] sBVals) {
		Dimension d = sketchCanvas.getSize();
		if(d.width > 0 && d.height > 0){
			// Listeners are detached while the values are set, so the change does not come back
			// through adjustmentValueChanged and call setCorner a second time.
			hscrollbar.removeAdjustmentListener(this);
			vscrollbar.removeAdjustmentListener(this);
			hscrollbar.setValues(corner.x,d.width,sBVals[0],sBVals[1] + d.width);
			vscrollbar.setValues(corner.y,d.height,sBVals[2],sBVals[3] + d.height);
			hscrollbar.addAdjustmentListener(this);
			vscrollbar.addAdjustmentListener(this);
			getEditor().updateMultipage(sketchCanvas.getSize());
			if (hasStatusBar) {
				getStatusBar().update();
			}
			// Scrolling is only offered when there is something to scroll and the canvas accepts
			// input.
			if(!getEditor().isEmpty() && sketchCanvas.isEnabled()){
				hscrollbar.setEnabled(true);
				vscrollbar.setEnabled(true);
			} else {
				hscrollbar.setEnabled(false);
				vscrollbar.setEnabled(false);
			}
		}
	}
	
	void scroll(int dx, int dy) {
		int x = hscrollbar.getValue(), y = vscrollbar.getValue();
		scrlpos = true;
		setScrollbars(x + dx, y + dy, false, false);
	}
	/**
	 * Any user move of a scrollbar shifts the canvas corner along that bar's axis only. The
	 * multipage view and the status bar are then brought up to date.
	 */
	public void adjustmentValueChanged(AdjustmentEvent ev) {
        synchronized (getMolPanelLock()) {
			Point corner = sketchCanvas.getCorner();
			Object target = ev.getSource();
			switch (ev.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_DECREMENT:
			case AdjustmentEvent.UNIT_INCREMENT:
			case AdjustmentEvent.BLOCK_DECREMENT:
			case AdjustmentEvent.BLOCK_INCREMENT:
			case AdjustmentEvent.TRACK:
				if (target == hscrollbar) {
					sketchCanvas.setCorner(ev.getValue(), corner.y, true);
				} else if (target == vscrollbar) {
					sketchCanvas.setCorner(corner.x, ev.getValue(), true);
				}
				MolEditor med = getEditor();
				med.updateMultipage(sketchCanvas.getSize());
				if (hasStatusBar) {
					getStatusBar().update();
				}
				break;
			}
		}
	}
	
	public boolean isDetached() {
        return detached;
    }

	public boolean isPeriodicSystemVisible() {
		return periodicSystemDialog != null && periodicSystemDialog.isVisible();
	}

	public boolean isPeriodicSystemEnabled() {
		return periodicSystemEnabled;
	}

	/**
	 * The dialog is hidden before the flag is cleared, so it cannot stay open while disabled. The
	 * change is then fired as "moreEnabled".
	 */
	private void setPeriodicSystemEnabled(boolean enabled) {
		if (!enabled) {
			setPeriodicSystemVisible(false);
		}
		boolean oldValue = isPeriodicSystemEnabled();
		periodicSystemEnabled = enabled;
		firePropertyChange("moreEnabled", oldValue, isPeriodicSystemEnabled());
	}

	/**
	 * Does nothing if the dialog is already in the requested state.
	 */
	public void setPeriodicSystemVisible(boolean v) {
		synchronized (getMolPanelLock()) {
			if (isPeriodicSystemVisible() == v)
				return;
			openPeriodicSystem(v);
		}
	}

	/**
	 * Shows or hides the periodic system dialog, creating it on first show.
	 */
	private void openPeriodicSystem(boolean visible) {
		// The dialog is built only on the first request to show it.
		if (periodicSystemDialog == null && visible) {
			beginHourglass();
			try {
				DialogFactory factory = (DialogFactory) MarvinModule.load(
						"sketch.swing.PeriodicSystemDialogFactoryImpl", this);
				factory.setSketchPanel(this);
				periodicSystemDialog = (PeriodicSystemDialog) factory.createDialog();
				periodicSystemDialog.open();
				periodicSystemDialog.setMolecule(getPiece());
				periodicSystemDialog.addHierarchyListener(new HierarchyListener() {
					public void hierarchyChanged(HierarchyEvent e) {
						// When this panel is no longer showing, the dialog is closed and dropped,
						// so the next show builds a new one.
						if (e.getID() == 4 && !SketchPanel.this.isShowing()) {
							periodicSystemDialog.close();
							periodicSystemDialog = null;
						}
					}
				});
				periodicSystemDialog.addWindowListener(new WindowAdapter() {
					public void windowClosed(WindowEvent e) {
						periodicSystemDialog = null;
					}
				});
			} catch (SecurityException e) {
				// On a security failure the dialog stays null, so the show/hide block below is
				// skipped.
				getErrorDisplay().firewallError(e, null);
			} finally {
				endHourglass();
			}
		}
		if (periodicSystemDialog != null) {
			if (visible) {
				periodicSystemDialog.open();
				periodicSystemDialog.setMolecule(getPiece());
			} else {
				periodicSystemDialog.close();
			}
		}
	}

	/**
	 * Applies a template mode. With centralize set, the document (or the molecule) is moved so its
	 * center sits at the origin. With resize set, it is scaled, but only if its bond length is not
	 * about zero.
	 */
	public void setSketchMode(SketchMode so, boolean centralize, boolean resize, boolean nomore, boolean release) {
		synchronized (getMolPanelLock()) {
			if (so.isSelector()) {
				lastSelectSM = so;
			}
			Molecule mol = so.getMol();
			applySettings(mol);
			MDocument doc = (mol != null) ? mol.getDocument() : null;
			if (mol != null) {
				CTransform3D t = new CTransform3D();
				t.setIdentity();
				if (centralize) {
					DPoint3 p = (doc != null) ? doc.calcCenter() : mol.calcCenter();
					mol.setLocation(p);
					t.setTranslation(-p.x, -p.y, -p.z);
				}
				if (resize) {
					double l = mol.bondlength();
					if (l > 5e-05) {
						t.setScale(1.54);
					}
				}
				if (doc != null) {
					doc.transform(t);
				} else {
					mol.transform(t);
				}
				// a single non-query atom is sketched with an atom mode
				MolAtom a = mol.isAtom() ? mol.getAtom(0) : null;
				if (a != null && !a.isQuery() && (doc == null || doc.isSimpleMolecule())) {
					so = new AtomSM(getEditor(), a);
				}
			}
			// Bond templates and plain atom templates go through pressButton. Everything else is
			// set on the canvas directly.
			if (mol != null
					&& (mol.isBond() || (mol.isAtom() && !mol.getAtom(0).isQuery() && !mol.isSgroup()))
					&& (doc == null || doc.isSimpleMolecule())) {
				pressButton(so, nomore);
				// With a selection of more than one atom, the last selection mode comes back so
				// the selection stays editable. A template atom with atomic number 0 is the
				// exception.
				if (lastSelectSM != null && getEditor().hasSelection()
						&& getEditor().getSelectionMolecule().getAtomCount() > 1
						&& (!mol.isAtom() || mol.getAtom(0).getAtno() != 0)) {
					sketchCanvas.setSketchMode(lastSelectSM, true);
				}
			} else {
				sketchCanvas.setSketchMode(so, true);
				// Releases the periodic system buttons only when asked to and when the dialog
				// stays in use.
				if (release && !nomore && periodicSystemDialog != null) {
					periodicSystemDialog.releaseAll();
				}
			}
		}
	}

	void backToSketching(boolean setsm) {
		MolEditor ed = getEditor();
		if (setsm) {
			ed.setSketchMode(ed.getSketchMode(), false);
		}
		// Clears the 0x38 bits and keeps the rest; for example, 0x3F becomes 0x07.
		int opts0 = getDispopts() & ~0x38;
		setDispopts(opts0, false, true);
	}

	public boolean pressButton(boolean nomore) {
		return pressButton(getLastSelectSM(), nomore);
	}

	/**
	 * Returns false if the template is not allowed or the mode did not change. Returns true when a
	 * rubber tool falls back to the selector, or for a bond mode.
	 */
	public boolean pressButton(SketchMode sm, boolean nomore) {
		synchronized (getMolPanelLock()) {
			Molecule mol = sm.getMol();
			if (mol != null && !getEditor().isAllowed(mol)) {
				return false;
			}
			boolean select = getEditor().hasSelection();
			if (!nomore && periodicSystemDialog != null) {
				periodicSystemDialog.setMolecule(mol);
			}
			beginHourglass();
			SketchMode prev = getEditor().getSketchMode();
			try {
				MolEditor ed = getEditor();
				sketchCanvas.setSketchMode(sm, true);
				if (ed.getSketchMode() == prev) {
					return false;
				}
			} finally {
				// The hourglass ends on every path, including the early return.
				endHourglass();
			}
			// keep the selection mode when a rubber tool is chosen over a selection
			if (sm.isRubber() && select && prev.isSelector()) {
				setSketchMode(prev, false, false, false, false);
				return true;
			}
			if (sm instanceof BondSM) {
				return true;
			}
			return false;
		}
	}

	void mbuttonfit() {
		synchronized (getMolPanelLock()) {
			if (mbutton != null) {
				Molecule m = sketchCanvas.getMol();
				Container p = mbutton.getParent();
				if (p != null) {
					mpainter.setBoundsFor(m, false, false);
					Dimension d = MolButton.paintSize(p.getSize());
					mpainter.setScreen(d);
					double scale = mpainter.maxScale(d);
					// A buttonMaxScale of 0 or less means the fit scale is not capped.
					if (buttonMaxScale > 0 && scale > buttonMaxScale) {
						scale = buttonMaxScale;
					}
					mpainter.setScale(scale);
				}
				mbutton.setRotDiff(0.2617993877991494);
				mbutton.setMol(m);
				mbutton.setPainter(mpainter);
				mbutton.repaint();
			}
			if (hasStatusBar) {
				getStatusBar().update();
			}
		}
	}
    
	public void mouseEntered(MouseEvent ev) {}
	public void mouseExited(MouseEvent ev) {}
	public void mouseClicked(MouseEvent ev) {}
	public void mousePressed(MouseEvent ev) {
		if (!isEnabled())
			return;
        synchronized (getMolPanelLock()) {
            requestFocusInWindow();
        }
	}
	public void mouseReleased(MouseEvent ev) {}
	
	void changeDim() {
		Molecule m = getEditor().getMol();
		// 2D to 3D needs no check. 3D to 2D needs a 2D clean.
		if (getCleanDim() == 2) {
			m.setDim(3);
			setCleanDim(3);
		} else {
			MoleculeGraph umol = m.getGraphUnion();
			boolean is3d = false;
			// The scan stops at the first atom with a nonzero z.
			for (int i = 0 ; i < umol.getAtomCount() && !is3d; i++) {
				MolAtom a = umol.getAtom(i);
				if (a.getZ() != 0)
					is3d = true;
			}
			if (is3d) {
				int r = JOptionPane.showConfirmDialog(this,
					"Switching to 2D mode is only possible after cleaning the molecule in 2D." +
					"\nDo you want to clean it?",
					"Clean in 2D?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
				// If the user declines, the molecule and the clean dimension stay 3D.
				if (r != JOptionPane.OK_OPTION)
					return;
				doClean(2);
			} else
				doClean(2);
		}
	}
	
	/**
	 * Returns true if this SketchPanel is displayed in a JFrame.
	 * @see #setWinmode(boolean)
	 */
	public boolean getWinmode() {
		// With no frame yet, the panel counts as windowed only when there is no applet.
		if (mframe != null)
			return mframe.getContentPane() == this;
		else
			return applet == null;
	}
	
	/**
	 * Displays this SketchPanel inside a JFrame, or returns it to the applet if x is false.
	 * @see #getWinmode()
	 */
	public void setWinmode(boolean x) {
        synchronized (getMolPanelLock()) {
            Boolean old;
            // The old value is read before anything changes, so the fired event reports the real
            // transition.
            if (mframe != null) {
            	old = new Boolean(mframe.getContentPane() == this);
            } else {
            	old = new Boolean(applet == null);
            }
            if (applet != null) {
            	setDetached(x);
    		}
            if (x) {//2windmod
                if (applet != null) {
    				setButtonmode(true);
    				makeMyFrame();
                    if (mbutton != null) {
                        mbutton.setSelected(true);
                    }
                    applet.validate();
                    setScrollbars();
                }
                setCloseEnabled(true);
            } else {//2applmod
            	setPeriodicSystemVisible(false);
                if (applet != null) {
                	sketchCanvas.setPrefsize(sketchCanvas.getSize());
                    if (mbutton != null) {
                        mbutton.setSelected(false);
                    }
                }
                if (mframe != null) {
                	hideWindow(mframe);
                }
                setCloseEnabled(applet == null);
            }

            changeListeners.firePropertyChange("winmode", old, new Boolean(x));
            if (autoScale) autoScale();
        }
	}
	
	/**
	 * Sets the first loaded molecule and, in an applet, runs the configured
	 * JavaScript action if there is one.
	 */
	public boolean molLoaderFinished(MolLoader loader) {
		// The superclass gets the loader first. If it handles it, nothing else is done here.
		if (super.molLoaderFinished(loader)) {
			endHourglass();
			return true;
		}
		long id = loader.getId();
		if (id >= 196608L && id < 262144L) { // loaders in this ID range are not handled here
			endHourglass();
			return false;
		}
		Molecule[] mols = loader.getMols();
		// Only the first loaded molecule is used.
		if (mols != null && mols.length >= 1) {
			setMol(mols[0]);
		}
		loader.clear();
        if (applet != null) { //2applmod
			// The script runs on its own thread, so the caller does not wait for it.
			String action = molLoaderFinishedJs;
			if (molLoaderFinishedJs != null) {
		    	Thread t = new Thread() {
		    		public void run() {
		    			js(action);
		    		}
		    	};
		    	t.start();
			}
		}
		endHourglass();
		return false;
	}

	
	public Object callback(String method, Object arg) {
		// A non-null answer from the superclass wins over the names handled here.
		Object ret = super.callback(method, arg);
		if (ret != null) return ret;
		if (method.equals("getMol")) {
			// The caller gets a clone with its document, with the GUI-contracted flag cleared.
			Molecule m = getMol().cloneMoleculeWithDocument();
			m.setGUIContracted(false);
			return m;
		}
		else if (method.equals("getSketchPanel")) {
			return this;
		}
		else if (method.equals("keyBufferCleared")) {
			repaint();
			return null;
		}
		return null;
	}
	
	
	public void removeUsrAbbrevGroup(String name) {
		if (abbrevgroupStorage == null) return;
		synchronized (abbrevgroupStorage) {
			abbrevgroupStorage.remove(name);
		}
	}
	
	public void setUsrAbbrevGroups(Molecule[] mols) {
		if (abbrevgroupStorage == null)	return;
		synchronized (abbrevgroupStorage) {
			// Waits for a running preload before adding. If interrupted, the wait ends and the
			// molecules are still added.
			if (abbrevgroupStorage.isPreloadingStarted()) {
				try {
					abbrevgroupStorage.joinPreload();
				} catch (InterruptedException e) {}
			}
			for (Molecule mol : mols) {
				abbrevgroupStorage.addMolecule(mol);
			}
		}
	}
	
	public void molLoaded(int idx, Molecule ... mols) {
		// An empty call clears the sketch, because setMol turns null into an empty molecule.
		setMol(mols.length > 0 ? mols[0] : null);
	}

	/**
	 * Makes an external JFrame for this SketchPanel.
	 */
	public void makeMyFrame() {
		// The frame is created once and reused on later calls.
		if (mframe == null) {
			mframe = new JFrame();
			mframe.setTitle("MarvinSketch");
			mframe.getContentPane().setLayout(new GridLayout(1,1));
			mframe.addWindowListener(this);
			getDockHandler().setRootPane(mframe.getRootPane());
		}
		setDetached(true);
		// Read after setDetached but before the content pane changes, so the event shows the
		// switch.
		boolean oldValue = getWinmode();
		mframe.setContentPane(this);
		if (changeListeners != null) {
			changeListeners.firePropertyChange("winmode", oldValue, getWinmode());
		}
		mframe.pack();
		initCursor();
		showWindow(mframe);
	}
	
	
	// PropertyChangeListener
	
	
	public void propertyChange(PropertyChangeEvent ev) {
		super.propertyChange(ev);
		String name = ev.getPropertyName();
		Object value = ev.getNewValue();
		Object src = ev.getSource();
		Component comp = (src instanceof Component) ? (Component)src : null;
		// When the molecule button gets a parent, it is sized to that parent and refitted.
		if (comp != null && name.equals("ancestor")) {
			Container p = comp.getParent();
			if (p != null) {
				if (comp == mbutton) {
		            synchronized (getMolPanelLock()) {
		                Dimension d = p.getSize();
		                mbutton.setReqSize(d);
		                mbuttonfit();
		                p.validate();
		            }
				}
			}
		} else if (name.equals("chiralitySupport")) {
			int v = -1;
			// A value is matched against RS_OPTIONS by name first, from the last entry back. If
			// none matches, it is parsed as an integer.
			for (int i = RS_OPTIONS.length - 1; i >= 0 && v == -1; i--) {
				if (RS_OPTIONS[i].equals(value)) {
					v = i;
				}
			}
			if (v == -1) {
				try {
					v = new Integer(value.toString());
				} catch (NumberFormatException e) {
					// An unparsable value ends the method here, skipping the userSettings handling
					// below.
					return;
				}
			}
			sketchCanvas.getEditor().setChiralitySupport(v);
			MolPainter p = mpainter;
			if (p != null)
				p.getCommon().setChiralitySupport(v);
		} else if (name.equals("terminalBondDeletionStyle")) {
			// Only "withAtom" makes bond deletion also remove terminal atoms.
			getEditor().setDeleteRemovesTerminalAtoms(value.equals("withAtom"));
		} else if (name.equals("toolbarFloatable") && guiModule != null) {
			guiModule.setToolbarFloatable(isTrue(userSettings.getProperty("toolbarFloatable")));
		}
		// This chain runs regardless of which branch above matched.
		if (src == userSettings) { // properties controlled by userSettings
			if (name.equals("autoCheckStructure")) {
				setAutoCheckStructure(userSettings.isAutoCheckStructure());
				
			} else if (name.equals("moreEnabled")) {
				setPeriodicSystemEnabled(Boolean.parseBoolean(userSettings.getProperty("moreEnabled")));
				
			} else if (name.equals("sketchAnyBond")) {
				setSketchAnyBond(userSettings.getProperty("sketchAnyBond"));
				
			} else if (name.equals("sketchCarbonVisibility")) {
				setCarbonVisibility(userSettings.getProperty("sketchCarbonVisibility"));
				
			} else if (name.equals("sketchColorScheme")) {
				setColorScheme(userSettings.getProperty("sketchColorScheme"));
				
			} else if (name.equals("sketchImplicitH")) {
                setSketchImplicitH(userSettings.getSketchImplicitH()); 
				
			} else if (name.equals("sketchLoadWorkingDir")) {
			} else if (name.equals("sketchMolbg2d")) {
                String propVal = userSettings.getProperty("sketchMolbg2d");
                if (propVal != null) {
                    setSketchMolbg2d(ColorParser.parseColor(propVal));
                }
				
			} else if (name.equals("sketchMolbg3d")) {
                String propVal = userSettings.getProperty("sketchMolbg3d");
                if (propVal != null) {
				    setSketchMolbg3d(ColorParser.parseColor(propVal));
                }
				
			} else if (name.equals("sketchRendering2d")) {
				setSketchRendering2d(userSettings.getProperty("sketchRendering2d"));
				
			} else if (name.equals("sketchRendering3d")) {
				setSketchRendering3d(userSettings.getProperty("sketchRendering3d"));
				
			} else if (name.equals("sketchSaveWorkingDir")) {
			} else if (name.equals("transferButtonVisible")) {
				setTransferButtonVisible(Boolean.parseBoolean(
						userSettings.getProperty("transferButtonVisible")));
			}
			// Highlighting is refreshed only once the canvas exists.
			if (sketchCanvas != null)
			    getEditor().updateSelectionHPoints();//update atom highlighting
		}
	}
	
	
	// ComponentListener
	
	
	public void componentResized(ComponentEvent ev) {
		if (ev.getSource() == sketchCanvas) {
		    // The name box is updated only when a molecule is present. The scrollbars are reset
		    // either way.
		    if (sketchCanvas.getMol() != null) {
			updateNameBox();
		    }
		    setScrollbars(true);
		}
	}
	public void componentShown(ComponentEvent ev) {
		if (ev.getSource() == sketchCanvas) {
			setScrollbars(true);
		}
	}
	public void componentMoved(ComponentEvent ev) {}
	public void componentHidden(ComponentEvent ev) {}

	public MolButton getMButton() {
		return mbutton;
	}
	

	public void setMol(final Molecule m) {// the molecule is set on the event dispatch thread
		// Null is replaced with an empty molecule.
		final Molecule m1 = (m == null) ? new Molecule() : m;
		if (SwingUtilities.isEventDispatchThread()) {
			setMolImpl(m1);
		}
		else {
			// Off the event dispatch thread the call is queued, so this returns before the
			// molecule is set.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setMolImpl(m1);
				}
			});
		}
	}
}
