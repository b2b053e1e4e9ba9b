/*
 * Hosts the molecule sketcher in a Swing panel: a SketchCanvas with its own two scrollbars sits
 * inside a DockPane of toolbars, with an optional status bar below, and menu, toolbar and keyboard
 * actions become MolEditor edits followed by repaint, scrollbar and control updates. The
 * constructor only builds the layout and the initial bond mode; host parameters are read later in
 * molInit, which sets scale, abbreviation groups, personalisation, menu bar and the default tool,
 * while startstop stops canvas work or starts the shared module loaders. View state lives in
 * sketchScale, scrlpos and the scrollbars, which setScrollbars keeps in step with the canvas
 * corner and the editor history. In an applet the panel can switch between itself, a preview
 * MolButton and a separate JFrame.
 */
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
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.util.Environment;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import beldetia.calculations.clean.Cleaner;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.AppendInputHandler;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.input.ui.AppendFileChooserFactory;
import beldetia.common.swing.io.input.ui.OpenFileChooserFactory;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.modules.PubChemDialog;
import beldetia.marvin.sketch.swing.modules.RadioChooserDialog;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.PageSettings;
import beldetia.util.NetUtil;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.swing.modules.GroupCreationDialogImpl;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif.AtomPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif.BondPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif.MoleculePropertyEditorDialog;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.MObject;
import beldetia.struc.MolBond;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.struc.DPoint3;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.util.storage.ProgressAdapter;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import beldetia.common.util.ColorParser;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.CTransform3D;
import beldetia.struc.MoleculeGraph;
import java.awt.GridLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.History;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.struc.graphics.MTextBox;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.common.swing.PagesActions;
import java.awt.dnd.DnDConstants;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import javax.swing.JToolBar;
import beldetia.license.LicenseManagerGUI;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.RectangleSelectSM;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import beldetia.marvin.uif.dialog.view.StartupConfigurationView;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.util.RgUtil;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.JPopupMenu;

/**
 * swing 2D molecule editing.
 *
 * Swing panel hosting the structure sketcher. Its setup reads applet or host parameters in
 * molInit; background module loaders are static and shared by every instance.
 *
 * Sketcher panel that hosts a single SketchCanvas, seen by callers as one molecule cell at index
 * 0.
 */
public class SketchPanel extends MolPanel
        implements MouseListener, AdjustmentListener,
		   PreferencesDialogProvider.ServiceContainer,
		   PreferencesDialogProvider.CheckerContainer,
		   ComponentListener, WindowListener, ChangeListener {

    private static final long serialVersionUID = 4141149488082011428L;

    /**
     * Editor modes for setEditorMode: EDITOR_MOL ends any text box editing and leaves no object
     * editor active, while EDITOR_TEXTBOX loads the text box editor on first use and points it at
     * the focused text box.
     */
    private static final int EDITOR_MOL = 0;
    private static final int EDITOR_TEXTBOX = 1;

    /**
     * Instance counters shared by every SketchPanel: total only grows, in the constructor, while
     * live is also decremented in finalize, so their difference counts panels already collected.
     */
    private static long total = 0L;
    private static long live = 0L;

    //portkó canvas
    private SketchCanvas sketchCanvas = null;
    
    /** The main panel */
    public JPanel mainPanel = null;
    
    /**
     * Holds the toolbars and takes the canvas-and-scrollbars panel as its content; every toolbar
     * visibility query and change goes through it.
     */
    private DockPane dockPane = null;

    /**
     * Created lazily by getStatusBar and null until the bar is first shown or updated, which is
     * why hiding checks the field instead of calling the getter.
     */
    private SketchStatusBar theStatusBar = null;

    /**
     * Keyboard input handler.
     */
    private transient KeyboardInput keyboardInput; 
    
    /**
     * Created near the end of molInit from keyboardInput and the text box editor; setEditorMode
     * hands it the text box editor once that is loaded.
     */
    private SketchKeyBindings sketchKeyBindings; 

    /**
     * Set from the menubar and buttonmenubar parameters; the view-button menu bar is built only
     * when both are true, and setMenuBar does nothing while hasmenubar is false.
     */
    private boolean hasmenubar = true;
    private boolean hasbuttonmenubar = true;
    
    
    /** Indicator if the status bar is visible or not. */
    private boolean hasStatusBar = false;


    /**
     * Hide the panel if the small frame is closed
     */
    private boolean undetachByX = true;
    
    /**
     * Separate window used when the panel leaves the applet page; created once by makeMyFrame and
     * reused afterwards.
     */
    private JFrame mframe = null;

    /**
     * Preview button shown in the applet instead of the panel in button mode; it draws with
     * mpainter, which is scaled to the button size.
     */
    private MolButton mbutton = null;

    private MolPainter mpainter = null;

    /** Whether or not to enable period system extensions */
    private boolean periodicSystemEnabled = true;
    
    
    /** The template handler for the sketch panel. */
    private TemplateHandler templateHandler;


    /** Used to hold the sketcher menubar */    
    private JMenuBar currentSketcherMenuBar = null;
    
    
    /**
     * Menu bar shown together with the preview button, built lazily by getViewButtonMenuBar.
     */
    private JMenuBar viewButtonMenuBar = null;


    /**
     * Object editor currently receiving begin/end editing calls: null while drawing molecules,
     * textBoxEditor while a text box has focus.
     */
    private MObjectEditor objectEditor = null;


    /** Holds the object editor for textboxes */
    private MObjectEditor textBoxEditor = null;
    
    
    /**
     * Selection transform modes, cycled by nextSelectionTransformMode in this order and mapped one
     * to one onto the editor's MOVE_ constants by doSetSelectionMove and
     * getSelectionTransformMode.
     */
    public static final int TRANSFORMSEL_NONE = -1;
    public static final int TRANSFORMSEL_TRANSLATE = 0;
    public static final int TRANSFORMSEL_ROTZ = 1;
    public static final int TRANSFORMSEL_ROT3D = 2;

    
    /**
     * 3D rotation modes mapped onto the editor's ROT3D_ constants; TRANSFORMSEL_ROT3D_NONE is -1,
     * the same value showAxisChooserDialog returns on cancel, so a cancelled choice switches
     * rotation off.
     */
    public static final int TRANSFORMSEL_ROT3D_NONE = -1;
    public static final int TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY = 0;
    public static final int TRANSFORMSEL_ROT3D_AXIS_X = 1;
    public static final int TRANSFORMSEL_ROT3D_AXIS_Y = 2;
    public static final int TRANSFORMSEL_ROT3D_AXIS_Z = 3;
    public static final int TRANSFROMSEL_ROT3D_AXIS_FREE = 4;
    public static final int TRANSFROMSEL_ROT3D_AXIS_GROUP = 5;

    
    /**
     * Created by the first request to show it and set back to null when its window closes or the
     * panel stops showing.
     */
    private PeriodicSystemDialog periodicSystemDialog;


    /** The horizontal and vertical scrollbars of the canvas */

    private JScrollBar hscrollbar, vscrollbar;

    /**
     * Molecule center between scrollbars.
     */
    private boolean scrlpos;

    /**
     * DEFAULT_SCALE is the reference: setMagnification multiplies it by the zoom and doResetView
     * returns to it. sketchScale stays 0 until molInit sets it; maxScale and buttonMaxScale stay
     * 0, meaning no cap, unless the maxscale parameter or the maxscale= part of detach sets them.
     */
    public static final double DEFAULT_SCALE = 28;
    private double sketchScale = 0;
    private double maxScale = 0;
    private double buttonMaxScale = 0;

    /**
     * Root pane of the hosting window; updateModuleActionMap takes its action map when component
     * actions are used, and setButtonmode gives it back to the dock handler.
     */
    private JRootPane rootPane;

    /** The default dnd object of a sketch canvas */

    private transient DnD sketchDnD = null;


    //rlogic/Rlogic szerkesztõ dialógus
    // rlogic dialog, this is null if not opened
    private CallbackIface rlogicDialog = null;
    /**
     * Created lazily by getGroupCreationDialogHandler and reused for both creating and editing
     * groups.
     */
    private GroupCreationDialog groupCreationDialogHandler = null;
    

    /**
     * Group types hidden from the group dialog, read from disabledGroupTypesOnUI; null means none
     * are hidden.
     */
    private List<String> disabledGroupTypes = null;


    /**
     * JavaScript run after a molecule loader finishes in an applet, read from
     * molLoaderFinishedEvent in molStart.
     */
    private String molLoaderFinishedJs = null;


    /**
     * Remember when and how the exit question was last answered, so isExitCanceled does not ask
     * twice within 100 ms; the start values make the first check ask.
     */
    private transient long lastExitDialogTime = -1000;

    private transient int lastExitDialogAnswer = JOptionPane.CANCEL_OPTION;

    /**
     * When false isExitCanceled never asks; the nested sketcher opened by doAddNewSubstituent
     * turns it off.
     */
    private boolean confirmExit = true;


    /**
     * Filled by the static initializer at the end of the class from the bundle named after this
     * class.
     */
    public static final ResourceBundle RESOURCES;


    /**
     * Named clipboardOp codes used by doCopy and doCopySMILES; doPaste, doCut and doCopyAs pass
     * their codes as plain numbers.
     */
    private static int COPY_DEFAULT = 1, COPY_AS_SMILES = 2;
    

    /**
     * The sketch GUI module.
     */
    private SketchGUIModule guiModule;

    /**
     * Holds only SketchChangeListener entries, which fireChangeEvent reads into an array before
     * notifying.
     */
    private EventListenerList listenerList;
    
    
    /**
     * Reused by the no-argument fireChangeEvent; events carrying a specific type are created fresh
     * on each call.
     */
    private SketchChangeEvent changeEvent;

    private boolean toolbarVisible = true;
    /**
     * Last selection tool set through setSketchMode; pressButton(boolean), useDefaultSelectionMode
     * and the 3D merge fall back to it, and getLastSelectSM fills it with a rectangle selector
     * while it is null.
     */
    private SketchMode lastSelectSM;
    private boolean personalizationEnabled = true;
    private AloeDockHandler dockHandler;
    /**
     * configurationURL, shortcutURL and serializedConfigurationURL come from host parameters;
     * isPersonalizationEnabled requires all three to be null, so setting any of them turns
     * personalisation off.
     */
    private String configurationURL = null;
    private String shortcutURL = null;
    private boolean closeEnabled = true;
    private boolean detached;
    private String customizationDirectory;

    private MoleculeProvider moleculeProvider;

    /**
     * Whether doTransfer asks before handing the molecule over; when false the question is skipped
     * and treated as a yes.
     */
    private boolean showTransferDialog;
    private boolean transferButtonVisible;
    private boolean toolbarFloatable = true;

    /**
     * Loaders and their queues are static and shared by every panel: started by the first panel
     * that needs them and replaced only after the thread has ended. bgscheduler receives the
     * default module list only when first created.
     */
    private static Scheduler bgscheduler = null;
    private static ScheduledLoader bgloader = null;
    private static Scheduler preschedule = null;
    private static ScheduledLoader preloader = null;

    /**
     * One-shot 15 second timer: stateChanged restarts it on each dock change, so personalisation
     * is written through actionPerformed only after changes stop for 15 seconds.
     */
    private Timer configurationSaveTimer;
    /**
     * Set under saveLock by markMenuDirty and cleared by savePersonalisation before it writes.
     */
    private boolean menuChanged;
    private String serializedConfigurationURL = null;
    /**
     * From the valenceCheckEnabled parameter; when false, molecules set in molStart and by doNew
     * have valence checking switched off instead of getting the default check options.
     */
    private boolean isValenceCheckEnabledParameter = true;
    /**
     * When false, doTransfer clears the selection before giving the molecule to the provider.
     */
    private boolean transferSelection = true;
    /**
     * When true the GUI module is bound to the root pane's action map and personalisation is never
     * saved.
     */
    private boolean useComponentActions = false;
    /**
     * Abbreviation group store; null when abbreviation groups are not allowed, and each
     * abbreviation method returns early in that case.
     */
    private AbbrevGroupStorage abbrevgroupStorage = null;
    /**
     * Print module loaded on the first print and reused for later ones.
     */
    private CallbackIface marvinPrintIface;
    /* format of the previously opened file, used as default in the file choosers */
    private String loadFormat = null;
    
    
    /**
     * Tool names accepted by setSketchMode(String) and the defaultTool parameter. Each constant
     * matches its own name without underscores, in any letter case, and selects its tool through
     * the GUI action named by actionID; ATOM and BOND instead match any id starting with their
     * name and carry a number after a colon.
     */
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
        /**
         * partial marks constants whose id carries a suffix such as atom:6, so isValidID compares
         * with startsWith instead of equals.
         */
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

        /**
         * Removes underscores from the constant name: ELECTRON_FLOW_2 becomes ELECTRONFLOW2, so a
         * caller writes electronFlow2 in any letter case.
         */
        private String getID() {
            return name().replace("_", "");
        }

        private boolean isValidID(String id) {
            return partial ? id.startsWith(getID()) : id.equals(getID());
        }

        /**
         * Upper-cases the id and returns the first constant in declaration order that accepts it:
         * atom:6 becomes ATOM:6 and matches ATOM, select matches SELECT, and an unknown or null id
         * gives null.
         */
        public static Mode forName(String id) {
            if (id == null) {
                return null;
            }
            final String uID = id.toUpperCase();
            for (Mode mode : values()) {
                if (mode.isValidID(uID)) {
                    return mode;
                }
            }
            return null;
        }

        /**
         * Returns the number after the first colon: atom:6 gives 6 and bond:2 gives 2; no colon,
         * or text such as atom:C, gives -1, which callers treat as invalid.
         */
        public static int getFlag(String s) {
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
	// The view index is dropped and construction continues in the main constructor.
	this(c, dim, rootPane, us);
    }
    
    
    /**
     * Builds the panel without reading any parameters: marks the settings as a sketcher, counts
     * the instance, prepares the save timer, canvas and templates, lays out canvas and scrollbars
     * inside the dock pane, selects the first bond mode and routes focus and clicks to the canvas.
     */
    public SketchPanel(Component c, int dim, 
		       JRootPane rootPane, UserSettings us) {

	super(c, us);
	userSettings.setProperty("isSketcher", "true", false);
 
	total++;
	live++;

	// Clears the three bits of mask 0x38 (values 8, 16 and 32) in the display options and keeps
	// all other bits.
	painterCommon.setDispopts(painterCommon.getDispopts() & ~0x38);
        // Fires actionPerformed with this timer as source; with repeats off each restart produces
        // one save.
        configurationSaveTimer = new Timer(15 * 1000, this);
	configurationSaveTimer.setRepeats(false);
        listenerList = new EventListenerList();

	painterCommon.setErrorVisible(true);
	// The canvas must exist before the clean dimension, key input and layout are set up, since all
	// of them reach the editor through it.
	sketchCanvas = new SketchCanvas(this);
        templateHandler = new TemplateHandler(this);

	setCleanDim(dim);
	// toolbarVisible already starts true, so this call returns at its first check.
	setToolbarVisible(true);


	this.rootPane = rootPane;
	// Keyboard input is bound to the editor, so it is created after the canvas.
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
	// The main panel takes the only grid cell and grows both ways; setStatusBarVisible later
	// places the status bar in the row below it.
	gbl.setConstraints(add(mainPanel = new JPanel()), gbc);
	mainPanel.setLayout(new BorderLayout());
	dockPane = new DockPane(SwingUtilities.VERTICAL, 0, 0, 0);

	sketchCanvas.setFocusable(true);
	// Scrollbars report to adjustmentValueChanged and never take focus, so key input stays with
	// the canvas.
	vscrollbar = new JScrollBar(SwingUtilities.VERTICAL);
	vscrollbar.addAdjustmentListener(this);
	vscrollbar.setFocusable(false);
	hscrollbar = new JScrollBar(SwingUtilities.HORIZONTAL);
	hscrollbar.addAdjustmentListener(this);
	hscrollbar.setFocusable(false);
	JPanel canvpan = new JPanel();
	GridBagLayout cgbl = new GridBagLayout();


	// Drop target setup gets the dock pane and canvas panel before the canvas and bars are added
	// to them.
	initDnD(dockPane, canvpan);
	
       	canvpan.setLayout(cgbl);
	// Canvas panel grid: canvas at column 0 row 0 filling both ways, vertical bar at column 1
	// filling vertically, horizontal bar at column 0 row 1 filling horizontally; only the canvas
	// takes extra space.
	GridBagConstraints cgbc = SwingUtil.createTopLeftConstraints();
	
	cgbc.fill = GridBagConstraints.BOTH;
	cgbc.gridwidth = 1;
	cgbc.gridheight = 1;
	cgbc.weightx = 1.0;
	cgbc.weighty = 1.0;
	canvpan.add(sketchCanvas);
	cgbl.setConstraints(sketchCanvas, cgbc);
	cgbc.fill = GridBagConstraints.VERTICAL;
	cgbc.gridx = 1;
	cgbc.weightx = 0;
	canvpan.add(vscrollbar);
	cgbl.setConstraints(vscrollbar, cgbc);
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

	// Empty labels fill the west and east slots of the border layout.
	mainPanel.add(new JLabel(), "West");
	mainPanel.add(new JLabel(), "East");

	// The panel starts in bond mode with flag 1; molInit later replaces it with the default tool.
	initBondSM();
        
	// The panel listens to its own property changes; propertyChange also handles the preview
	// button's ancestor changes and user settings.
	addPropertyChangeListener(this);


	// Trigger drag&drop only
	sketchDnD = null;
	// Clearing the field makes getDnD create a fresh handler bound to this canvas.
	getDnD();

	sketchCanvas.addMouseListener(this);
	sketchCanvas.addComponentListener(this);

	// Check if we can enable the Personalization menu,
	// or it will interfere with a shortcut menu
	setPersonalizationEnbaled(shortcutURL == null && configurationURL == null);
        // Clicks and focus on the panel or on either scrollbar send focus on to the canvas, where
        // the key bindings act.
        addMouseListener(this);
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

    /**
     * Skips drop target setup when there is no display. Otherwise the target is initialised
     * through its callback with this panel, the dock pane and the canvas panel; a
     * SecurityException is shown as a firewall error rather than thrown.
     */
    private void initDnD(DockPane pane, JPanel canvpan) {
		 
	if (GraphicsEnvironment.isHeadless()) {
            return;
        }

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
	
 	// The mode is applied without centring, resizing or releasing the periodic system buttons.
 	BondSM sm = new BondSM(getEditor(), 1);
	setSketchMode(sm, false, false, false, false);
	
    }
    
    /** Adds the tools menu and, if it was created, its services menu.
     * @param parentMenu the menu to add to
     * @return the created menu, or null
     */
    @Deprecated
    public JMenu addToolsMenu(Container parentMenu, Object o){
	
	// The services menu is added only when the superclass created a tools menu.
	JMenu result = super.addToolsMenu(parentMenu, o);
	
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
        // Modes other than atom and bond are chosen by firing their GUI action with a null event;
        // a missing action does nothing.
        if (!(mode == Mode.ATOM || mode == Mode.BOND)) {
            Action action = getGUIModule().getActions().getAction(mode.getActionID());
            if (action != null) {
                action.actionPerformed(null);
            }
            return;
        }
	
	// Atom and bond need a number after the colon; a bare atom or bond is ignored.
	int flag = Mode.getFlag(s);
        if (flag == -1) {
            return;
        }
	
	SketchMode sm = null;

        if (mode == Mode.ATOM) {
            // The atomic number must lie between 1 and the element count: atom:6 creates a
            // MolAtom(6) mode, atom:0 is ignored. Bond numbers go to BondSM without a range check.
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
	
	// release is true, so the periodic system buttons are released when the tool is not a simple
	// atom or bond.
	setSketchMode(sm, false, false, false, true);
	
    }
    
    protected final void showPreferencesDialog(final PreferencesDialogProvider provider) {
	// This panel serves at once as dialog parent, service container and checker container.
	provider.show(this, this, this);
    }


    private SketchStatusBar getStatusBar(){
	
	if(theStatusBar == null) {
	    theStatusBar = new SketchStatusBar(this, (SketchGUIModule) getGUIModule());
	}
	
	return theStatusBar;	
    }

    
    public MoleculeProvider getMoleculeProvider() {
	return moleculeProvider;
    }
    
    /**
     * Fires moleculeProvider, then shows the provider's molecule, or an empty one for null, with
     * the transfer button shown only while a provider exists. Undo history is cleared and the new
     * state stored as its first entry, so undo cannot return to the previous content.
     */
    public void setMoleculeProvider(MoleculeProvider mp) {

	MoleculeProvider old = moleculeProvider;
	moleculeProvider = mp;

	firePropertyChange("moleculeProvider", old, mp);

	if (mp != null) {
	    setTransferButtonVisible(true);
	    setMol(mp.getMolecule());
	} else {
	    setTransferButtonVisible(false);
	    setMol(null);
	}

	clearHistory();
	getEditor().historize(true);
	updateControls();
	setScrollbars();
    }

    public void updateUI() {

	super.updateUI();
	
	// The GUI module's components are refreshed together with the panel, once the module exists.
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

	// getListeners returns a new array, so listeners added or removed during notification do not
	// change this round.
	SketchChangeListener[] l
	    = listenerList.getListeners(SketchChangeListener.class);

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

    /**
     * Showing copies the constraints of the last component, moves one row down, fills only
     * horizontally and takes no extra height: with the main panel at row 0 the bar lands in row 1.
     * Hiding removes the bar only if it was ever created. statusBarVisible is fired in both cases.
     */
    public void setStatusBarVisible(boolean val) {

	boolean old = hasStatusBar;

	if (val) {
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
	    if (theStatusBar != null) {
		remove(getStatusBar());
	    }
	}

	revalidate();
	hasStatusBar = val;
	changeListeners.firePropertyChange("statusBarVisible", old, val);
    }

    /**
     * Moves to the next enabled mode after the current one in the order none, translate, rotate,
     * 3D rotate. Example: from translate with rotation disabled and 3D rotation enabled, the loop
     * stops at 3D rotation. When no later mode is enabled the index runs past the end and the
     * cycle wraps to none. Nothing happens while translation itself is disabled.
     */
    public void nextSelectionTransformMode() {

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

	for (i = 0; i < modes.length; i++) {
	    if (afterCurrent && isSelectionTransformModeEnabled(modes[i])) {
		break;
	    }
            afterCurrent = afterCurrent || (modes[i] == currentMode);
	}

	doSetSelectionMove(modes[i < modes.length ? i : 0]);

    }

    public void doAddNewSubstituent() {
        // Opens a second sketcher in a dialog owned by this panel's window; the substituent
        // provider links the two, and exit confirmation is off for the nested panel.
        JDialog diag = new JDialog(SwingUtilities.getWindowAncestor(this));
        SketchPanel sp = new SketchPanel(this, 2, diag.getRootPane(), getUserSettings());

        sp.init();
        sp.init();
        sp.startstop(false);
        sp.setMoleculeProvider(new SubstituentMoleculeProvider(this, sp, diag));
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

	private boolean pseudoEnabled = true;

	/**
	 * Reads host parameters after the superclass setup. Each parameter only overrides a default
	 * when present. Canvas sizes, distances, undo depth and scale are applied after all are read;
	 * templates, abbreviation groups and personalisation follow, then the menu bar and default
	 * tool once the GUI module is bound, and key bindings last because they take the text box
	 * editor.
	 */
	@Override protected void molInit() throws Throwable {
		// Default scale, used unless the "scale|mag" parameter replaces it below.
		sketchScale = DEFAULT_SCALE;
		super.molInit();

		// Default stick and merge distances, replaced by stickdst and mergedst.
		double sr = 0.3, mr = 0.1;
		String s;

		if ((s = getParameter("customizationEnabled")) != null) {
			setPersonalizationEnbaled(Boolean.parseBoolean(s));
		}

		if ((s = getParameter("valenceCheckEnabled")) != null) {
			isValenceCheckEnabledParameter = Boolean.parseBoolean(s);
		}

		if ((s = getParameter("confirmTransfer")) != null) {
			showTransferDialog = Boolean.parseBoolean(s);
		}
		if ((s = getParameter("transferButtonVisible")) != null) {
			setTransferButtonVisible(Boolean.parseBoolean(s));
		}

		if ((s = getParameter("shortcuts")) != null) {
			shortcutURL = s;
		}

		if ((s = getParameter("menuconfig")) != null) {
			configurationURL = s;
		}

        if ((s = getParameter("serializedMenuconfig")) != null) {
            serializedConfigurationURL = s;
        }

		if ((s = getParameter("customizationDirectory")) != null) {
			customizationDirectory = s;
		}

		// withAtom makes deleting a terminal bond also remove its end atom; a given parameter is
		// also stored in user settings, and without it the stored setting decides.
		if ((s = getParameter("terminalBondDeletionStyle")) != null) {
			getEditor().setDeleteRemovesTerminalAtoms(s.equals("withAtom"));
			userSettings.setTerminalBondDeletionStyle(s);
		} else {
			getEditor().setDeleteRemovesTerminalAtoms(userSettings.getTerminalBondDeletionStyle().equals("withAtom"));
		}

		// The action map is updated at once because the GUI module may already exist.
		if ((s = getParameter("useComponentActions")) != null) {
			useComponentActions = isTrue(s);
			updateModuleActionMap();
		}


		if ((s = getParameter("transferSelection")) != null) {
			transferSelection = isTrue(s);
		}

		// A malformed number in scale|mag, maxscale, stickdst, mergedst or undo throws
		// NumberFormatException out of molInit.
		if ((s = getParameter("scale|mag")) != null) {
			sketchScale = Double.parseDouble(s);
		}

		// Also stored in user settings; autoScale never goes beyond a positive maxScale.
		if ((s = getParameter("maxscale")) != null) {
			maxScale = Double.parseDouble(s);
			userSettings.setProperty("maxScale", s, false);
		}

		if ((s = getParameter("menubar")) != null) {
			hasmenubar = isTrue(s);
			// The dock handler exists here only if something created it earlier; otherwise
			// getDockHandler passes hasmenubar when it creates one.
			if (dockHandler != null) {
				dockHandler.setHandleMenuBar(hasmenubar);
			}
		}

		if ((s = getParameter("buttonmenubar")) != null) {
			hasbuttonmenubar = isTrue(s);
		}

		// setStatusBarVisible runs for false as well, which removes an existing bar.
		if ((s = getParameter("statusBar")) != null) {
			hasStatusBar = isTrue(s);
			setStatusBarVisible(hasStatusBar);
		}

		if ((s = getParameter("toolbarFloatable")) != null) {
			toolbarFloatable = isTrue(s);
			if (guiModule != null) {
				guiModule.setToolbarFloatable(toolbarFloatable);
			}
		}

		if ((s = getParameter("undetachByX")) != null) {
			undetachByX = isTrue(s);
		}

		if ((s = getParameter("stickdst")) != null) {
			sr = Double.valueOf(s).doubleValue();
		}
		if ((s = getParameter("mergedst")) != null) {
			mr = Double.valueOf(s).doubleValue();
		}
		// Undo depth defaults to 50 steps.
		int undo = 50;
		if ((s = getParameter("undo")) != null) {
			undo = Integer.parseInt(s);
		}

		// The separator comes from the regular expression: its greedy leading .* makes group 1 the
		// last comma, semicolon, colon, bar, slash, backslash or hyphen in the value, and only
		// that character splits it. Example: SUP,MUL gives [SUP, MUL], while a,b;c splits on the
		// semicolon into [a,b, c]. A value without any of them becomes a one-element list; an
		// empty value leaves the field null.
		if ((s = getParameter("disabledGroupTypesOnUI")) != null) {
			Matcher m = Pattern.compile(".*([,;:|/\\\\-]).*").matcher(s);
			if (m.matches() && m.groupCount() > 0) {
				String separator = m.group(1);
				disabledGroupTypes = Arrays.asList(s.split(Pattern.quote(separator)));
			} else if (!s.isEmpty()) {
				disabledGroupTypes = Arrays.asList(s);
			}
		}

		// These are passed on even when absent; anyatom counts whenever it is present, whatever
		// its value.
		getEditor().initAllowedElements(getParameter("elements"));
		getEditor().initAllowedExtraBonds(getParameter("extraBonds"));
		getEditor().initAllowedQueryAtoms(getParameter("queryAtoms"), getParameter("anyatom") != null);
		getEditor().initAllowedAtomStrings(getParameter("atomStrings"));

		// Disabling special nodes also turns off pseudo atoms, reported by isPseudoEnabled.
		if ((s = getParameter("disableSpecialNodes")) != null && isTrue(s)) {
			getEditor().disableSpecialNode();
			pseudoEnabled = false;
		}

		if ((s = getParameter("reactionSupport")) != null) {
			getEditor().setReactionSupported(isTrue(s));
		}


		sketchCanvas.setAtomAndBondSizes(getUserSettings().getAtomSize(), getBondSpacing());
		setStickdst(sr);
		setMergedst(mr);
		setUndo(undo);
		// Zeroing sketchScale first makes setScale report 0 as the old value, so listeners see a
		// change even when the parameter equals the default.
		double tmp = sketchScale;
		sketchScale = 0;
		setScale(tmp);

		if ((s = getParameter("moreEnabled")) != null) {
			setPeriodicSystemEnabled(isTrue(s));
		}
		// In an applet the help pages are resolved against the applet's code base.
		if (applet != null) {
			URL base = applet.getCodeBase();
			defaultHelpURL = new URL(base, "help/sketch/sketch-index.html");
			defaultQuickHelpURL = new URL(base, "help/sketch/sketch.html");
		}

		boolean buttononly = false;
		boolean showwindow = false;
		// detach holds comma-separated items in any case: show opens the separate window, show or
		// hide puts the preview button in the page, size=WxH sets the canvas size and maxscale=
		// caps the button's scale. Example: show,size=400x300,maxscale=30 gives a 400 by 300
		// canvas and a button cap of 30.
		if ((s = getParameter("detach")) != null) {
			s = s.toLowerCase();
			setDetached(showwindow = s.indexOf("show") != -1);
			buttononly = showwindow || s.indexOf("hide") != -1;
			int i = s.indexOf("size=");
			if (i != -1) {
				int j;
				int w, h;
				// Width runs from after size= to the next x, height from after that x to the next
				// comma or the end; a size without an x or digits makes substring or parseInt
				// throw.
				i += 5;
				j = s.indexOf('x', i);
				w = Integer.parseInt(s.substring(i, j));
				j++;
				if ((i = s.indexOf(',', j)) == -1) {
					i = s.length();
				}
				h = Integer.parseInt(s.substring(j, i));
				sketchCanvas.setPrefsize(new Dimension(w, h));
			}
			// maxscale= is read to the end of the string, so it has to be the last item.
			String maxS = "maxscale=";
			i = s.indexOf(maxS);
			if (i != -1) { //Is there a limit on the scaling ?
				i += maxS.length();
				buttonMaxScale = Double.parseDouble(s.substring(i));
			}
		}

		if ((s = getParameter("autoscale")) != null) {
			autoScale = isTrue(s);
		}

		// viewonly replaces any menuconfig value with the bundled view-only configuration, which
		// also disables personalisation.
		if ((s = getParameter("viewonly")) != null && isTrue(s)) {
			configurationURL = SketchPanel.class.getResource("viewonly_configuration.xml").toString();
		}

		if ((s = getParameter("sketchCarbonVisibility")) != null) {
			setCarbonVisibility(s);
		} else {
			setCarbonVisibility(getDefaultCarbonVisibility());
		}

		if ((s = getParameter("sketchLigandOrderVisibility")) != null) {
			setLigandOrderVisibility(s);
		} else {
			setLigandOrderVisibility(getDefaultLigandOrderVisibility());
		}

		templateHandler.init();
		templateHandler.setProperties();

		// The flag is also passed to setLoadingEnabled, which molStart and setProperties check;
		// when false no storage is created and the abbreviation features stay off.
		boolean abbrevGroupsAllowed = true;
		if ((s = getParameter("abbrevgroupsAllowed")) != null) {
            abbrevGroupsAllowed = Boolean.valueOf(s);
        }

		setLoadingEnabled(abbrevGroupsAllowed);
		if (abbrevGroupsAllowed) {
            boolean userAbbrevGroupsAllowed = true;
            if ((s = getParameter("userAbbrevGroupsAllowed")) != null) {
                userAbbrevGroupsAllowed = Boolean.valueOf(s);
            }

            // The bundled default file plus the vmn file are used unless abbrevgroups names
            // another file, in which case the vmn file is left out. customAbbrevgroups may list
            // several files separated by commas or bars, each trimmed.
            String abbrevGroupsFile = "/beldetia/marvin/templates/default.abbrevgroup";
            boolean useVMN = true;
            if ((s = getParameter("abbrevgroups")) != null) {
                abbrevGroupsFile = s;
                useVMN = false;
            }

            String corporateAbbrevGroupsFile = "";
            if ((s = getParameter("customAbbrevgroups")) != null) {
                corporateAbbrevGroupsFile = s;
            }

            abbrevgroupStorage = new AbbrevGroupStorage(abbrevGroupsFile);
            if (useVMN) {
                abbrevgroupStorage.addCustomFile("/beldetia/marvin/io/formats/vmn/vmn.abbrevgroup");
            }
            if (!corporateAbbrevGroupsFile.isEmpty()) {
                for (String file : corporateAbbrevGroupsFile.split("[,|]")) {
                    abbrevgroupStorage.addCustomFile(file.trim());
                }
            }
            abbrevgroupStorage.setUserAbbreviationsAllowed(userAbbrevGroupsAllowed);
            // Template molecules with abbreviations are added on a separate thread by
            // initUserTemplates.
            initUserTemplates();
        }

        // Personalisation is loaded before the GUI module is bound, and dock changes are watched
        // only when saving is allowed.
        loadPersonalization();
        getGUIModule().bindComponent(this);

        if (isPersonalizationSaveEnabled()) {
            getDockHandler().addChangeListener(this);
        }

		// The dock handler gets the root pane before the menu bar is fetched; listeners hear of
		// the menu bar only if one exists.
		if (hasmenubar) {
			getDockHandler().setRootPane(rootPane);
			currentSketcherMenuBar = getGUIModule().getMenuBar();
			if (currentSketcherMenuBar != null) {
				fireMenuBarChanged(currentSketcherMenuBar);
			}
		}

		// Without defaultTool the rectangle selection tool is chosen through its action.
		if ((s = getParameter("defaultTool")) != null) {
			setSketchMode(s);
		} else {
			setSketchMode(SketchPanel.Mode.SELECT.toString());
		}

		// Button mode and window mode take effect only in an applet; setButtonmode returns early
		// otherwise.
		setButtonmode(buttononly);
		if (showwindow) {
			setWinmode(true);
		}

		// textBoxEditor is still null unless a text box was already edited; setEditorMode passes
		// it on when loaded.
		sketchKeyBindings = new SketchKeyBindings(this, keyboardInput, textBoxEditor);
		if (applet != null && (s = getParameter("checkerConfigURL")) != null) {
			userSettings.setCheckerConfigURL(s);
		}

		// Layout is validated first because setScrollbars returns early while the canvas has no
		// size.
		validate();
		setScrollbars();
	}

	protected boolean getDefaultRgroupVisibility() {
		return true;
	}

	public void templateWindowStatusChanged() {
		fireChangeEvent();
	}

	public TemplatePresentationModel getTemplatePresentationModel() {
		return templateHandler.getTemplatePresentationModel();
	}

	public void addToMyTemplates(Molecule m) {
		templateHandler.addToMyTemplates(m);
	}

	public void removeMyTemplate(Template t) {
		templateHandler.removeMyTemplate(t);
	}

	public boolean isTemplateWindowVisible() {
		return templateHandler != null && templateHandler.isTemplateLibraryManagerVisible();
	}

	/**
	 * When shown, a window listener sends a type-0 change event when the window closes, and the
	 * same event is sent now so controls show the new visibility.
	 */
	public void setTemplateWindowVisible(boolean b) {
		beginHourglass();
		try {
			// set visibility
			templateHandler.setTemplateLibraryManagerVisible(b);
			if (b) { // add templateListener if show
				templateHandler.getTemplateLibraryManager().addWindowListener(new WindowAdapter() {
					@Override public void windowClosed(WindowEvent e) {
						fireChangeEvent(new SketchChangeEvent(SketchPanel.this, 0));
					}
				});
			} //end if b
			fireChangeEvent(new SketchChangeEvent(this, 0));
		} catch (SecurityException sex) {
			getErrorDisplay().firewallError(sex, null);
		} finally {
			endHourglass();
		}
	}

	public TemplateHandler getTemplateHandler() {
		return templateHandler;
	}

	@Override public void setProperties(Properties p) {
		// Properties are read back after the superclass stores them and passed to the template
		// handler; abbreviation groups load again when loading is enabled.
		super.setProperties(p);
		p = getProperties();
		templateHandler.setProperties(p);
		if (isLoadingEnabled()) {
			loadAbbrevGroups();
		}
	}

	@Override public String getFormat() {
		// A null or DEFAULT format becomes the format the current document was read in; when that
		// is unknown DEFAULT is returned.
		String fmt = super.getFormat();
		if (fmt == null) {
			fmt = "DEFAULT";
		}
		if (fmt.equals("DEFAULT")) {
			MDocument doc = sketchCanvas.getEditor().getDocument();
			String f = doc.getInputFormat();
			if (f != null) {
				return f;
			}
		}
		return fmt;
	}

	public void undo() {
		// undo and redo repaint after the canvas call; doUndo and doRedo leave repainting to the
		// canvas.
		synchronized (getMolPanelLock()) {
			sketchCanvas.undo();
			repaint();
		}
	}

	public void redo() {
		synchronized (getMolPanelLock()) {
			sketchCanvas.redo();
			repaint();
		}
	}

	public void molStart() {
		// Runs only with loading enabled: abbreviation groups start loading, the mol parameter
		// goes to a loader, and the valence check settings are applied to the molecule present at
		// this point.
		if (isLoadingEnabled()) {
			loadAbbrevGroups();
			String s;
			if ((s = getParameter("molLoaderFinishedEvent")) != null) {
				molLoaderFinishedJs = s;
			}
			if ((s = getParameter("mol")) != null) {
				startLoader(s, null, 0, false);
			}
			if (getMol() != null && !isValenceCheckEnabledParameter) {
				getMol().setValenceCheckEnabled(false);
			} else if (getMol() != null) {
				getMol().setValenceCheckOptions(new ValenceCheckOptions(false, true));
			}
		}
	}

	@Override public void startstop(boolean stopped) {
		// Stopping halts the canvas, cancels the pending save and writes personalisation at once,
		// then interrupts both shared loaders; if interrupting is refused, the thread only drops
		// to minimum priority.
		synchronized (getMolPanelLock()) {
			super.startstop(stopped);
			if (sketchCanvas != null && stopped) {
				sketchCanvas.stop();
				configurationSaveTimer.stop();
				savePersonalisation();

				if (preloader != null && preloader.isAlive()) {
					try {
						preloader.interrupt();
					} catch (SecurityException e) {
						preloader.setPriority(Thread.MIN_PRIORITY);
					}
				}

				if (bgloader != null && bgloader.isAlive()) {
					try {
						bgloader.interrupt();
					} catch (SecurityException e) {
						bgloader.setPriority(Thread.MIN_PRIORITY);
					}
				}
			}
		}

		// Starting in an applet loads isotope data and runs the background loader unless
		// bgloadEnabled is false; modules named in bgloadPriority are moved ahead in its queue
		// first.
		if (!stopped && Environment.APPLET) {
			PeriodicSystem.getIsotopeCount(); //load isotope codes

			String s = getParameter("bgloadEnabled");
			boolean bgloadEnabled = true;
			if (s != null) {
				bgloadEnabled = Boolean.parseBoolean(s);
			}

			if (bgloadEnabled) {
				initBgscheduler();

				s = getParameter("bgloadPriority");
				if (s != null) {
					StringTokenizer stk = new StringTokenizer(s, ",");
					while (stk.hasMoreTokens()) {
						String nickname = stk.nextToken();
						String mod = SketchModuleLoaderTask.getModuleByNickname(nickname);
						bgscheduler.putHigher(mod);
					} //while
				}

				startBackgroundScheduledLoader(bgscheduler);
			}
		}
	}

	/**
	 * Synchronized on the class because the scheduler and loaders are static; the default module
	 * list is queued only when the scheduler is first made.
	 */
	private static synchronized void initBgscheduler() {
		if (bgscheduler == null) {
			bgscheduler = new Scheduler(true);
			Collection<String> mods = SketchModuleLoaderTask.getDefaultModulesLoadedBackground();
			//-- the default background loading priorities
			for (String m : mods) {
				bgscheduler.put(m);
			}
		}
	}

	private static synchronized void startBackgroundScheduledLoader(Scheduler schedule) {
		// A new loader thread is made only when none exists or the last one has ended, so later
		// panels share the running one.
		if (bgloader == null || !bgloader.isAlive()) {
			bgloader = new ScheduledLoader(6000, Thread.MIN_PRIORITY); // 6 sec
			bgloader.setScheduler(schedule);
			bgloader.start();
		}
	}

	private static synchronized void initPreloadscheduler() {
		if (preschedule == null) {
			preschedule = new Scheduler();
		}
	}

	private static synchronized void startPreLoader() {
		// Same pattern for the preloader, which works through the preload queue.
		if (preloader == null || !preloader.isAlive()) {
			preloader = new ScheduledLoader();
			preloader.setScheduler(preschedule);
			preloader.start();
		}
	}

	/*
	 * Starts early loading of the modules whose nicknames are listed,
	 * separated by commas, in the "preload" parameter.
	 */
	public void startPreload() {
		// Each comma-separated nickname is turned into a module name and queued before the
		// preloader starts.
		String s = getParameter("preload");
		if (s != null) {
			initPreloadscheduler();

			StringTokenizer stk = new StringTokenizer(s, ",");
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				String nickname = SketchModuleLoaderTask.getModuleByNickname(token);
				preschedule.put(nickname);
			}

			startPreLoader();
		}
	}

	@Override public void closeWindows() {
		// The periodic system dialog is hidden first, then the superclass closes its windows.
		setPeriodicSystemVisible(false);
		super.closeWindows();
	}

	//-- Calls a yes/no/cancel question dialog.
	//-- JOptionPane.YES_OPTION: save, JOptionPane.NO_OPTION : exit,
	//-- JOptionPane.CANCEL_OPTION: the page is not exited
	private int showIsSaveDialog() {
		return JOptionPane.showConfirmDialog(this, RESOURCES.getString("exitQuestion"),
				RESOURCES.getString("exitQuestionTitle"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	private int showConfirmTransferDialog() {
		// Without confirmation this returns OK_OPTION, which equals YES_OPTION, so doTransfer
		// proceeds as on a yes.
		if (!showTransferDialog) {
			return JOptionPane.OK_OPTION;
		}
		return JOptionPane.showConfirmDialog(this, RESOURCES.getString("transferQuestion"),
				RESOURCES.getString("transferQuestionTitle"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	public void setConfirmExit(boolean b) {
		confirmExit = b;
	}

	public boolean isConfirmExit() {
		return confirmExit;
	}

	public boolean isExitCanceled() {
		// Asks only outside an applet, with confirmation on, for a top-level panel whose document
		// is edited and not empty; every other case returns false. Within 100 ms of the last
		// dialog, or after a yes or no, no dialog is shown and the cached answer decides, true
		// only for cancel. Closing the dialog counts as cancel. A yes saves first and cancels the
		// exit if the save did not set isSavedBeforeExit.
		if (applet == null && isConfirmExit() && getParentMolPanel() == null) {
			MolEditor med = sketchCanvas.getEditor();
			if (med.isDocumentEdited() && !med.isEmpty()) {
				int r = JOptionPane.YES_OPTION;
				if (System.currentTimeMillis() - lastExitDialogTime >= 100
						&& lastExitDialogAnswer > JOptionPane.NO_OPTION) {
					r = showIsSaveDialog();
					lastExitDialogTime = System.currentTimeMillis();
					lastExitDialogAnswer = r == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : r;
					if (r == JOptionPane.NO_OPTION) {
						return false;
					} else if (r == JOptionPane.YES_OPTION) {
						//exit after saving
						saveMolfile(getFile(), med.getMol(), null);
						if (isSavedBeforeExit) {
							return false;
						} else {
							lastExitDialogAnswer = JOptionPane.CANCEL_OPTION;
							return true;
						}
					}
					return true;
				} //not in lastExitDialogTime
				return lastExitDialogAnswer == JOptionPane.CANCEL_OPTION;
			} //not edited
		}
		return false;
	}

	@Override public void destroy() {
		// References to the applet are dropped before the superclass destroy; the dock handler and
		// GUI module are disposed only if the GUI module was created.
		removePropertyChangeListener(sketchCanvas);
		if (applet != null) {
			applet.removeKeyListener(this);
			rootPane = null;
			applet = null;
		}

		super.destroy();
		if (guiModule != null) {
			if (dockHandler != null) {
				dockHandler.dispose();
			}
			guiModule.dispose();
		}
	}

	public void exit() {
		exit(true);
	}

	@Override public void exit(boolean destroy) {
		// Switching to molecule mode ends text box editing before the background for the current
		// dimension, the colour scheme (only if changed through the GUI) and the implicit H
		// setting are stored.
		setEditorMode(EDITOR_MOL);
		UserSettings settings = getUserSettings();

		if (getCleanDim() == 3) {
			settings.setSketchMolbg3d(getMolbg());
		} else {
			settings.setSketchMolbg2d(getMolbg());
		}

		if (colorSchemeChangedFromGUI) {
			settings.setSketchColorScheme(getColorScheme());
		}

		settings.setSketchImplicitH(getImplicitH());
		removeMouseListener(this);
		super.exit(destroy);
	}




	/**
	 * Molecules of a multi-molecule file keyed by index; with more than one entry doSave asks for
	 * a location instead of overwriting, and a successful save clears the map.
	 */
	private Map<Integer, Molecule> moleculeMap;

	@Override
	public void paint(Graphics g) {
		// Validates before each paint so pending layout changes, such as a newly added status bar,
		// take effect first.
		validate();
		super.paint(g);
	}	

	
	public void stateChanged(ChangeEvent e) {
		// Called for dock changes when saving is on: marks the configuration dirty and postpones
		// the save by another 15 seconds.
		markMenuDirty();
		configurationSaveTimer.restart();
	}
	
	@Override
	public void windowOpened(WindowEvent ev) {
	}

	@Override
	public void windowClosing(WindowEvent ev) {
		synchronized (getMolPanelLock()) {
			Object o = ev.getSource();

			// Only the panel's own frame, or a frame whose content pane is this panel, is handled:
			// the panel leaves window mode, returns to the applet page if undetachByX allows and
			// the applet is large enough, and in an applet exits without destroying.
			if (o == mframe || o instanceof JFrame && ((JFrame) o).getContentPane() == this) {
				setWinmode(false);
				if (undetachByX && canDockWindowSketcher()) {
					setButtonmode(false);
				}

				if (applet != null) {
					exit(false);
				}
			}
		}
	}

	@Override
	public void windowClosed(WindowEvent ev) {
	}

	@Override
	public void windowIconified(WindowEvent ev) {
	}

	@Override
	public void windowDeiconified(WindowEvent ev) {
	}

	@Override
	public void windowActivated(WindowEvent ev) {
	}

	@Override
	public void windowDeactivated(WindowEvent ev) {
	}

	/**
	 * close rlogic process dialog consider that the sender is 
	 * always a window
	 */
	public void closeRlogicDialog(Window w) {
		unregWindow(w);
		// Clearing the field makes doRlogic load a new dialog next time.
		rlogicDialog = null;
	}

	public void closeGroupCreationDialog(Window w) {
		unregWindow(w);
		updateControls();
		// Resetting the transform mode leaves no move or rotate mode on after the group dialog
		// closes.
		doSetSelectionMove(TRANSFORMSEL_NONE);
		sketchCanvas.repaint();
	}

	public void closeAttachDataDialog(Window w) {
		unregWindow(w);
		updateControls();
		sketchCanvas.repaint();
	}

	public void doNew() {
		// Starts a new document: clears the absolute chiral flag, empties the molecule's name and
		// properties and resets page settings when multipage is on. Valence checking follows the
		// same parameter rule as molStart. Scrollbars are disabled for the empty document, and the
		// file is forgotten so the next save asks for a location.
		MolEditor med = getEditor();
		med.edit(MolEditor.NEW_DOCUMENT);
		med.edit(MolEditor.ABS_CHIRAL, false);
		MDocument doc = med.getDocument();

		if (doc != null) {
			PageSettings ps = doc.getPageSettings();
			Molecule molecule = med.getMol();
			if (molecule != null) {
				molecule.setName("");
				for (int i = 0; i < molecule.getPropertyCount(); i++) {
					String key = molecule.getPropertyKey(i);
					molecule.setProperty(key, null);
				}
			}
			if (ps.isMultiPageEnabled()) {
				ps.reset();
				if (hasStatusBar) {
					getStatusBar().update();
				}
			}
		}

		if(getMol()!=null && !isValenceCheckEnabledParameter) {
			getMol().setValenceCheckEnabled(false);
		} else if(getMol()!=null) {
			getMol().setValenceCheckOptions(new ValenceCheckOptions(false,true));
		}
		hscrollbar.setEnabled(false);
		vscrollbar.setEnabled(false);
		sketchCanvas.repaint();
		mbuttonfit();
		updateControls();
		setFile(null);
	}

	public void doOpen() {
		// Walks up the parents to the nearest Frame to own the chooser. The chosen format becomes
		// the default for the next open or append unless the chooser was cancelled; load errors go
		// to the error display.
		beginHourglass();
		try {
			FileLoader fl = new FileLoader(new OpenFileChooserFactory(loadFormat),new OpenInputHandler(), this);
			Component parent = getParent();
			while (!(parent instanceof Frame)) {
				parent = parent.getParent();
			}
			try {
				fl.openFile(getLoadCwdFromUserSettings(), parent);
                if (!fl.isCanceled()) {
                    loadFormat = fl.getFormat();
                }
			} catch (Exception e) {
				getErrorDisplay().error(e);
			}
		} catch (SecurityException sex) {
			getErrorDisplay().firewallError(sex, null);
		} finally {
			endHourglass();
		}
	}

	public void doAppend() {
		// Same as doOpen with append handlers, so the loaded molecules are added to the current
		// one; the chosen format is not remembered here.
		beginHourglass();
		try {

			userSettings.getAbsoluteLabelVisible();
			FileLoader fl = new FileLoader(new AppendFileChooserFactory(loadFormat),new AppendInputHandler(),this);
			Component parent = getParent();
			while (!(parent instanceof Frame)) {
				parent = parent.getParent();
			}
			try {
				fl.openFile(getLoadCwdFromUserSettings(), parent);
			} catch (Exception e) {
				getErrorDisplay().error(e);
			}
		} catch (SecurityException sex) {
			getErrorDisplay().firewallError(sex, null);
		} finally {
			endHourglass();
		}
	}

	public void doOpenImage() {
		// Reads an image file through MolImporter, adding the image import service URL from user
		// settings as an option when one is set. Approval stores the chosen path as working
		// directory; a molecule with dimension 0 is cleaned in 2D, and the file and molecule map
		// are cleared so a later save does not target the image.
		JFileChooser jfc = new JFileChooser(userSettings.getSketchLoadWorkingDir());
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(new FileFilter() {
			@Override
            public String getDescription() {
				return "Image files (*.bmp, *.png, *.jpg, *.gif, *.svg, *.tif)";
			}

			@Override
            public boolean accept(File f) {
				// Directories pass so the user can navigate; files match by extension in any
				// letter case, including .jpeg and .tiff.
				if (f.isDirectory()) {
					return true;
				}
				String filename=f.getName();
				return (filename.toLowerCase().endsWith(".bmp") ||
						filename.toLowerCase().endsWith(".jpg") ||
						filename.toLowerCase().endsWith(".jpeg") ||
                                                filename.toLowerCase().endsWith(".png") ||
                                                filename.toLowerCase().endsWith(".gif") ||
                                                filename.toLowerCase().endsWith(".svg") ||
                                                filename.toLowerCase().endsWith(".tif") ||
                                                filename.toLowerCase().endsWith(".tiff")
						);
			}
		});

		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		jfc.setDialogTitle("Import Image");
		if (jfc.showDialog(SketchPanel.this, "Open") == JFileChooser.APPROVE_OPTION) {
			userSettings.setSketchLoadWorkingDir(jfc.getSelectedFile().getAbsolutePath());
		} else {
			return;
		}
		try {
			if (jfc.getSelectedFile() != null) {
				String opts = null;
				if (userSettings.getImageImportServiceURL()!=null && !userSettings.getImageImportServiceURL().isEmpty()) {
					opts = "imageImportServiceURL="+userSettings.getImageImportServiceURL();
				}
				MolImporter importer = new MolImporter(jfc.getSelectedFile(), opts);
				Molecule mol = importer.read();
				if (mol.getDim() == 0) {
					Cleaner.clean(mol, 2, null);
				}
				setMol(mol);

				importer.close();
				setFile(null);
				setLoadCwdToUserSettings(null);
				setMoleculeMap(null);
			}
		} catch (IOException e) {
			getErrorDisplay().error(e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	public void doOpenWithChemicalizeOrg() {
		// Refuses an empty molecule. The search type comes from a three-option dialog owned by the
		// parent dialog or frame, and nothing happens without either. The molecule goes as SMILES:
		// index 0 opens the exact search, 1 the substructure search and any other index the
		// similarity search.
		if (getMol() == null || getMol().isEmpty()) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Can not search empty molecule in Chemicalize");
			return;
		}

		RadioChooserDialog dialog = null;
		List<String> options = new ArrayList<String>();
		options.add("Exact search (with properties)");
		options.add("Substructure search");
		options.add("Similarity search (>50%)");

		if (getParentDialog() != null) {
			dialog = new RadioChooserDialog(null, options, getParentDialog(), "Search in chemicalize.org", true);
		} else if (getParentFrame() != null) {
			dialog = new RadioChooserDialog(null, options, getParentFrame(), "Search in chemicalize.org", true);
		}

		if (dialog != null) {
			dialog.open();
			if (!dialog.isCanceled()) {
				int result = dialog.getSelectedIndex();
				// A failed SMILES export is reported and no search is opened.
				String molstr = "";
				try {
					molstr = MolExporter.exportToFormat(getMol(), "smiles");
				} catch (IOException e) {
					getErrorDisplay().error(e);
					return;
				}

				String urlForChmicalize;
				if (result == 0) {
					urlForChmicalize = "http://www.chemicalize.org/?mol=" + molstr+"&source=marvin";
				} else if (result ==1) {
					urlForChmicalize = "http://www.chemicalize.org/search/#m=" + molstr + "/t=s/h=0";
				} else {
					urlForChmicalize = "http://www.chemicalize.org/search/#m=" + molstr + "/t=t/h=0";
				}
				try {
					NetUtil.openURL(urlForChmicalize);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(SketchPanel.this, "Error during opening chemicalize.org in default browser");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens current structure with PubChem
	 */
	public void doOpenWithPubChem() {
		// Needs a parent dialog or frame to own the PubChemDialog, otherwise the error message
		// shows. The molecule goes as SMILES; choices 0 to 3 pick the search type, choice 1 adding
		// the dialog's percentage, and any other choice builds the same query as 0. Any exception,
		// including a browser failure, ends in the same message.
		if (getMol() == null || getMol().isEmpty()) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Can not search empty molecule in PubChem");
			return;
		}
		try {
			PubChemDialog pcd = null;
			if (getParentDialog() != null) {
				pcd = new PubChemDialog(getParentDialog(),"Search in PubChem", true);
			} else if (getParentFrame() != null) {
				pcd = new PubChemDialog(getParentFrame(),"Search in PubChem", true);
			} else {
				JOptionPane.showMessageDialog(SketchPanel.this, "Error during opening PubChem in default browser");
				return;
			}
			pcd.open();
			if (!pcd.isCanceled()) {
				String molstr = "";
				try {
					molstr = MolExporter.exportToFormat(getMol(), "smiles");
				} catch (IOException e) {
					getErrorDisplay().error(e);
					return;
				}
				String query;
				switch (pcd.getChoice()) {
					case 0:
						query = "http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=dt&q_data=" + molstr + "&simp_schtp=fs";
						break;
					case 1:
						query = "http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=dt&q_data=" + molstr + "&simp_schtp=" + pcd.getPercentage();
						break;
					case 2:
						query = "http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=dt&q_data=" + molstr + "&simp_schtp=subsch";
						break;
					case 3:
						query = "http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=dt&q_data=" + molstr + "&simp_schtp=supsch";
						break;
					default:
						query = "http://pubchem.ncbi.nlm.nih.gov/search/search.cgi?cmd=search&q_type=dt&q_data=" + molstr + "&simp_schtp=fs";
						break;
				}
				NetUtil.openURL(query);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Error during opening PubChem in default browser");
			e.printStackTrace();
		}
	}

	public void doOpenWithChemSpider() {
		// Sends the molecule as SMILES to the ChemSpider search service by a plain HTTP/1.0 POST
		// over a socket and opens the structure page of the first ID found; any failure shows one
		// error message.
		if (getMol() == null || getMol().isEmpty()) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Can not search empty molecule in ChemSpider");
			return;
		}
		try {
			String molstr = "";
			try {
				molstr = MolExporter.exportToFormat(getMol(), "smiles");
			} catch (IOException e) {
				getErrorDisplay().error(e);
				return;
			}

			// Construct data
			String data = URLEncoder.encode("query", "UTF-8") + "=" + URLEncoder.encode(molstr, "UTF-8");
			data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode("YOUR_CHEMSPIDER_TOKEN", "UTF-8");

			String hostname = "www.chemspider.com";
			int port = 80;

			InetAddress addr = InetAddress.getByName(hostname);
			Socket socket = new Socket(addr, port);
			String path = "/Search.asmx/SimpleSearch";

			// Send the request
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));

			wr.write("POST " + path + " HTTP/1.0\r\n");
			// The body is URL-encoded and therefore pure ASCII, so its character count equals the
			// byte count given as Content-Length.
			wr.write("Content-Length: " + data.length() + "\r\n");
			wr.write("Content-Type: application/x-www-form-urlencoded\r\n");
			wr.write("\r\n");


			wr.write(data);
			wr.flush();


			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line = null;
			boolean found = false;
			// Skips response lines until one starts with <ArrayOfInt; the line after it must carry
			// the first ID.
			while (!found && (line = rd.readLine()) != null) {
				if (line.startsWith("<ArrayOfInt")) {
					found = true;
				}
			}
			if (found) {
				line = rd.readLine();
				if (line != null && line.startsWith("  <int>")) {
					// Removes the 7-character prefix of two spaces and <int> and the 6-character
					// </int>: a line of two spaces, <int>2157</int> gives 2157. Any other line
					// shape counts as not found.
					int id = Integer.parseInt(line.substring(7, line.length() - 6));
					NetUtil.openURL("http://www.chemspider.com/Chemical-Structure." + id + ".html");
				} 
				else {
					JOptionPane.showMessageDialog(SketchPanel.this, "Can not find structure in ChemSpider");
				}
			} else {
				JOptionPane.showMessageDialog(SketchPanel.this, "Can not find structure in ChemSpider");
			}

			wr.close();
			rd.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Error during opening ChemSpider in default browser");
			e.printStackTrace();
		}
	}

	/**
	 * Hands the edited molecule over to the molecule provider, if any,
	 * and forwards a "transfer" action event.
	 */
	public void doTransfer() {
		// With a provider, a yes hands over the molecule only if the editor reports a change,
		// first dropping the selection when transferSelection is off; yes or no then ends editing
		// and detaches the provider, which empties the canvas, while cancel keeps both. The
		// transfer event is sent in every case, also without a provider.
		if (moleculeProvider != null) {
			int option = showConfirmTransferDialog();
			if (option == JOptionPane.YES_OPTION && sketchCanvas.getEditor().hasChanged()) {
				if (!transferSelection) {
					getEditor().unselect();
				}
				moleculeProvider.setMolecule(sketchCanvas.getMol());
			}
			if (option == JOptionPane.YES_OPTION || option == JOptionPane.NO_OPTION) {
				moleculeProvider.editingFinished();
				setMoleculeProvider(null);
			}
		}
		forwardEvent("transfer");
	}
	
	public void doClose() {
		doCloseImpl();
		forwardEvent("close");
	}
	
	private void doCloseImpl() {
		// Leaves window mode unless the exit question was cancelled; the provider is finished and
		// detached even then.
		beginHourglass();
		try {
			if (!isExitCanceled()) {
				setWinmode(false);
			}
			if (moleculeProvider != null) {
				moleculeProvider.editingFinished();
				setMoleculeProvider(null);
			}
		} catch (SecurityException sex) {
			getErrorDisplay().firewallError(sex, null);
		} finally {
			endHourglass();
		}
	}
	
	private void forwardEvent(String command) {
		// Listeners get an ActionEvent whose source is a throwaway menu item named after the
		// command, with the same string as action command.
		JMenuItem menu = new JMenuItem();
		menu.setName(command);
		fireActionEvent(new ActionEvent(menu, ActionEvent.ACTION_PERFORMED, command));
	}
	
	public void doSave() {
		// Saves to the current file, or lets the user choose in the last save directory when there
		// is no file or the molecule map holds more than one entry. A clone with its document is
		// saved. On success the editor is marked saved, file and directory are remembered, a
		// multi-entry map is dropped and the chosen format and advanced flag become the defaults;
		// a null result changes none of this. Global GUI properties are included only when
		// enabled.
		FileSaver fileSaver = new FileSaver();
		fileSaver.setFormat(userSettings.getDefaultSaveFormat());
		File f = getFile();
		MPropertyContainer mpc = (getSaveGlobalGUIProperties() ? getGlobalGUIProperties() : null);
		if (null == f || (null != moleculeMap && moleculeMap.size() > 1)) {
			f = getSaveCwdFromUserSettings();
		}
		beginHourglass();
		try {
			f = fileSaver.preformSave(getMol().cloneMoleculeWithDocument(), f, getMoleculeMap(), getParentFrame(), mpc,userSettings.isAdvancedSave());
			if (null != f) {
				isSavedBeforeExit = true;
				getEditor().savePerformed();
				setFile(f);
				setSaveCwdToUserSettings(new File(f.getAbsolutePath()));
				if (null != moleculeMap && moleculeMap.size() > 1) {
					moleculeMap = null;
				}
				userSettings.setAdvancedSave(fileSaver.isAdvanced());
				userSettings.setDefaultSaveFormat(fileSaver.getFormat());
			}

		} catch (Exception e) {
			getErrorDisplay().error(e);
		} finally {
			endHourglass();
		}
	}

	public void saveMolfile(File f, Molecule mol, String opts) {
		// Sets file and molecule, then saves through doSave.
		setFile(f);
		setMol(mol);
		doSave();
	}
	
	public void doSaveAs() {
		// Uses a FileSaver built with true, falls back to the save directory only when no file is
		// set, and passes no global GUI properties; the success path matches doSave.
		FileSaver fileSaver = new FileSaver(true);
		fileSaver.setFormat(userSettings.getDefaultSaveFormat());
		File f = getFile();
		beginHourglass();
		if (null == f) {
			f = getSaveCwdFromUserSettings();
		}
		try {
			f = fileSaver.preformSave(getMol().cloneMoleculeWithDocument(), f, getMoleculeMap(), getParentFrame(), null, userSettings.isAdvancedSave());
			if (null != f) {
				isSavedBeforeExit = true;
				getEditor().savePerformed();
				setFile(f);
				setSaveCwdToUserSettings(new File(f.getAbsolutePath()));
				if (null != moleculeMap && moleculeMap.size() > 1) {
					moleculeMap = null;
				}
				userSettings.setAdvancedSave(fileSaver.isAdvanced());
				userSettings.setDefaultSaveFormat(fileSaver.getFormat());
			}

		} catch (Exception ioe) {
			getErrorDisplay().error(ioe);
		} finally {
			endHourglass();
		}
	}

	public void doPrint() {
		// Printing runs on a new thread; startPrint ends the hourglass just before its print
		// callback.
		beginHourglass();
		Thread thread = new Thread() {
			@Override
			public void run() {
				startPrint();
			}
		};
		thread.start();
	}

	public void doUndo() {
		synchronized (getMolPanelLock()) {
			sketchCanvas.undo();
		}
	}

	public void doRedo() {
		synchronized (getMolPanelLock()) {
			sketchCanvas.redo();
		}
	}

	public void doCut() {
		beginHourglass();
		try {
			// Code 3 copies the selection and then deletes it.
			clipboardOp(3);
		} catch (SecurityException sex) {
			getErrorDisplay().firewallError(sex, null);
		} finally {
			endHourglass();
		}
	}

	public void doDeleteSelection() {
		beginHourglass();
		try {
			synchronized (getMolPanelLock()) {
				// Deletes under the panel lock, then resets the canvas and refits the preview
				// button.
				sketchCanvas.delSel();
				sketchCanvas.reset();
				mbuttonfit();
			}
		} catch (SecurityException sex) {
			sex.printStackTrace();
			getErrorDisplay().firewallError(sex, null);
		} finally {
			endHourglass();
		}
	}

	/* selection */


	public void doSelectAll() {
		synchronized (getMolPanelLock()) {
			// pressButton(false) switches to the last selection tool before everything is
			// selected; menus are updated outside the lock.
			pressButton(false);
			sketchCanvas.selectAll();
		}
		updateSketcherMenus();
	}

	/* flip actions, performed through MolEditor.edit */

	public void doHflip() {
		doFlip(MolEditor.FLIP_HORIZONTAL);
	}

	public void doVflip() {
		doFlip(MolEditor.FLIP_VERTICAL);
	}

	public void doGroupFlip() {
		doFlip(MolEditor.FLIP_GROUP);
	}

	public void doCanvasFlip() {
		doFlip(MolEditor.FLIP_CANVAS);
	}

	private void doFlip(int cmd) {
		// Flip, mirror, align and distribute all go straight to MolEditor.edit and then refresh
		// canvas and preview; doAlign also recomputes the scrollbars from the new bounds.
		getEditor().edit(cmd);
		sketchCanvas.repaint();
		mbuttonfit();
	}

	public void doMirror(int cmd) {
		getEditor().edit(cmd);
		sketchCanvas.repaint();
		mbuttonfit();
	}


    /**
     * Initiates 3D merge with all aligned structures.
     */
    public void doDirected3DMerge() {
        backToSketching(false);
        boolean merged = getEditor().edit(MolEditor.DIRECTED_3D_MERGE);
        if (merged){
            SketchMode selsm = getLastSelectSM();
            setSketchMode(selsm, false, false, false, true);
            // Only a successful merge changes modes. The group mode still goes through the enable
            // check, so it may silently stay unset.
            doSetSelection3DRotationMode(TRANSFROMSEL_ROT3D_AXIS_GROUP);
            repaint();
        }
    }

    /**
     * Initiates 3D plane of the selection.
     */
    public void doPlane3D(){
        backToSketching(false);
        getEditor().edit(MolEditor.PLANE_3D);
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
		// Validation follows user settings, then group type and create mode are set before the
		// dialog is shown.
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
		// For an s-group of type 10 the parent group is handed to the handler, and nothing is
		// handed over when there is no parent.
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
		// Created once with the panel, editor and the disabled types of that moment. Showing goes
		// through showWindow; closing clears the selection and runs closeGroupCreationDialog.
		if (groupCreationDialogHandler == null) {
			groupCreationDialogHandler = new GroupCreationDialogImpl(this, getEditor(), getDisabledGroupTypes());
			groupCreationDialogHandler.addDialogListener(new DialogListener() {
				public void dialogShowing(JDialog dialog) {
					showWindow(dialog);
				}
				public void dialogClosing(JDialog dialog) {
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
		// Resolves the target s-group in steps, later ones overriding earlier: the editor's
		// current s-group object, else the group of a pointed bond, else the group containing a
		// pointed atom; then a pointed s-group atom or s-group object gives its own group. A
		// resolved group is passed to the edit by its index in the molecule.
		PointedObject ppo = (PointedObject) target;
    	MolEditor med = getEditor();
    	Molecule mol = med.getMol();
        Sgroup sgroup = null;
        if (ppo != null) {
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
            int i = mol.indexOf(sgroup);
        	if (cmd.equals("contractSgroup")){
                med.edit(MolEditor.CONTRACT_SGROUP, i);
        	}
        	else if (cmd.equals("expandSgroup")){
                med.edit(MolEditor.EXPAND_SGROUP, i);
        	}
        	else if (cmd.equals("ungroupSgroup")){
                med.edit(MolEditor.UNGROUP_SGROUP, i);
        	}
        	else if (cmd.equals("removeSgroup")){
                med.edit(MolEditor.REMOVE_SGROUP, i);
        	}
        	else if (cmd.equals("editSgroup")){
                openEditGroup(sgroup);
        	}
        }
        else {
        	// No s-group was resolved, so the command applies to the selection or the whole
        	// structure. Ungroup uses UNGROUP_GROUPS. Of the other commands, only expand maps to
        	// EXPAND_GROUPS; every other command maps to CONTRACT_GROUPS.
        	if (cmd.equals("ungroupSgroup")) {
                if (med.hasSelection()) {
                    mol = med.getMolSelection();
                }
        		med.edit(MolEditor.UNGROUP_GROUPS);
                String inf = mol.getInputFormat();
                if (inf != null && inf.startsWith("peptide")) {
                    mol.setInputFormat("mrv");
                }
        	} else {
                med.edit(cmd.equals("expandSgroup") ? MolEditor.EXPAND_GROUPS : MolEditor.CONTRACT_GROUPS);
        	}
        }
        // Every path ends by refreshing menus, canvas, scrollbars and preview, since expanding,
        // contracting or removing groups changes the drawing's bounds.
        updateSketcherMenus();
        sketchCanvas.repaint(); setScrollbars(); mbuttonfit();
    }

    /**
     * Starts a <CODE>DataSgroup</CODE> attachement
     * @param object The <CODE>DataSgroup</CODE>s focused object
     */
	public void doAttachData(Object object) {
		Object selObject = getEditor().getDataSgroupObject(object);
		// Editor action 12 is used when the target is the selection document and yields no data
		// s-group object, 32 otherwise; the dialog starts without an existing data s-group.
		int editorAction = (object == getEditor().getSelectionDocument() && selObject == null) ? 12 : 32;
		createAttachData(null, selObject, editorAction);
	}

	private void createAttachData(DataSgroup dataSgroup, Object selection, int action) {
		// The dialog comes from a factory loaded by class name; a SecurityException while loading
		// is reported and leaves nothing to show.
		AttachDataDialog dialog = null;
		try {
			DialogFactory df = (DialogFactory) MarvinModule.
					load("beldetia.marvin.sketch.swing.modules.attachdatadialog.AttachDataDialogFactoryImpl", this);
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
		// Edits the editor's current data s-group with action 13 and no selection.
		DataSgroup currentDataSgroup = getEditor().getDataSgroupObject();
		doEditData(currentDataSgroup);
    }

	public void doEditData(DataSgroup currentDataSgroup) {
		createAttachData(currentDataSgroup, null, 13);
	}

	public void doDeleteData() {
		doDeleteData(getEditor().getDataSgroupObject());
	}

	public void doDeleteData(DataSgroup dsg) {
		// A null data s-group does nothing. Otherwise it is removed with UNGROUP_SGROUP, the same
		// edit code the ungroup command uses.
		if (dsg != null) {
			Molecule m = getEditor().getMol();
			int i = m.indexOf(dsg);
			getEditor().edit(MolEditor.UNGROUP_SGROUP, i);
			updateSketcherMenus();
			sketchCanvas.repaint();
		}
	}

    /**
     * Opens format editor.
     */
    public void doFormat() {
        // With no objects the molecule format dialog opens for the selection molecule, or null
        // without a selection; a selection whose molecule is empty opens object properties;
        // otherwise the full format dialog gets the molecule and the objects.
        final MObject[] objects;
        final SelectionMolecule mol;
        if (getEditor().hasSelection()) {
            objects = getEditor().getSelectedMObjects();
            mol = getEditor().getSelectionMolecule();
        } else {
            objects = getEditor().getMObjects();
            mol = null;
        }
        assert objects != null;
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
            // The module is driven by callbacks in order: panel, objects, molecule, then show; the
            // panel repaints even when the module was not found.
            final CallbackIface mm = (CallbackIface)MarvinModule.load("sketch.swing.FormatDialog", this);
            if (mm != null) {
                mm.callback("setSketchPanel", this);
                mm.callback("setMObjects", objs);
                mm.callback("setMolecule", molForFormat);
                mm.callback("show", null);
            }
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
            // Returns without showing when the module cannot be loaded; the finally block still
            // ends the hourglass.
            CallbackIface mm = (CallbackIface)MarvinModule.load("sketch.swing.FormatMoleculeDialog", this);
            if (mm == null) {
                return;
            }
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
    	// A history entry is stored only when the dialog reports that one is needed; the bond and
    	// molecule editors follow the same pattern.
    	final PropertyEditorDialog aped = new AtomPropertyEditorDialog(this, target);
        aped.showDialog();
        repaint();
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
    		// Mapping runs on the canvas and listeners then get a change event.
    		sketchCanvas.mapAtoms(method);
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
        // ABS_CHIRAL with true adds the flag and with false removes it; both refresh the controls.
        med.edit(MolEditor.ABS_CHIRAL, true);
        updateControls();
    }

    /**
     * Removes all absc labels from muls
     */
    public void doDelabsc() {
        MolEditor med = getEditor();
        med.edit(MolEditor.ABS_CHIRAL, false);
        updateControls();
    }

    public void doRlogic() {
        MolEditor med = getEditor();
        beginHourglass();
        CallbackIface f;
        try {
            // The dialog module is loaded once and kept in rlogicDialog until closeRlogicDialog
            // clears it; show runs after the hourglass ends, with the current molecule.
            if ((f = rlogicDialog) == null) {
                f = (CallbackIface)MarvinModule.load("sketch.swing.RlogicDialog", this);
                if (f == null) {
                    return;
                }
                f.callback("setSketchPanel", this);
                rlogicDialog = f;
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
        f.callback("show", med.getMol());
    }

    public void doOpenMView() {
        // false opens the 2D view and true the 3D view.
        setMarvinViewVisible(false);
    }

    public void doOpenMView3D() {
        setMarvinViewVisible(true);
    }

    public void doOpenMSpace() {
        // Any error while opening MarvinSpace, including linkage errors, is reported instead of
        // thrown.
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
            // The module is prepared under the hourglass but shown after it ends; a
            // SecurityException stops before show.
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
        if (mm != null) {
            mm.callback("show", null);
        }
    }

    public void doSetDetachMode(boolean s) {
        // Window and button mode follow the flag together; the parent is revalidated, the applet's
        // menu bar repainted, and detachMode is fired through setDetached0 even when nothing
        // changed.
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
        // Without a selection, every mode is disabled, including TRANSFORMSEL_NONE.
        if (!getEditor().hasSelection()) {
            return false;
        }
        int npts = getEditor().getSelectedPointCount();
        if (mode == TRANSFORMSEL_TRANSLATE) {
            // Translation calls pntAB(true) as a side effect of the check, before the point count
            // is tested.
            getEditor().pntAB(true);
            return npts > 0;
        } else if (mode == TRANSFORMSEL_ROTZ) {
            // The rotations need at least two selected points; translation needs one.
            return npts > 1 && getEditor().canTransformStructure();
        } else if (mode == TRANSFORMSEL_ROT3D) {
            return npts > 1 && getEditor().can3DRotateStructure();
        } else if (mode == TRANSFORMSEL_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return One of the selection transform modes (TRANSFORMSEL_TRANSLATE, TRANSFORMSEL_ROTZ or
     *         TRANSFORMSEL_ROT3D), or TRANSFORMSEL_NONE.
     */
    public int getSelectionTransformMode() {
        // Editor move modes map to the selection transform modes. Any other value, including
        // MOVE_NONE, reports TRANSFORMSEL_NONE.
        if (getEditor().getMoveMode() == MolEditor.MOVE_TRANSLATE)
            return TRANSFORMSEL_TRANSLATE;
        if (getEditor().getMoveMode() == MolEditor.MOVE_ROTATE)
            return TRANSFORMSEL_ROTZ;
        if (getEditor().getMoveMode() == MolEditor.MOVE_ROTATE_3D)
            return TRANSFORMSEL_ROT3D;
        return TRANSFORMSEL_NONE;
    }

    /**
     * Switches to the given transform mode.
     * @param i One of the transform modes (TRANSFORMSEL_TRANSLATE, TRANSFORMSEL_ROTZ or
     *        TRANSFORMSEL_ROT3D), or TRANSFORMSEL_NONE for none.
     */
    public void doSetSelectionMove(int i) {
        // Maps the panel mode onto the editor's move mode; values other than the four constants
        // are ignored. The editor's second argument is false only for none, and listeners get a
        // type-4 change event.
        int moveMode = MolEditor.MOVE_NONE;
        if (i == TRANSFORMSEL_TRANSLATE) {
            moveMode = MolEditor.MOVE_TRANSLATE;
        } else if (i == TRANSFORMSEL_ROTZ) {
            moveMode = MolEditor.MOVE_ROTATE;
        } else if (i == TRANSFORMSEL_ROT3D) {
            moveMode = MolEditor.MOVE_ROTATE_3D;
        } else if (i == TRANSFORMSEL_NONE) {
            moveMode = MolEditor.MOVE_NONE;
        } else {
            return;
        }
        backToSketching(false);
        getEditor().setMoveMode(moveMode, moveMode != MolEditor.MOVE_NONE);
        sketchCanvas.repaint();
        fireChangeEvent(new SketchChangeEvent(this, 4));
    }

    /**
     * @return  Returns true if the transform mode is enabled
     *          based on the available selected objects.
     */
    public boolean isRotation3DTransformModeEnabled(int mode) {
        // Every 3D mode, including TRANSFORMSEL_ROT3D_NONE (off), first requires the selection
        // mode TRANSFORMSEL_ROT3D to be enabled. A request to switch off is therefore ignored
        // while no rotatable selection exists.
        if (!isSelectionTransformModeEnabled(TRANSFORMSEL_ROT3D)) {
            return false;
        }
        // The group mode additionally needs at least two selected points and a group that can
        // rotate in 3D.
        if (mode == TRANSFROMSEL_ROT3D_AXIS_GROUP) {
            return getEditor().getSelectedPointCount() > 1
                    && getEditor().can3DRotateGroup();
        } else {
            return true;
        }
    }

    /**
     * @return The current 3D rotation mode (one of the TRANSFORMSEL_ROT3D_AXIS modes), or
     *         TRANSFORMSEL_ROT3D_NONE.
     */
    public int getRotation3DTransformMode() {
        // The editor's rotation modes map to the panel's; any other editor value is reported as
        // TRANSFORMSEL_ROT3D_NONE.
        if (getEditor().get3DRotationMode() == MolEditor.ROT3D_AXIS) {
            return TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY;
        }
        if (getEditor().get3DRotationMode() == MolEditor.ROT3D_X) {
            return TRANSFORMSEL_ROT3D_AXIS_X;
        }
        if (getEditor().get3DRotationMode() == MolEditor.ROT3D_Y) {
            return TRANSFORMSEL_ROT3D_AXIS_Y;
        }
        if (getEditor().get3DRotationMode() == MolEditor.ROT3D_Z) {
            return TRANSFORMSEL_ROT3D_AXIS_Z;
        }
        if (getEditor().get3DRotationMode() == MolEditor.ROT3D_FREE) {
            return TRANSFROMSEL_ROT3D_AXIS_FREE;
        }
        if (getEditor().get3DRotationMode() == MolEditor.ROT3D_GROUP) {
            return TRANSFROMSEL_ROT3D_AXIS_GROUP;
        }
        return TRANSFORMSEL_ROT3D_NONE;
    }

    /**
     * Switches to the given 3D rotator.
     * Sets the 3D transformer mode to <CODE>mode</CODE>.
     * @param mode One of the modes of the 3D rotator (the TRANSFORMSEL_ROT3D_AXIS modes), or
     * TRANSFORMSEL_ROT3D_NONE to switch 3D rotation off.
     */
    public void doSetSelection3DRotationMode(int mode) {
        if (!isRotation3DTransformModeEnabled(mode)) {
            return;
        }
        int rot3DMode;
        if (mode == TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY) {
            rot3DMode = MolEditor.ROT3D_AXIS;
            // Arbitrary axis first tells the user how the axis will be defined, from the number of
            // joining atoms in the selection.
            showAxisChooserModeInformation(getEditor().
                    getSelectedStructureJoinAtoms().size());
        } else if (mode == TRANSFORMSEL_ROT3D_AXIS_X) {
            rot3DMode = MolEditor.ROT3D_X;
        } else if (mode == TRANSFORMSEL_ROT3D_AXIS_Y) {
            rot3DMode = MolEditor.ROT3D_Y;
        } else if (mode == TRANSFORMSEL_ROT3D_AXIS_Z) {
            rot3DMode = MolEditor.ROT3D_Z;
        } else if (mode == TRANSFROMSEL_ROT3D_AXIS_FREE) {
            rot3DMode = MolEditor.ROT3D_FREE;
        } else if (mode == TRANSFROMSEL_ROT3D_AXIS_GROUP) {
            // if the point has not yet defined, show the dialog to set it!
            int nb = getEditor().setRotationAxisPoint();
            // When the editor returns -1 the user picks the mode in a dialog; a cancel returns -1,
            // equal to TRANSFORMSEL_ROT3D_NONE, so rotation is switched off.
            if (nb == -1) {
                rot3DMode = showAxisChooserDialog();
            } else {
                rot3DMode = MolEditor.ROT3D_GROUP;
            }
        } else if (mode == TRANSFORMSEL_ROT3D_NONE) {
            rot3DMode = TRANSFORMSEL_ROT3D_NONE;
        } else {
            return;
        }
        backToSketching(false);
        // Any active 3D rotation forces MOVE_ROTATE_3D; switching rotation off resets the move
        // mode to MOVE_NONE.
        getEditor().setMoveMode(rot3DMode != TRANSFORMSEL_ROT3D_NONE ? MolEditor.MOVE_ROTATE_3D : MolEditor.MOVE_NONE,
                rot3DMode != TRANSFORMSEL_ROT3D_NONE);
        getEditor().set3DRotationMode(rot3DMode, rot3DMode != TRANSFORMSEL_ROT3D_NONE);
        sketchCanvas.repaint();
        fireChangeEvent(new SketchChangeEvent(this, 6));
    }

    /**
     * Starts the inversion of the selected objects of the shown structures.
     * @param arbitary Use arbitary inversion point.
     */
    public void invertSelection(boolean arbitary) {
        // With an arbitrary centre the user is told to pick it before the editor starts the
        // inversion.
        if (arbitary) {
            JOptionPane.showMessageDialog(this,
                                          "Please select the center of the inversion.");
        }
        getEditor().edit(MolEditor.INVERT, arbitary);
        this.sketchCanvas.repaint();
        this.updateControls();
    }

    /**
     * @param na Number of joining atoms of the selected parts of the structures.
     */
    private void showAxisChooserModeInformation(int na) {
        // More than two joining atoms show no message.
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


    /**
     * Shows a dialog for selecting molecule rotation mode.
     *
     * @return what mode was selected by user, -1 on cancel/close.
     * @see RadioChooserDialog
     */
    private int showAxisChooserDialog() {
        String message = RESOURCES.getString("rotate.axischooser.message");
        String title = RESOURCES.getString("rotate.axischooser.title");

        // Builds one option per mode 0 to 4 from resource keys ending in that number, so the
        // returned index is the option's position in this list.
        final int[] rotmodes = new int[]{0, 1, 2, 3, 4};
        List<String> options = new ArrayList<String>();

        for (int i = 0; i < rotmodes.length; i++) {
            options.add(rotmodes[i], RESOURCES.getString("rotate.axischooser.optionName." + rotmodes[i]));
        }

        RadioChooserDialog dialog = null;
        if (getParentDialog() != null) {
            dialog = new RadioChooserDialog(message, options, getParentDialog(), title, true);
        } else if (getParentFrame() != null) {
            dialog = new RadioChooserDialog(message, options, getParentFrame(), title, true);
        }
        if (dialog != null) {
            dialog.open();
            if (!dialog.isCanceled()) {
                return dialog.getSelectedIndex();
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
            // Source editing covers cell 0; the naming flag is passed through to editSource.
            editSource(med.getDocument(), 0, med.getPainter(), naming);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }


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
                // After a paste into an empty canvas the drawing is measured at scale 28 and
                // autoscaled if it is wider or taller than the canvas; structures with R-groups
                // keep their scale. The current scale is then stored in history. Runs on the event
                // thread, directly or queued.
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

                        if (bounds.width > screen.width
                                || bounds.height > screen.height) {

                            autoScale();
                        }
                        //add current scale to the history
                        getEditor().saveScaleToHistory(getScale());
                    }
                };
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
        // Wedge cleaning works on cell 0 and is followed by a history entry.
        Molecule m = getMol();
        clean2dWedgeBonds(0, m);
        getEditor().historize(false);
    }

    /**
     * Shows the conformers of a molecule.
     */
    protected void showConformers(int icell, Molecule m) {
        try {
            // The module is built reflectively with the cell index, molecule, panel and error
            // display; each reflection failure is reported, none thrown.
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
        // Resets painter, canvas and typed keys, returns to sketching, recomputes bounds and
        // autoscales, then sets DEFAULT_SCALE, so the reset always ends at that scale, and
        // recentres the bars. With multipage on, the page selected before the reset is selected
        // again and fitted.
        MolEditor med = sketchCanvas.getEditor();
        MDocument document = med.getDocument();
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
        setScale(DEFAULT_SCALE);
        scrlpos = false;
        setScrollbars();

        if (med.isMultipageEnabled()) {
            fitPage(document.getPageSettings());
            document.getPageSettings().setSelectedPage(selectedPage);
            fitPage(document.getPageSettings());
        }
    }

    public void doSaveImage() {
        try {
            // Running out of memory while rendering the image is reported with a hint to lower the
            // scale.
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
        // Reuses the first name text box in the document or creates one with horizontal alignment
        // 1, placed by the painter; the name and its width are then refreshed and a history entry
        // stored.
        MDocument doc = getMol().getDocument();
        int no = doc.getObjectCount();
        MNameTextBox textBox = null;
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
        getEditor().historize(false);
        sketchCanvas.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        beginHourglass();
        try {
            // Handles plugin commands and the save timer; other action events do nothing here.
            String cmd = ev.getActionCommand();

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
        // The molecule is cloned before being added, so work in MarvinSpace does not change the
        // sketch; an Exception returned by the callback is rethrown and reported by doOpenMSpace.
        CallbackIface msw = loadMSpaceViewer("beldetia.marvin.space.gui.MSpaceFrameViewer");
        Window mspaceViewer = getMSpaceViewer(msw);
        msw.callback("setSketchPanel", this);
        mspaceViewer.setVisible(true);

        Molecule mol = sketchCanvas.getMol().cloneMolecule();
        Object o1 = msw.callback("addMoleculeToEmptyCell", mol);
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

    /**
     * Loads abbreviation groups once: if preloading has started it waits for it and returns,
     * otherwise it registers a listener that gives the groups to keyboard input and fires a type-3
     * change event, then starts preloading. An interrupted wait is ignored.
     */
    private void loadAbbrevGroups() {

        if (abbrevgroupStorage == null) {
            return;
        }
        if (abbrevgroupStorage.isPreloadingStarted()) {
            try {
                abbrevgroupStorage.joinPreload();
            } catch (InterruptedException ex) {
                // do nothing
            }

            return;
        }

        final SketchPanel panel = this;

        abbrevgroupStorage.addProgressListener(new ProgressAdapter() {
            @Override
            public void progressFinished() {
                // keyboardInput is transient, so after deserialization it may be null and is
                // recreated before use.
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
                // The dialog receives abbreviation names only when storage exists.
                if (abbrevgroupStorage != null) {
                    agd.setNames(
                            abbrevgroupStorage.getAbbreviationNames().toArray(new String[0]));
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
        // Runs on a new thread; setUsrAbbrevGroups waits for any started preload before adding the
        // template molecules.
        if (keyboardInput == null) {
            createKeyBoardInput();
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                setUsrAbbrevGroups(templateHandler.getMoleculesWithAbbreviations());

            }

        };
        t.start();
    }

    private void createKeyBoardInput() {
        // The key buffer works on the editor and repaints the panel whenever the typed text is
        // cleared.
        keyboardInput = new KeyboardInput(getEditor(), new KeyboardInput.KeyBufferListener() {
            public void keyBufferCleared() {
                repaint();
            }
        });
    }

    public void selectAbbrevGroup(final String s) {
        // An unknown name copies the default colour set to the current piece and keeps the tool. A
        // known group is expanded, recentred, contracted and shifted so its first atom lies at the
        // origin, then moved to the pointer and offered as the current tool; the periodic system
        // dialog closes.
        if (abbrevgroupStorage == null) {
            return;
        }
        Molecule m = abbrevgroupStorage.getAbbrevGroup(s);
        if (m == null) {
            ColorSetUtil.copyDefaultSetColor(getEditor().getDocument(), getEditor().getPiece());
            return;
        }
        MolEditor medit = sketchCanvas.getEditor();
        m.expandSgroups();
        DPoint3 p = m.calcCenter();
        m.moveTo(p);
        m.setLocation(new DPoint3(0, 0, 0));
        m.contractSgroups();
        m.getAtom(0).setXYZ(0, 0, 0);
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
        // Scrolls down half a canvas height but stops where the view's bottom is half a canvas
        // below the drawing bounds. Example: corner y 0 and height 400 give a view bottom of 400;
        // bounds y 0 and height 1000 give a limit of 1200; 400 plus 200 is below it, so the step
        // is 200.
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

        if ((p.y + d.getHeight() / 2) < ymax) {
            scroll(0, (int) (d.getHeight() / 2));
        } else {
            scroll(0, (ymax - p.y));
        }
        sketchCanvas.repaint();

    }

    void pageUp() {
        // Mirror of pageDown: steps up half a height, or to half a canvas above the top of the
        // bounds when that is closer.
        Point p = sketchCanvas.getCorner();
        Dimension d = sketchCanvas.getSize();

        MolEditor med = getEditor();
        Rectangle t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }

        int ymin = t.y - d.height / 2;

        if ((p.y - d.getHeight() / 2) > ymin) {
            scroll(0, (int) ((-1) * d.getHeight() / 2));
        } else {
            scroll(0, (ymin - p.y));
        }
        sketchCanvas.repaint();

    }

    public void centralizeMoleculeDisplay() {
        getEditor().getPainter().setCentralized(true);
        // Clearing scrlpos makes the next setScrollbars centre the drawing between the bars.
        scrlpos = false;
        setScrollbars(false);
    }

    public int getScrollbarExt() {
        // Bar thickness, taken from the horizontal bar's height when it exists; autoScale
        // subtracts it from both canvas sides.
        if (hscrollbar != null) {
            return hscrollbar.getHeight();
        }
        if (vscrollbar != null) {
            return vscrollbar.getWidth();
        }
        return 0;
    }

    void scrollCanvas(int x, int y, boolean magnifying, boolean addToHist) {
        // Clamps each coordinate between the bar's minimum and its maximum minus extent minus one:
        // range 0 to 600 with extent 200 allows 0 to 399.
        int xMin, yMin, xMax, yMax;

        // value limits of hscrollbar and vscrollbar
        xMin = hscrollbar.getMinimum();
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

    void setScrollbars(int x, int y, boolean magnifying, boolean addToHist) {
        // The scroll range starts half a canvas before the drawing bounds and spans their size;
        // each bar's maximum adds one canvas so the view can reach the far edge. Example: bounds x
        // 100, width 400 and a canvas 200 wide give range 0 to 400 and a bar maximum of 600. While
        // scrlpos is false the view is centred and scrlpos set; otherwise the range grows to
        // contain the requested position.
        synchronized (getMolPanelLock()) {
            Dimension d = sketchCanvas.getSize();
            if (d.width <= 0 || d.height <= 0) {
                return;
            }

            // coordinate pair must keep the relative position in the range
            // 0.0 .. 1.0 when magnifying.
            double cx = 1, cy = 1;
            // When magnifying, the old position becomes a fraction of the old range and is later
            // mapped onto the new one. Example: old minimum 0, maximum 600 and canvas 200 give
            // range 400; x 100 gives 0.25, and a new range of 0 to 800 gives 200. If either range
            // is 0 the raw offset is kept.
            if (magnifying) {
                int xmin0 = hscrollbar.getMinimum();
                int ymin0 = vscrollbar.getMinimum();
                int xmax0 = hscrollbar.getMaximum() - d.width;
                int ymax0 = vscrollbar.getMaximum() - d.height;
                int xdiff = xmax0 - xmin0;
                int ydiff = ymax0 - ymin0;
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

            int xmin = t.x - d.width / 2;
            int ymin = t.y - d.height / 2;
            int xmax = xmin + t.width;
            int ymax = ymin + t.height;

            if (scrlpos) {
                if (magnifying) {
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

            // Listeners are detached while the values change so adjustmentValueChanged does not
            // move the corner again; the corner and range are then stored with the editor history.
            hscrollbar.removeAdjustmentListener(this);
            vscrollbar.removeAdjustmentListener(this);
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

            // Bars stay disabled while the editor is empty or the canvas is disabled.
            if (getEditor().isEmpty() || !sketchCanvas.isEnabled()) {
                hscrollbar.setEnabled(false);
                vscrollbar.setEnabled(false);
            } else {
                hscrollbar.setEnabled(true);
                vscrollbar.setEnabled(true);
            }
        }
    }






	

	
	void setScrollbarsAfterUndo(Point corner, int[] sBVals) {
		// Restores bars saved with a history entry: sBVals holds xmin, xmax, ymin and ymax, in the
		// order setScrollBarValuesToHist receives them, and each bar maximum again adds one
		// canvas. Does nothing while the canvas has no size.
		Dimension d = sketchCanvas.getSize();
		if(d.width > 0 && d.height > 0){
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
		// Relative scroll; scrlpos is set first so setScrollbars keeps and widens the range
		// instead of recentring.
		int x = hscrollbar.getValue(), y = vscrollbar.getValue();
		scrlpos = true;
		setScrollbars(x + dx, y + dy, false, false);
	}
	public void adjustmentValueChanged(AdjustmentEvent ev) {
        // Moves the canvas corner along the bar that changed, with a history entry, then updates
        // multipage state and the status bar. Changes made by setScrollbars do not arrive here
        // because the listeners are removed then.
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

	private void setPeriodicSystemEnabled(boolean enabled) {
		// Disabling hides an open dialog first; moreEnabled is fired with old and new values.
		if (!enabled) {
			setPeriodicSystemVisible(false);
		}
		boolean oldValue = isPeriodicSystemEnabled();
		periodicSystemEnabled = enabled;
		firePropertyChange("moreEnabled", oldValue, isPeriodicSystemEnabled());
	}

	public void setPeriodicSystemVisible(boolean v) {
		synchronized (getMolPanelLock()) {
			// Does nothing when visibility already matches, and refuses to show while disabled.
			if (isPeriodicSystemVisible() == v)
				return;
			if (v && !isPeriodicSystemEnabled())
				return;
			openPeriodicSystem(v);
		}
	}

	/**
	 * Shows or hides the periodic system dialog, creating it on first show.
	 */
	private void openPeriodicSystem(boolean visible) {
		// On first show the dialog comes from a factory. Two listeners set the field back to null,
		// one after closing the dialog when this panel stops showing and one when its window
		// closes, so the next show creates a new dialog. A SecurityException is reported and
		// leaves the field null.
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
						if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !SketchPanel.this.isShowing()) {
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
				getErrorDisplay().firewallError(e, null);
			} finally {
				endHourglass();
			}
		}
		// An existing dialog is reopened with the current piece, or closed.
		if (periodicSystemDialog != null) {
			if (visible) {
				periodicSystemDialog.open();
				periodicSystemDialog.setMolecule(getPiece());
			} else {
				periodicSystemDialog.close();
			}
		}
	}

	public void setSketchMode(SketchMode so, boolean centralize, boolean resize, boolean nomore, boolean release) {
		// A selection tool becomes lastSelectSM. When the tool carries a molecule, centralize
		// moves its document or molecule centre to the origin and resize scales its bond length to
		// MolEditor.BOND_LENGTH: length 3.08 with 1.54 gives factor 0.5; lengths of 5e-05 or less
		// are not scaled, which avoids dividing by almost zero.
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
						t.setScale(MolEditor.BOND_LENGTH / l);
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
			// A simple single atom or bond goes through pressButton, and if more than one atom is
			// selected the canvas returns to the last selection tool, except for an atom with
			// atomic number 0. Anything else goes straight to the canvas, and with release and not
			// nomore the periodic system buttons are released.
			if (mol != null
					&& (mol.isBond() || (mol.isAtom() && !mol.getAtom(0).isQuery() && !mol.isSgroup()))
					&& (doc == null || doc.isSimpleMolecule())) {
				pressButton(so, nomore);
				if (lastSelectSM != null && getEditor().hasSelection()
						&& getEditor().getSelectionMolecule().getAtomCount() > 1
						&& (!mol.isAtom() || mol.getAtom(0).getAtno() != 0)) {
					sketchCanvas.setSketchMode(lastSelectSM, true);
				}
			} else {
				sketchCanvas.setSketchMode(so, true);
				if (release && !nomore && periodicSystemDialog != null) {
					periodicSystemDialog.releaseAll();
				}
			}
		}
	}

	void backToSketching(boolean setsm) {
		// Clears the same display option bits as the constructor and updates the menus; with setsm
		// the editor first reapplies its current mode.
		MolEditor ed = getEditor();
		if (setsm) {
			ed.setSketchMode(ed.getSketchMode(), false);
		}
		int opts0 = getDispopts() & ~0x38;
		setDispopts(opts0, false, true);
	}

	public boolean pressButton(boolean nomore) {
		return pressButton(getLastSelectSM(), nomore);
	}

	public boolean pressButton(SketchMode sm, boolean nomore) {
		// Returns false when the editor forbids the molecule or the canvas kept the previous mode.
		// A rubber tool chosen over a selection made with a selection tool puts that selection
		// tool back and returns true; a bond tool returns true; anything else false. Unless nomore
		// is set, the periodic system dialog shows the molecule.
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
		// Fits the molecule into the preview button: bounds are computed, the button's paint size
		// becomes the screen and the largest fitting scale is used, capped by a positive
		// buttonMaxScale. Without a parent the old scale stays. The status bar is updated even
		// without a button.
		synchronized (getMolPanelLock()) {
			if (mbutton != null) {
				Molecule m = sketchCanvas.getMol();
				Container p = mbutton.getParent();
				if (p != null) {
					mpainter.setBoundsFor(m, false, false);
					Dimension d = MolButton.paintSize(p.getSize());
					mpainter.setScreen(d);
					double scale = mpainter.maxScale(d);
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
		// Disabled panels ignore presses; otherwise the panel takes focus, which the focus
		// listener passes to the canvas.
		if (!isEnabled())
			return;
        synchronized (getMolPanelLock()) {
            requestFocusInWindow();
        }
	}
	public void mouseReleased(MouseEvent ev) {}
	
	void changeDim() {
		// 2D to 3D only changes the dimension. 3D to 2D always cleans in 2D; when any atom has a
		// non-zero z the user is asked first, and anything but yes cancels the switch.
		Molecule m = getEditor().getMol();
		if (getCleanDim() == 2) {
			m.setDim(3);
			setCleanDim(3);
		} else {
			MoleculeGraph umol = m.getGraphUnion();
			boolean is3d = false;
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
		// Without a frame, window mode means not running in an applet.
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
        // In an applet, showing puts the preview button in the page, opens the frame and selects
        // the button; hiding stores the current canvas size as preferred, closes the periodic
        // system and hides the frame. Close is enabled in window mode, or outside an applet.
        // winmode is then fired and autoscale reapplied when on.
        synchronized (getMolPanelLock()) {
            Boolean old;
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
		// Returns true only when the superclass handled the loader. Otherwise the first molecule,
		// if any, is shown, the loader is cleared, and in an applet the configured JavaScript runs
		// on a new thread; the result is false.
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
		if (mols != null && mols.length >= 1) {
			setMol(mols[0]);
		}
		loader.clear();
        if (applet != null) { //2applmod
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
		// Superclass answers take priority; getMol returns a clone with its document and GUI
		// contraction off, so callers get a copy.
		Object ret = super.callback(method, arg);
		if (ret != null) return ret;
		if (method.equals("getMol")) {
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
		// Holds the storage lock and waits for a started preload before adding the molecules; an
		// interrupt ends the wait early and adding continues.
		if (abbrevgroupStorage == null)	return;
		synchronized (abbrevgroupStorage) {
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
		// Shows the first molecule, or an empty one when none are given.
		setMol(mols.length > 0 ? mols[0] : null);
	}

	/**
	 * Makes an external JFrame for this SketchPanel.
	 */
	public void makeMyFrame() {
		// The frame is made once, with this panel as window listener and its root pane given to
		// the dock handler; each call marks the panel detached, moves it into the frame, fires
		// winmode and shows the frame.
		if (mframe == null) {
			mframe = new JFrame();
			mframe.setTitle("MarvinSketch");
			mframe.getContentPane().setLayout(new GridLayout(1,1));
			mframe.addWindowListener(this);
			getDockHandler().setRootPane(mframe.getRootPane());
		}
		setDetached(true);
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
		// An ancestor change of the preview button resizes it to its parent and refits it.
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
			// The value may be one of RS_OPTIONS, searched from the end, or its index as a number;
			// anything else is ignored.
			int v = -1;
			for (int i = RS_OPTIONS.length - 1; i >= 0 && v == -1; i--) {
				if (RS_OPTIONS[i].equals(value)) {
					v = i;
				}
			}
			if (v == -1) {
				try {
					v = new Integer(value.toString());
				} catch (NumberFormatException e) {
					return;
				}
			}
			sketchCanvas.getEditor().setChiralitySupport(v);
			MolPainter p = mpainter;
			if (p != null)
				p.getCommon().setChiralitySupport(v);
		} else if (name.equals("terminalBondDeletionStyle")) {
			getEditor().setDeleteRemovesTerminalAtoms(value.equals("withAtom"));
		} else if (name.equals("toolbarFloatable") && guiModule != null) {
			guiModule.setToolbarFloatable(isTrue(userSettings.getProperty("toolbarFloatable")));
		}
		// Changes coming from user settings are applied to the panel, then atom highlighting is
		// refreshed and molecules repainted; the working directory properties need no action.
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
			if (sketchCanvas != null)
			    getEditor().updateSelectionHPoints();//update atom highlighting
			repaintMols(); // display settings such as the colour scheme and implicit H show at once
		}
	}
	
	
	// ComponentListener
	
	
	public void componentResized(ComponentEvent ev) {
		// Resizing refreshes the name box width and recomputes the scroll range with a history
		// entry.
		if (ev.getSource() == sketchCanvas) {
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
		// Null becomes an empty molecule, and the molecule is applied on the event thread, at once
		// when already on it.
		final Molecule m1 = (m == null) ? new Molecule() : m;
		if (SwingUtilities.isEventDispatchThread()) {
			setMolImpl(m1);
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setMolImpl(m1);
				}
			});
		}
	}

    /**
     * Places a copy of the molecule on the canvas and updates the view settings.
     */
    private final void setMolImpl(Molecule mol) {
        if (mol == getMol()) {
            return; // already shown: its edited state and history stay
        }
        // The canvas gets a clone, of the document's main molecule when there is a document, so
        // later changes by the caller do not reach the editor. A scale stored in the document is
        // applied only when user settings allow it. The view then recentres, controls and preview
        // update, multipage returns to page 0 and R-group structures zoom to their scaffold.
        Molecule m = (mol.getDocument() != null) ?
                        (Molecule) mol.getDocument().cloneMainMolecule() :
                        mol.cloneMolecule();
        MDocument doc = (m.getDocument() != null) ? m.getDocument() : new MDocument(m);

        applySettings(m);
        fixAtomChargeForDisplay(m);
        sketchCanvas.setMol(m);
        if (doc.properties().getObject("scale") != null && userSettings.getSaveLoadZoomFactorToMRV()) {
            setScale(((Double)doc.properties().getObject("scale")).doubleValue());
        }
        scrlpos = false;
        setScrollbars(true);
        setCleanDim(m.getDim());
        updateControls();
        mbuttonfit();
        if (getAutoScale())
            autoScale();

        MolEditor med = getEditor();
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
        // Blank or null strings clear the canvas; others go to a loader for cell 0.
        if (mstr == null || mstr.trim().length() == 0)
            setMol(null);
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
        // On a real change, the current background and rendering are stored as defaults of the old
        // dimension and those of the new one are applied. Example: from 2 to 3 the current colour
        // becomes the 2D default and the 3D default is shown.
        int prevdim = getCleanDim();

        if (dim != prevdim) {
            super.setCleanDim(dim);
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

    public MDocument getDocument(int icell) {
        // Only cell 0 exists; other indices give null.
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

    /**
     * The panel always reports exactly one molecule cell.
     */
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
        // The same options go to the shared painter settings and the preview painter so both draw
        // alike.
        super.setDispopts(opts, save, setmenus);
        painterCommon.setDispopts(opts);
        if (mpainter != null) {
            MolPainterCommon common = mpainter.getCommon();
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
        // Atom and bond sizes change the drawing bounds, so the scroll range is recomputed.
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
                mpainter.getCommon().setBaseFont(f);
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
        // Fires scale and also stores the value as imageScale in user settings.
        Object old = new Double(sketchScale);
        sketchScale = m;
        changeProperty("scale", String.valueOf(m));
        changeListeners.firePropertyChange("scale", old, new Double(m));
        userSettings.setProperty("imageScale", String.valueOf(m), false);
    }

    public void setMagnification(double zoom) {
        // Zoom is relative to DEFAULT_SCALE: 1.5 gives 42. An unchanged scale does nothing;
        // otherwise the view recentres.
        double scale = zoom * DEFAULT_SCALE;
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
        // The distance goes through an editor edit, then the property is stored and fired with the
        // old value.
        MolEditor med = sketchCanvas.getEditor();
        Object old = new Double(med.getStickdst());
        med.edit(MolEditor.STICK_DISTANCE, l);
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
            MolEditor med = sketchCanvas.getEditor();
            Object old = new Double(med.getMergedst());
            med.edit(MolEditor.MERGE_DISTANCE, l);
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
            MolEditor med = sketchCanvas.getEditor();
            Object old = new Integer(med.getUndo());
            med.setUndo(d);
            sketchCanvas.getEditor().setUndo(d);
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
            sketchCanvas.getEditor().clearHistory();
        }
    }

    /**
     * Sets the undo/redo buffer.
     */
    public void setHistory(History hist) {
        synchronized (getMolPanelLock()) {
            sketchCanvas.getEditor().setHistory(hist);
        }
    }

    public History getHistory() {
        synchronized (getMolPanelLock()) {
            return sketchCanvas.getEditor().getHistory();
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
            sketchCanvas.getEditor().setBondDraggedAlong(v);
            super.setBondDraggedAlong(v);
        }
    }

    public boolean getReactionSupport() {
        return getEditor().isReactionSupported();
    }

    public void setReactionSupport(boolean v) {
        // reactionSupport is fired only when the value changes.
        synchronized (getMolPanelLock()) {
            MolEditor med = getEditor();
            boolean reactionSupport = med.isReactionSupported();
            Boolean old = new Boolean(reactionSupport);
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
        // Uses the component background while the editor has no painter.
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
        Component c = sketchCanvas;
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
            // A null colour sets the set's colour mode to COLOR_RESET. Otherwise the RGB value is
            // stored in the document. The panel's own setting is updated either way.
            if(color==null){
                doc.setAtomSetColorMode(i, MDocument.COLOR_RESET);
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
            // Same rule as for atom sets: null sets colour mode COLOR_RESET, and a colour stores its
            // RGB in the document.
            if(color==null){
                doc.setBondSetColorMode(i, MDocument.COLOR_RESET);
            }
            else{
                doc.setBondSetRGB(i, color.getRGB());
            }
        }
        
        super.setBondSetColor(i, color);
    }


    /**
     * Recurses through every child, but components that are SketchCanvas keep their own
     * background.
     */
    private static void setBackgroundRecursively(Container container, Color color) {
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
        // A file path is reduced to its directory before storing; null does nothing.
        if (f != null) {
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
        // Dimension 0 updates both defaults, 2 and 3 only their own; the rendering setter follows
        // the same rule.
        UserSettings settings = getUserSettings();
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
        // Repaints only when the display options really changed; the value is stored in user
        // settings either way.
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

        if (sketchCanvas.getEditor().getFocusedMTextBox() != null)
            setEditorMode(EDITOR_TEXTBOX);
        else
            setEditorMode(EDITOR_MOL);
    }

    /**
     * Switches between drawing mode (EDITOR_MOL) and text box editing mode (EDITOR_TEXTBOX).
     */
    private void setEditorMode(int mode) {
        // Loads and initialises the text box editor on first use and gives it to the key bindings.
        // Editing ends on the previous object editor before it begins on the next, only when they
        // differ, so repeated calls for the same editor do not restart editing.
        MObjectEditor prevobjed = objectEditor;
        MObjectEditor nextobjed = null;

        if (mode == EDITOR_TEXTBOX) {
            MolEditor med = getEditor();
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

        if (prevobjed != nextobjed) {
            if (prevobjed != null)
                prevobjed.endEditing();
            if (nextobjed != null)
                nextobjed.beginEditing();
        }

        // Any mode other than EDITOR_TEXTBOX leaves no active object editor.
        objectEditor = nextobjed;
    }

    public TextEditor getTextEditor() {
        if (textBoxEditor != null && textBoxEditor instanceof TextEditor)
            return (TextEditor) textBoxEditor;
        return null;
    }

    public void updateControls() {
        // A 3D molecule switches the clean dimension to 3; nothing here switches back to 2. The
        // periodic system buttons are released when the current piece is a bond.
        MolEditor med = sketchCanvas.getEditor();
        int moldim = med.getMolDim();
        if (moldim == 3)
            setCleanDim(moldim);
        updateSketcherMenus();
        synchronized (getMolPanelLock()) {
            Molecule mol = med.getPiece();
            if (mol != null && mol.isBond() && periodicSystemDialog != null)
                periodicSystemDialog.releaseAll();
        }
        mbuttonfit();
    }

    /**
     * Cleans the loaded molecule and places it to the canvas.
     */
    protected void clean(int index) {
        // Cleans a clone, so the canvas changes only when the result is applied. In 2D the view
        // transform is reset when the whole structure is cleaned; a partial selection is cleaned
        // with the other atoms fixed, else 2D templates are tried, else a full clean runs. The
        // result is applied on the event thread.
        Molecule mol = getMol().cloneMoleculeWithDocument();
        MDialogProgressMonitor monitor = new MDialogProgressMonitor(this, "Cleaning...");
        String cleanOpts = getCleanOpts(getCleanDim());

        if (getCleanDim() == 2) {
            String options = getCleanHOption() ? (cleanOpts + "H") : cleanOpts;
            // the whole structure is cleaned: reset the view transform
            if (!getEditor().hasSelection() || getEditor().isAllSelected()) {
                getEditor().setIdentityTransform();
            }
            if (!partialClean(mol, options) && !templateBasedClean(mol, options)) {
                Cleaner.clean(mol, 2, options, monitor);
            }
        } else {
            Cleaner.clean(mol, getCleanDim(), cleanOpts, monitor);
        }

        final Molecule m = mol;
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
        // Applies only when the selection is non-empty and smaller than the structure. fixed lists
        // every unselected atom index: 10 atoms with 3 selected give 7 fixed indices. Parities are
        // copied before Cleaner.partialClean runs.
        MoleculeGraph origMol = getEditor().getDocument().getMainMoleculeGraph().getGraphUnion();
        MoleculeGraph selectedPart = getEditor().getSelectionDocument().getMainMoleculeGraph();
        if (!selectedPart.isEmpty() && selectedPart.getAtomCount() != origMol.getAtomCount()) {
            int fixed[] = new int[origMol.getAtomCount() - selectedPart.getAtomCount()];
            int j = 0;
            for (int i = 0; i < origMol.getAtomCount(); i++)
                if (selectedPart.indexOf(origMol.getAtom(i)) == -1)
                    fixed[j++] = i;
            calculateAllAtomParities(mol, selectedPart);
            return Cleaner.partialClean(mol, 2, fixed, cleanOptions);
        }
        return false;
    }


	


	
	
	private void calculateAllAtomParities(Molecule mol, MoleculeGraph selectedPart) {
		// Depth-first walk from the neighbours of each selected atom, visiting each atom once
		// through the shared set. A visited atom's index in its own parent picks the clone's atom
		// at the same index, whose parity is written into its flags with mask 7. This relies on
		// the clone keeping the original atom order.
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

    private boolean templateBasedClean(Molecule mol, String cleanOptions) {
    	// Template cleaning applies only when the template handler provides 2D clean templates.
    	Molecule[] clean2DTemplates = getTemplateHandler().getClean2DTemplates();
    	if (clean2DTemplates != null && clean2DTemplates.length > 0) {
        	return Cleaner.partialClean(mol, clean2DTemplates, cleanOptions);
    	} else {
    		return false;
    	}
    }
    
	private void setCleanedMolecule(Molecule mol) {
		// Ensures a document, hands the molecule to the canvas and keeps the scroll position only
		// when part of the structure was selected; otherwise the view recentres.
		if (mol == null) {
			mol = new Molecule();
		}

		// Make sure the molecule belongs to a document
		if (mol.getDocument() == null) {
			new MDocument(mol);
		}

		sketchCanvas.setCleanedMol(mol);
		scrlpos = getEditor().hasSelection() && !getEditor().isAllSelected();
		setScrollbars(true);
		updateControls();

		mbuttonfit();
	}


	@Override
	protected boolean regenBonds(int icell) {
		// The edit, history entry and edited mark happen only when the superclass succeeded.
		boolean ok = super.regenBonds(icell);
		if (ok) {
			getEditor().edit(MolEditor.REGEN_BONDS);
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
			// Changes the flag and fires only when the value differs.
			if (isDetached() == v) {
				return;
			}
			detached = v;
			setDetached0(v);
		}
	}
	
	/** firing anyway */
	private void setDetached0(boolean v) {
		synchronized (getMolPanelLock()) {
			// old is always the opposite of the new value, so the event is never dropped as
			// unchanged.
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
        // After one toolbar is docked or hidden, the overall flag is recomputed only when it
        // disagrees with b; setToolbarVisible(boolean) sets the flag before its loop, so its
        // per-bar calls do not fire again.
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
        // The overall flag is true when at least one toolbar is visible.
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
        toolbarVisible = b;
        setToolbarVisibleImpl(b);
        changeListeners.firePropertyChange("toolbarVisible", oldValue, isToolbarVisible());
    }
    
    private void setToolbarVisibleImpl(boolean b) {
        if (dockPane == null) {
            return;
        }
        String[] ids = dockPane.getToolBarNames();
        for (int i = 0; i < ids.length; i++) {
            setToolbarVisible(ids[i], b);
        }
    }
    
    private void setButtonmode(boolean x) {
	synchronized (getMolPanelLock()) {
	    // Acts only in an applet without a molecule provider or parent panel. True puts the
	    // preview button, created once with style, tooltip and size, in place of the applet's
	    // content, drops the applet menu bar unless both menu bar flags are on, then shows the
	    // view-button menu bar and moves the dock handler to the frame. False puts the panel back
	    // and gives the dock handler the original root pane.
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
		if (b == null) {
                    mbutton = b = new MolButton(null, 1);
		    b.setStyle(2);
		    b.addMouseListener((MouseListener) applet);
		    b.setToolTipText("Click to show/hide sketcher window");
		    b.setBackground(getBackground());
		    b.setReqSize(d);
		}
		
		MolPainter painter = mpainter;
		if (painter == null) {
		    createMButtonPainter(m, d);
		}
		b.setMol(m);
		b.setPainter(mpainter);
		
		applet.setContentPane(b);
		if (!hasmenubar || !hasbuttonmenubar) {
		    applet.setJMenuBar(null);
		}
		
		mbuttonfit();
	    } else {
		applet.setContentPane(this);
		applet.requestFocusInWindow();
	    }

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
     * op 0 pastes. Any other op copies the selection, as SMILES for COPY_AS_SMILES, through a
     * dialog for 4, in the default format otherwise. op 3 also deletes the selection after copying.
     */
    private void clipboardOp(int op) {
	synchronized (getMolPanelLock()) {
	    // Paste into an empty editor or molecule replaces it; otherwise the colour sets of both
	    // documents are merged and the pasted molecule becomes a centred tool to place. Copies
	    // take the selection, apply the painter's transform to it and store it in the chosen
	    // format; cut then deletes the selection, and every copy resets the canvas.
	    MolEditor med = getEditor();
	    try {
		if (op == 0) {
		    Molecule mol = getMClipboardMol();
		    if (mol != null) {
			Molecule m = sketchCanvas.getMol();
			if (med.isEmpty() || m.isEmpty()) {
			    setMol(mol);
			} else {
				// Merge the color sets of the pasted and the current document.
				MDocument mdoc = mol.getDocument();
				MDocument ndoc = m.getDocument();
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
		    m.transform(p.getRTransformRef());
		    String fmt = "default";
		    if (op == COPY_AS_SMILES) {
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
	synchronized (getMolPanelLock()) {
	    // Created on first use and not on Java 1.1; the handler class is named by string and
	    // accepts copy and move.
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


    private void setMenuBar(JRootPane rootPane, JMenuBar menubar) {
	// If the root pane has a Marvin menu bar that bar is updated, otherwise the menu bar is set
	// when different. Only a real change notifies listeners, revalidates and recolours the bar.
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
	// Stays null unless both menu bar flags are on.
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

	// Docking back is allowed only in the JMSketch applet classes and when the applet is at least
	// 400 by 300.
	if (applet != null &&
	    isInJMSketch()) {
		Dimension sz = applet.getSize();
		return sz.width >= 400 && sz.height >= 300;
	}
	return false;
    }


	private boolean isInJMSketch() {
    	return applet != null 
    			&& (applet.getClass().getName().equals("beldetia.marvin.applet.JMSketch")
    			|| applet.getClass().getName().equals("beldetia.marvin.applet.JMSketchLaunch"));
	}


	private void createMButtonPainter(Molecule m, Dimension d) {
	// The preview painter gets its own settings, copied from the panel's display options and atom
	// size; bounds and scale are set only when a molecule and size are given.
	MolPainterCommon common = new MolPainterCommon();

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
	// The preview painter doubles as the measuring painter: created on demand with 3D symbols
	// hidden when they are off and all implicit H shown.
	if (mpainter == null) {
	    createMButtonPainter(null, null);
	    MolPainterCommon common = mpainter.getCommon();
	    if (!common.isAtomSymbolsVisible3D()) {
		int opts = common.getDispopts();
		opts |= MolPainterCommon.NO_SYMBOLS_3D;
		common.setDispopts(opts);
	    }
	    common.setImplicitH("all");
	}
	Molecule mol = sketchCanvas.getMol();
	Dimension bsize = sketchCanvas.getSize();
	// Bar thickness is removed only from a canvas with area; a zero size stays as is.
	if (bsize.width * bsize.height > 0) {
	    bsize.width -= getScrollbarExt();
	    bsize.height -= getScrollbarExt();
	}
	MolEditor med = getEditor();
	
	// A null molecule does nothing. An empty molecule only recentres, fitting the page first when
	// multipage is on; otherwise the scale is the largest that fits the bounds, capped by a
	// positive maxScale, or a page fit in multipage mode.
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
	    if (maxScale > 0 && ms > maxScale) {
		ms = maxScale;
	    }
	    setScale(ms);
	}
	
	scrlpos = false;
	setScrollbars(true);
    }


	/**
	 * Takes the smaller of the two fit ratios and multiplies it by the bond length 1.54. Example:
	 * canvas 800x600 and bounds 400x400 give 2 and 1.5, so the scale is 1.5*1.54 = 2.31.
	 */
	private void setMaxScale(Dimension bsize, Dimension bounds) {
	double m1 = bsize.width / (double)bounds.width;
	    double m2 = bsize.height / (double)bounds.height;
	    double m = m1 > m2 ? m2 : m1;
	    setScale(m * MolEditor.BOND_LENGTH);
	}


	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
		// Transient parts are rebuilt after reading: drag and drop, abbreviation groups and user
		// templates, then dialogs that were open are shown again.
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


    /**
     * Counts the panel as no longer live when it is collected and prints a message to standard
     * error when debugging is on.
     */
    @Override
    protected void finalize() throws Throwable {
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
		// Scales by the width fit factor, then scrolls by the page cell's x minus 2 and by how far
		// the cell's top moved with the rescale, leaving a margin of 2 on the left.
		DPoint3 oldUpperLeft = med.getSelectedMultipageCell();
		double m = med.getWidthFitScale(sketchCanvas.getSize());
		setScale(getScale()*m);
		DPoint3 upperLeft = med.getSelectedMultipageCell();
		scroll((int)Math.ceil(upperLeft.x-2), (int)Math.ceil(upperLeft.y-oldUpperLeft.y));
	}


	/**
	* Scrolls the selected page to the very top left cornner of the SketchCanvas
	* then calculate the scale so that the selected page will fill up the entire SketchCanvas
	*/
	private void fitPageHeight() {
		MolEditor med = getEditor();
		// Height version: the cell's top ends at a margin of 2 and its horizontal offset follows
		// the rescale.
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
		// Scrolls so the selected cell is centred: a canvas 800 wide and a cell 600 wide leave 100
		// on each side, so the horizontal step is the cell's x minus 100.
		int selectedPage = ps.getSelectedPage();
		Dimension canvasSize = sketchCanvas.getSize();
		ps.setSelectedPage(selectedPage);
		DPoint3 upperLeft = med.getSelectedMultipageCell();
	 	Dimension d = med.getMultipageCellBounds();
	 	scroll((int)Math.ceil(upperLeft.x-((canvasSize.width-d.width)/2)), (int)Math.ceil(upperLeft.y-((canvasSize.height-d.height)/2)));
	}


	/**
	* Fit page so it can be display fully inside sketch canvas
	*/
	private void fitPage(PageSettings ps) {
		MolEditor med = getEditor();
		// Scales by the smaller of the height and width fit factors so the whole page fits, then
		// puts the limiting side at a margin of 2 and centres the other. Example: height fit 0.8
		// and width fit 1.2 use 0.8, put the top at 2 and centre horizontally.
		int selectedPage = ps.getSelectedPage();
		Dimension canvasSize = sketchCanvas.getSize();
		double m1 = med.getHeightFitScale(canvasSize);
		double m2 = med.getWidthFitScale(canvasSize);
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
		// Pages run from 0 to columns times rows minus 1 and moves clamp to that range: a 2 by 3
		// grid has last page 5, and next from 5 stays at 5.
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
		// The status bar field is 1-based: 3 selects page index 2. Non-numbers count as 0 and,
		// like out-of-range numbers, show an error; the view updates anyway.
		PageSettings ps = getEditor().getDocument().getPageSettings();
		int x = 0;
		try {
			x = Integer.valueOf(getStatusBar().getSelectedPageField().getText()).intValue();
		} catch (NumberFormatException ex) {}
		if (x > 0 && x <= ps.getColumnCount() * ps.getRowCount()) {
			ps.setSelectedPage(x-1);
		} else {
			PagesActions.showErrorMessageDialog(getCanvas());
		}
		updatePage(ps);
	}


	public void doAddMulticenter() {
		// Resets the transform mode after adding a multicenter and notifies listeners.
		MolEditor med = getEditor();
		if (med != null) {
			med.createMulticenter();
		}
		doSetSelectionMove(TRANSFORMSEL_NONE);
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


    


    public void startPrint() {
        // The print module is loaded once and receives atom size, bond spacing, display options
        // and the document before printing.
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

    public void fitFragment(boolean selection, MoleculeGraph[] molg, int id) {
        // The painter fits the fragment at its own scale and the panel scale follows by the same
        // ratio: painter 28 to 56 with panel 28 gives 56. An empty selection changes nothing. The
        // view then scrolls by the corner of the returned bounds.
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
        // Once global properties exist, the current background is stored as the default of the
        // active dimension.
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
        // Enables or disables the menu bar and each top-level menu.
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
        // Propagates to canvas, scrollbars, menu bar, each toolbar controller and the status bar;
        // guiModule must already exist because it is used without a check.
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
        // Each name box gets as preferred width the canvas width over the ratio of scale to bond
        // length: width 560 at scale 56 and bond length 1.54 gives 15.4.
        Molecule mol = getMol();
        MDocument doc = mol.getDocument();
        if (doc != null) {
            for (int i = doc.getObjectCount() - 1; i >= 0; --i) {
                if (doc.getObject(i) instanceof MNameTextBox) {
                    MNameTextBox textBox = (MNameTextBox) doc.getObject(i);
                    textBox.setPreferredWidth(sketchCanvas.getWidth() / (getEditor().getPainter().getScale() / MolEditor.BOND_LENGTH));
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    public void useRecent(Molecule mol) {
        // Places the recent structure at the pointer; when pressButton does not take it, the
        // canvas gets the tool directly.
        mol.moveTo(getEditor().getPointerPos());
        SketchMode sm = getEditor().createSM(mol);
        if (!pressButton(sm, false)) {
            getCanvas().setSketchMode(sm, false);
        }
        requestFocusInWindow();
    }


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

    JPopupMenu showPopup(MouseEvent e) {
        // Reaction arrows get no popup; other pointed objects choose the object, atom or bond
        // menu, and anything else the edit menu.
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

    private boolean isReactionArrow(MObject o) {
        // An R-group molecule is unwrapped to its root before checking for the reaction's own
        // arrow.
        MoleculeGraph molg = getEditor().getMol();
        if (molg instanceof RgMolecule) {
            molg = ((RgMolecule) molg).getRoot();
        }
        return ((molg instanceof RxnMolecule) && (o instanceof MPolyline)
                && (o == ((RxnMolecule) molg).getItsArrow()));
    }

    public void setPersonalizationEnbaled(boolean b) {
        final boolean oldValue = isPersonalizationEnabled();
        // Stored as true only when reading and writing are both allowed; the event reports the
        // combined value of isPersonalizationEnabled.
        personalizationEnabled = b && isWriteEnabled() && isReadEnabled();
        firePropertyChange("personalizationEnabled", 
                oldValue, isPersonalizationEnabled());
    }

    public boolean isPersonalizationEnabled() {
        return personalizationEnabled
                && isWriteEnabled()
                && isReadEnabled()
                && shortcutURL == null
                && configurationURL == null
                && serializedConfigurationURL == null;
    }
    
    
    private boolean isPersonalizationSaveEnabled() {
        return isPersonalizationEnabled() && !useComponentActions;        
    }

    private void loadPersonalization() {
        // Loads once per GUI module: the personalisation directory when allowed, else any
        // configuration or shortcut URL. I/O failures are reported, not thrown.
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
     * markMenuDirty waits while a write holds this lock, so a change made during a write sets the
     * flag afterwards and is saved next time.
     */
    private Object saveLock = new Object[0];

    private void markMenuDirty() {
        synchronized (saveLock) {
            menuChanged = true;
        }
    }

    private void savePersonalisation() {
        // Skips when saving is off or nothing changed; the flag is cleared before the write.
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

    public synchronized GUIModule getGUIModule() {
        // Created on first use; a configuration error becomes a RuntimeException. When the GUI
        // registry changes, the menu bar is fetched again on the event thread and listeners told.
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

    private void updateModuleActionMap() {
        // Needs both the module and the root pane; the action map is null when component actions
        // are off.
        if (guiModule == null || rootPane == null) {
            return;
        }
        guiModule.setActionMap(useComponentActions ? rootPane.getActionMap() : null);
    }

    public void groupReactionFrags(int what) {
        getEditor().edit(MolEditor.GROUP_REACTION_FRAGS, what);
        sketchCanvas.reset();
    }

    public void groupReactionSplit(int n) {
        getEditor().edit(MolEditor.SPLIT_REACTION, n);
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

    private void showConfigurationDialog(String command) {
        // Loads the dialog module and runs the given command. The dock listener is removed while
        // the dialog is open so its changes do not start the save timer, and added back
        // afterwards; a true or null answer marks the menu dirty and saves at once.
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
        // Created on first use with the dock pane, the current GUI module and hasmenubar; later
        // menu bar changes go through setHandleMenuBar.
        if (dockHandler == null) {
            dockHandler = new AloeDockHandler(null, dockPane, 
                    guiModule, hasmenubar);
        }
        return dockHandler;
    }
    
    public void zoomToScaffold() {
         // Only for R-group structures: fits the view to the root with history recording paused
         // during the fit, adds one zoom entry afterwards and records the scrollbars.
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

    public List<String> getDisabledGroupTypes() {
        // Callers get a read-only view or a new empty list, never null.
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


    public boolean isPseudoEnabled() {
        return pseudoEnabled;
    }

    public void setMoleculeFromFile(File file, Molecule molecule) {
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        setMol(molecule);
        setMoleculeMap(null);
    }

    public void setMoleculesFromFile(File file, Map<Integer, Molecule> moleculeMap,
                                     boolean notSelected) {
        // A single molecule loaded without selection clears the map; otherwise the map is kept for
        // saving. Several values are arranged side by side and fused into the first; an empty map
        // fails at the first next() call.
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

    public void appendMolecules(List<Molecule> molecules) {
        // The current molecule is inserted at the front of the given list, which therefore must
        // allow insertion; the fused result replaces the canvas content.
        molecules.add(0, getMol());
        Molecule mol = fuseMolecules(cleanMoleculesToSet(molecules).iterator());
        setMol(mol);
    }

    private List<Molecule> cleanMoleculesToSet(Collection<Molecule> molecules) {
        // Only more than one molecule is arranged; a fixed-size list view of the array is
        // returned.
        Molecule[] mols = molecules.toArray(new Molecule[0]);
        if (mols.length > 1) {
            CleanUtil.arrangeMolecules(mols, 2, -1);
        }
        return Arrays.asList(mols);
    }

    private Molecule fuseMolecules(Iterator<Molecule> mi) {
        // Fuses each following molecule into the first, which is changed and returned.
        Molecule mol = mi.next();
        while (mi.hasNext()) {
            mol.fuse(mi.next(), false);
        }
        return mol;
    }

    public void setLoadedGUIProperties(MPropertyContainer settings) {
        if (getSaveGlobalGUIProperties()) {
            setGlobalGUIProperties(settings);            
        }
    }

    protected void fileOpen(File file, String selectedFormat) {
        try {
            // Opens the file with the open handler; errors are reported.
            FileLoader.openFile(this, file, new OpenInputHandler(), this, selectedFormat);
	} catch (Exception ex) {
	    getErrorDisplay().error(ex);
        }
    }

    @Override
    public void savePerformed(File f) {
        // Marks the save on both the panel and the editor, then refreshes the status bar.
        super.savePerformed(f);
        isSavedBeforeExit = true;
        getEditor().savePerformed();
        if (hasStatusBar) {
            getStatusBar().update();
        }
    }

    public void showStartupSelector() {
        // Modal skin chooser; its never-again box decides whether the selector shows next time.
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), JDialog.DEFAULT_MODALITY_TYPE);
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
