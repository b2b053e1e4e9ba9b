package beldetia.marvin.sketch.swing;

import cb.aloe.swing.tools.DockPane;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.modules.DockDropTarget;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.uif.aloe.AloeDockHandler;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class SketchPanel extends MolPanel
        implements MouseListener, AdjustmentListener,
		   PreferencesDialogProvider.ServiceContainer,
		   PreferencesDialogProvider.CheckerContainer,
		   ComponentListener, WindowListener, ChangeListener {

    private static final long serialVersionUID = 4141149488082011428L;

    private static final int EDITOR_MOL = 0;
    private static final int EDITOR_TEXTBOX = 1;

    private static long total = 0L;
    private static long live = 0L;

    private SketchCanvas sketchCanvas = null;
    
    /** The main panel */
    public JPanel mainPanel = null;
    
    private DockPane dockPane = null;

    private SketchStatusBar theStatusBar = null;

    private transient KeyboardInput keyboardInput; 
    
    private SketchKeyBindings sketchKeyBindings; 

    private boolean hasmenubar = true;
    private boolean hasbuttonmenubar = true;
    
    
    /** Indicator if the status bar is visible or not. */
    private boolean hasStatusBar = false;


    /**
     * Hide the panel if the small frame is closed
     */
    private boolean undetachByX = true;
    
    private JFrame mframe = null;

    private MolButton mbutton = null;

    private MolPainter mpainter = null;

    /** Whether or not to enable period system extensions */
    private boolean periodicSystemEnabled = true;
    
    
    /** The template handler for the sketch panel. */
    private TemplateHandler templateHandler;


    /** Used to hold the sketcher menubar */    
    private JMenuBar currentSketcherMenuBar = null;
    
    
    private JMenuBar viewButtonMenuBar = null;

    
    

    private MObjectEditor objectEditor = null;
    
    
    
    /** Holds the object editor for textboxes */
    private MObjectEditor textBoxEditor = null;
    
    
    public static final int TRANSFORMSEL_NONE = -1;
    public static final int TRANSFORMSEL_TRANSLATE = 0;
    public static final int TRANSFORMSEL_ROTZ = 1;
    public static final int TRANSFORMSEL_ROT3D = 2;

    
    public static final int TRANSFORMSEL_ROT3D_NONE = -1;
    public static final int TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY = 0;
    public static final int TRANSFORMSEL_ROT3D_AXIS_X = 1;
    public static final int TRANSFORMSEL_ROT3D_AXIS_Y = 2;
    public static final int TRANSFORMSEL_ROT3D_AXIS_Z = 3;
    public static final int TRANSFROMSEL_ROT3D_AXIS_FREE = 4;
    public static final int TRANSFROMSEL_ROT3D_AXIS_GROUP = 5;

    
    private PeriodicSystemDialog periodicSystemDialog;

    

    /** The horizontal and vertical scrollbars of the canvas */

    private JScrollBar hscrollbar, vscrollbar;

    private boolean scrlpos;

    public static final double DEFAULT_SCALE = 28;
    private double sketchScale = 0;
    private double maxScale = 0;
    private double buttonMaxScale = 0;

    private JRootPane rootPane;

    /** The default dnd object of a sketch canvas */

    private transient DnD sketchDnD = null;


    private CallbackIface rlogicDialog = null;
    private GroupCreationDialog groupCreationDialogHandler = null;
    

    private List<String> disabledGroupTypes = null;


    private String molLoaderFinishedJs = null;


    private transient long lastExitDialogTime = -1000;

    private transient int lastExitDialogAnswer = JOptionPane.CANCEL_OPTION;

    private boolean confirmExit = true;


        
    public static final ResourceBundle RESOURCES;


    private static int COPY_DEFAULT = 1, COPY_AS_SMILES = 2;
    

    /**
     * The sketch GUI module.
     */
    private SketchGUIModule guiModule;

    private EventListenerList listenerList;
    
    
    private SketchChangeEvent changeEvent;

    private boolean toolbarVisible = true;
    private SketchMode lastSelectSM;
    private boolean personalizationEnabled = true;
    private AloeDockHandler dockHandler;
    private String configurationURL = null;
    private String shortcutURL = null;
    private boolean closeEnabled = true;
    private boolean detached;
    private String customizationDirectory;

    private MoleculeProvider moleculeProvider;

    private boolean showTransferDialog;
    private boolean transferButtonVisible;
    private boolean toolbarFloatable = true;

    private static Scheduler bgscheduler = null;
    private static ScheduledLoader bgloader = null;
    private static Scheduler preschedule = null;
    private static ScheduledLoader preloader = null;

    private Timer configurationSaveTimer;
    private boolean menuChanged;
    private String serializedConfigurationURL = null;
    private boolean isValenceCheckEnabledParameter = true;
    private boolean transferSelection = true;
    private boolean useComponentActions = false;
    private AbbrevGroupStorage abbrevgroupStorage = null;
    private CallbackIface marvinPrintIface;
    private String loadFormat = null;
    
    
    private enum Mode {
        ATOM("atom", true),
        BOND("bond", true),
        SELECT("rectangleSelectMode"),
        LASSO_SELECT("lassoSelectMode"),
        STRUCTURE_SELECT("moleculeSelectMode"),
        ERASE("eraseMode"),
        BOLD("boldMode"),
        CHAIN("insertChain"),
        ELECTRON_FLOW_1("insertElectronFlow"),
        ELECTRON_FLOW_2("insertElectronFlow2"),
        REACTION_ARROW("reactionArrow0"),
        RETROSYNTHETIC_ARROW("reactionArrow1"),
        RESONANCE_ARROW("reactionArrow2"),
        EQUILIBRIUM_ARROW("reactionArrow3"),
        INCREASE_CHARGE("increaseCharge"),
        DECREASE_CHARGE("decreaseCharge"),
        ASSIGN_ATOM("Merge3DMapping"),
        SWITCH_RADICAL("radical.radN"),
        RADICAL_OFF("radical.rad0"),
        MONOVALENT_RADICAL("radical.rad1"),
        INCREASE_LONE_PAIRS("lonePair.lpN");

        private final String actionID;
        private final boolean partial;

        Mode(String id) {
            this(id, false);
        }

        Mode(String id, boolean partial) {
            this.actionID = id;
            this.partial = partial;
        }

        public String getActionID() {
            return actionID;
        }

        private String getID() {
            // The ID is the constant name without underscores, e.g. LASSO_SELECT gives
            // "LASSOSELECT", which is what forName compares against.
            return name().replace("_", "");
        }

        private boolean isValidID(String id) {
            // Partial modes match by prefix, so a specifier with a suffix such as "atom:6" still
            // selects ATOM, while every other mode needs its whole ID. The argument is already
            // upper case here.
            return partial ? id.startsWith(getID()) : id.equals(getID());
        }

        public static Mode forName(String id) {
            if (id == null) {
                return null;
            }
            // Upper-casing makes the lookup case-insensitive, so "lassoSelect" and "LASSOSELECT"
            // both resolve. The first constant in declaration order that matches wins.
            final String uID = id.toUpperCase();
            for (Mode mode : values()) {
                if (mode.isValidID(uID)) {
                    return mode;
                }
            }
            return null;
        }

        public static int getFlag(String s) {
            // Only the part after the first colon is read: "atom:6" gives 6, and so does
            // "atom:6:2". Both "atom" and "atom:" split into one token, because split drops
            // trailing empty strings, so they give -1, as a non-numeric suffix does.
            String[] t = s.split(":");
            if (t.length == 1) {
                return -1;
            }
            try {
                return Integer.parseInt(t[1]);
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
    }

    /**
     * @deprecated the value of mvindex is ignored
     */
    @Deprecated
    public SketchPanel(Component c, int dim, int mvindex, 
		       JRootPane rootPane, UserSettings us) {
	this(c, dim, rootPane, us);
    }
    
    
    public SketchPanel(Component c, int dim, 
		       JRootPane rootPane, UserSettings us) {

	super(c, us);
	userSettings.setProperty("isSketcher", "true", false);
 
	// Both counters are static and shared by all panels, and the increments are not synchronized.
	total++;
	live++;

	// Clears the three bits of mask 0x38 (values 8, 16 and 32) in the display options and keeps
	// all other bits; the "| 0" sets none of them back.
	painterCommon.setDispopts((painterCommon.getDispopts() & ~0x38) | 0);
        // One-shot 15 000 ms timer whose action goes to this panel. With repeats off it fires once
        // per start.
        configurationSaveTimer = new Timer(15 * 1000, this);
	configurationSaveTimer.setRepeats(false);
        listenerList = new EventListenerList();

	painterCommon.setErrorVisible(true);
	sketchCanvas = new SketchCanvas(this);
        templateHandler = new TemplateHandler(this);

	setCleanDim(dim);
	setToolbarVisible(true);


	
	this.rootPane = rootPane;
	createKeyBoardInput();

	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	setLayout(gbl);

	// The main panel for the canvas and docks


	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbl.setConstraints(add(mainPanel = new JPanel()), gbc);
	mainPanel.setLayout(new BorderLayout());
	dockPane = new DockPane(SwingUtilities.VERTICAL, 0, 0, 0);

	sketchCanvas.setFocusable(true);
	// Scrollbars do not take keyboard focus; clicks on them hand focus back to the canvas through
	// the listener added at the end of the constructor.
	vscrollbar = new JScrollBar(SwingUtilities.VERTICAL);
	vscrollbar.addAdjustmentListener(this);
	vscrollbar.setFocusable(false);
	hscrollbar = new JScrollBar(SwingUtilities.HORIZONTAL);
	hscrollbar.addAdjustmentListener(this);
	hscrollbar.setFocusable(false);
	JPanel canvpan = new JPanel();
	GridBagLayout cgbl = new GridBagLayout();


	initDnD(dockPane, canvpan);
	
       	canvpan.setLayout(cgbl);
	GridBagConstraints cgbc = SwingUtil.createTopLeftConstraints();
	
	// The canvas cell takes all extra space in both directions.
	cgbc.fill = GridBagConstraints.BOTH;
	cgbc.gridwidth = 1;
	cgbc.gridheight = 1;
	cgbc.weightx = 1.0;
	cgbc.weighty = 1.0;
	canvpan.add(sketchCanvas);
	cgbl.setConstraints(sketchCanvas, cgbc);
	// The vertical scrollbar sits in column 1 beside the canvas, fills its height and gets no
	// extra width.
	cgbc.fill = GridBagConstraints.VERTICAL;
	cgbc.gridx = 1;
	cgbc.weightx = 0;
	canvpan.add(vscrollbar);
	cgbl.setConstraints(vscrollbar, cgbc);
	// The horizontal scrollbar sits in row 1 under the canvas, takes extra width but no extra
	// height.
	cgbc.fill = GridBagConstraints.HORIZONTAL;
	cgbc.gridheight = GridBagConstraints.REMAINDER;
	cgbc.gridx = 0;
	cgbc.gridy = 1;
	cgbc.weightx = 1.0;
	cgbc.weighty = 0;
	canvpan.add(hscrollbar);
	cgbl.setConstraints(hscrollbar, cgbc);
	
        dockPane.setContent(canvpan);
	
	mainPanel.add(dockPane, "Center");

	mainPanel.add(new JLabel(), "West");
	mainPanel.add(new JLabel(), "East");

	initBondSM();
        
	addPropertyChangeListener(this);


	// Trigger drag&drop only
	sketchDnD = null;
	getDnD();

	sketchCanvas.addMouseListener(this);
	sketchCanvas.addComponentListener(this);

	// Check if we can enable the Personalization menu,
	// or it will interfere with a shortcut menu
	setPersonalizationEnbaled(shortcutURL == null && configurationURL == null);
        addMouseListener(this);
	// Focus given to the panel itself is passed straight on to the canvas.
	addFocusListener(new FocusListener() {
		public void focusGained(FocusEvent ev) {
		    changeFocus2Canvas();
		}

		public void focusLost(FocusEvent ev) {
		}
	    });

	MouseAdapter mlistener = new MouseAdapter() {
		public void mouseClicked(MouseEvent ev) {
		    changeFocus2Canvas();
		    
		}
	    };

	hscrollbar.addMouseListener(mlistener);
	vscrollbar.addMouseListener(mlistener);
    
    }

    private void initDnD(DockPane pane, JPanel canvpan) {
		 
	// Without a display no drop target is set up.
	if (GraphicsEnvironment.isHeadless()) {
            return;
        }

        // The hourglass ends in finally, so a failure while setting up the drop target cannot
        // leave it showing. Only SecurityException is caught and reported; other exceptions reach
        // the constructor.
        beginHourglass();

        try {
	    CallbackIface f = new DockDropTarget();
	    f.callback("init", new Object[] {this, pane, canvpan});
        }
        catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        }
        finally {
            endHourglass();
        }
    }

    
    
    
    private void initBondSM() {
	
 	// The panel starts in bond mode with bond type 1.
 	BondSM sm = new BondSM(getEditor(), 1);
	setSketchMode(sm, false, false, false, false);
	
    }
    
    /** Adds the tools menu and, if it was created, its services menu.
     * @param parentMenu the menu to add to
     * @return the created menu, or null
     */
    @Deprecated
    public JMenu addToolsMenu(Container parentMenu, Object o){
	
	JMenu result = super.addToolsMenu(parentMenu, o);
	
	// Services are added only when the superclass created a tools menu.
	if (result != null) {
	    addServicesMenu(result);
	}

	return result;
    }

    public void updateServices() {
	
	super.updateServices();

    }
    
    /**
     * Sets the sketch mode given by a specifier: either a mode name, or
     * "atom:N" (atom with atomic number N) or "bond:N" (bond of type N).
     * Unknown or invalid specifiers are ignored.
     * @param s the specifier of the mode we want to set
     */
    
    private void setSketchMode(String s) {

        Mode mode = Mode.forName(s);
        if (mode == null) {
            return;
        }
        // Every mode other than ATOM and BOND runs through its GUI action with a null event. An
        // action ID the module does not know is ignored.
        if (!(mode == Mode.ATOM || mode == Mode.BOND)) {
            Action action = getGUIModule().getActions().getAction(mode.getActionID());
            if (action != null) {
                action.actionPerformed(null);
            }
            return;
        }
	
	// ATOM and BOND need a numeric suffix; without one nothing changes.
	int flag = Mode.getFlag(s);
        if (flag == -1) {
            return;
        }
	
	SketchMode sm = null;

        if (mode == Mode.ATOM) {
            // Atomic numbers are accepted only from 1 through the element count of the periodic
            // system, so "atom:0" is ignored. The bond type below has no range check here.
            if (flag < 1 || flag > PeriodicSystem.getElementCount()) {
                return;
            }
            sm = new AtomSM(getEditor(), new MolAtom(flag));
	} else if (mode == Mode.BOND) {
	    sm = new BondSM(getEditor(), flag);
	} else {
	    // never gets here
            return;
	}
	
	setSketchMode(sm, false, false, false, true);
	
    }
    
    protected final void showPreferencesDialog(final PreferencesDialogProvider provider) {
	provider.show(this, this, this);
    }


    private SketchStatusBar getStatusBar(){
	
	if(theStatusBar == null) {
	    // Created on first use. The GUI module must be a SketchGUIModule or the cast fails.
	    theStatusBar = new SketchStatusBar(this, (SketchGUIModule) getGUIModule());
	}
	
	return theStatusBar;	
    }

    
    public MoleculeProvider getMoleculeProvider() {
	return moleculeProvider;
    }
    
    public void setMoleculeProvider(MoleculeProvider mp) {

	// The property change fires before the molecule is loaded, with the previous provider as the
	// old value.
	MoleculeProvider old = moleculeProvider;
	moleculeProvider = mp;

	firePropertyChange("moleculeProvider", old, mp);

	// With no provider the transfer button is hidden and the canvas is emptied.
	if (mp != null) {
	    setTransferButtonVisible(true);
	    setMol(mp.getMolecule());
	} else {
	    setTransferButtonVisible(false);
	    setMol(null);
	}

	// History is cleared after the molecule is loaded, so loading the provider's molecule cannot
	// be undone.
	clearHistory();
	getEditor().historize(true);
	updateControls();
	setScrollbars();
    }

    public void updateUI() {

	super.updateUI();
	
	if (guiModule != null) {
	    guiModule.updateUI();
	}
    }

    /** Adds the specified change listener to receive change events from this
	object.
	@param l the listener to be added
	@see #removeSketchChangeListener
	@see #fireChangeEvent
    */

    public synchronized void addSketchChangeListener(SketchChangeListener l) {
	listenerList.add(SketchChangeListener.class, l);
    }

    /** Removes the specified change listener from receiving change events from
	this object.
	@param l the listener to be removed
	@see #addSketchChangeListener
	@see #fireChangeEvent
    */

    public synchronized void removeSketchChangeListener(SketchChangeListener l) {
	listenerList.remove(SketchChangeListener.class, l);
    }
    /** Notifies each attached change listener about a change event. This is 
	not done automatically, owners of the object must call it explicitly
	each time the change occurs.
	@param e the event informations that is sent to the listeners
	@see #addSketchChangeListener
	@see #removeSketchChangeListener
    */

    protected void fireChangeEvent(SketchChangeEvent e) {

	// getListeners returns a new array, so listeners added or removed while the loop runs do not
	// affect this notification.
	SketchChangeListener[] l
	    = (SketchChangeListener[]) listenerList.getListeners(SketchChangeListener.class);

	for (int i = 0; i < l.length; i++) {
	    l[i].stateChanged(e);
	}
    }

    /** Notifies each attached change listener about a change event. This is 
	not done automatically, owners of the object must call it explicitly
	each time the change occurs. An internal instance of ChangeEvent is used
	for this purpose which is created on demand. In some cases, this may be
	more efficient than creating an instance on each change by yourself.
	@see #addSketchChangeListener
	@see #removeSketchChangeListener
    */

    protected void fireChangeEvent() {
        // One event instance is created on first use and delivered on every later call, so
        // listeners get the same object each time.
        if (changeEvent == null) {
            changeEvent = new SketchChangeEvent(this);
	}
        fireChangeEvent(changeEvent);
    }

    
    public void doSetStatusBarVisible(boolean val) {
	setStatusBarVisible(val);
    }

    
    public boolean isStatusBarVisible() {
	return hasStatusBar;
    }

    public void setStatusBarVisible(boolean val) {

	boolean old = hasStatusBar;

	if (val) {
	    // The status bar goes one grid row below the last child added and reuses that child's
	    // constraints. Weighty 0 leaves the extra height to the main panel.
	    GridBagLayout gbl = (GridBagLayout) getLayout();
	    Component c = getComponent(getComponentCount() - 1);
	    GridBagConstraints gbc = gbl.getConstraints(c);
	    ++gbc.gridy;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weighty = 0;
	    gbl.setConstraints(add(getStatusBar()), gbc);
	    getStatusBar().update();
	    getStatusBar().setEnabled(isEnabled());
	    getStatusBar().updateUI();
	} else {
	    // Hiding removes only a bar that was already created, so hiding before any show creates
	    // nothing.
	    if (theStatusBar != null) {
		remove(getStatusBar());
	    }
	}

	revalidate();
	// The flag and the property event change only after relayout is requested; the event carries
	// the previous value.
	hasStatusBar = val;
	changeListeners.firePropertyChange("statusBarVisible", old, val);
    }

    public void nextSelectionTransformMode() {

	// Cycling is offered only while translation is enabled; otherwise the current mode stays.
	if (!isSelectionTransformModeEnabled(TRANSFORMSEL_TRANSLATE)) {
	    return;
	}


	int[] modes = {
	    TRANSFORMSEL_NONE,
	    TRANSFORMSEL_TRANSLATE,
	    TRANSFORMSEL_ROTZ,
	    TRANSFORMSEL_ROT3D
	};

	int currentMode = getSelectionTransformMode();
	boolean afterCurrent = false;

	int i;

	// Walks the fixed cycle and stops at the first enabled mode after the current one. For
	// example, with TRANSLATE current, ROTZ disabled and ROT3D enabled, the loop stops at ROT3D.
	for (i = 0; i < modes.length; i++) {
	    if (afterCurrent && isSelectionTransformModeEnabled(modes[i])) {
		break;
	    }
            afterCurrent = afterCurrent || (modes[i] == currentMode);
	}

	// When no enabled mode follows, i ends at 4 and the cycle wraps to TRANSFORMSEL_NONE, which is
	// not checked for being enabled. A current mode that is not in the array also lands here and
	// gives NONE.
	doSetSelectionMove(modes[i < modes.length ? i : 0]);

    }

    public void doAddNewSubstituent() {
        // The dialog is owned by this panel's window. A JDialog built this way is modeless, so
        // this method returns without waiting for it to close.
        JDialog diag = new JDialog(SwingUtilities.getWindowAncestor(this));
        SketchPanel sp = new SketchPanel(this, 2, diag.getRootPane(), getUserSettings());

        sp.init();
        sp.init();
        sp.startstop(false);
        sp.setMoleculeProvider(new SubstituentMoleculeProvider(this, sp, diag));
        // The child panel closes without the exit confirmation.
        sp.setConfirmExit(false);
        diag.add(sp);
        diag.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        diag.setTitle(RESOURCES.getString("newSubstituentDialog.title"));
        diag.pack();
        diag.setVisible(true);
    }

    protected void nextTransformMode() {
    }

    protected void checkReadEnableActions(boolean v) {
    }

    
    public String getAppletInfo() {
	return "MarvinSketch " + mver + ", (C) 1998-2013 Example Software Ltd.";
    }

    public String getProgName() {
	return "MarvinSketch";
    }

    /**
     * @deprecated returns an empty path
     */
    @Deprecated
    public String getAboutPath() {
        return "";
    }

    
    public String getHelpSetLocation() {
	return "help/sketch_set.hs";
    }

    protected String getHelpPropertyName() {
	return "sketchHelp";
    }

    protected String getQuickHelpPropertyName() {
	return "sketchQuickHelp";
    }

}
