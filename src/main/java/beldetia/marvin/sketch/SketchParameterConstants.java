package beldetia.marvin.sketch;

import beldetia.marvin.common.ParameterConstants;

/**
 * Parameter constants for the Sketch component. Most of the constants will
 * automaticaly appear as component parameters in Marvin Beans, while a
 * selected few will appear as applet parameters in JMarvin.
 */
public class SketchParameterConstants extends ParameterConstants {

  public static final String SKETCH_STARTUP_SHOWN = "sketchStartupShown";

  /**
   * Properties group type name constant for Marvin SketchBeans designer.
   */
  public static final String GROUPTYPE_UNORDERED_MIXTURE_GROUP = "unorderedMixtureGroup";
  /**
   * Like the constant above, each of these is a group type name for the SketchBeans designer.
   */
  public static final String GROUPTYPE_SUPERATOM_GROUP = "superatomGroup";
  public static final String GROUPTYPE_SRU_GROUP = "sruGroup";
  public static final String GROUPTYPE_RANGE_GROUP = "rangeGroup";
  public static final String GROUPTYPE_ORDERED_MIXTURE_GROUP = "orderedMixtureGroup";
  public static final String GROUPTYPE_MULTIPLE_GROUP = "multipleGroup";
  public static final String GROUPTYPE_MONOMER_GROUP = "monomerGroup";
  public static final String GROUPTYPE_MODIFICATION_GROUP = "modificationGroup";
  public static final String GROUPTYPE_MER_GROUP = "merGroup";
  public static final String GROUPTYPE_GRAFT_GROUP = "graftGroup";
  public static final String GROUPTYPE_GENERIC_GROUP = "genericGroup";
  public static final String GROUPTYPE_CROSSLINK_GROUP = "crosslinkGroup";
  public static final String GROUPTYPE_RANDOM_COPOLYMER_GROUP = "randomCopolymerGroup";
  public static final String GROUPTYPE_BLOCK_COPOLYMER_GROUP = "blockCopolymerGroup";
  public static final String GROUPTYPE_ALTERNATING_COPOLYMER_GROUP = "alternatingCopolymerGroup";
  public static final String GROUPTYPE_COPOLYMER_GROUP = "copolymerGroup";
  public static final String GROUPTYPE_COMPONENT_GROUP = "componentGroup";
  public static final String GROUPTYPE_ANYPOLYMER_GROUP = "anypolymerGroup";

  /**
   * Properties list of which Group types to be disabled for custom UI.
   */
  public static final String UI_DISABLED_GROUP_TYPES = "disabledGroupTypesOnUI";


  /**
   * Property name for allowing the display of the 2D viewer window.
   * Default is true.
   */
  public static final String ENABLED_2D_VIEWER = "2dviewerEnabled";

  /**
   * Property name for allowing the display of the 3D viewer window.
   * Default is true.
   */
  public static final String ENABLED_3D_VIEWER = "3dviewerEnabled";

  /**
   * Property name for setting the file variable the initial atomlabels are taken from.
   * Default is null.
   */
  public static final String ATOM_STRINGS = "atomStrings";

  /**
   * Property name for the automatic scaling of the canvas.
   * Possible values: null or "on".
   */
  public static final String AUTO_SCALE = "autoscale";

  /**
   * Property name for enabling/disabling dragging bonds along
   * Default is "on".
   */
  public static final String BOND_DRAGGED_ALONG = "bondDraggedAlong";

  /**
   * Property name for the customizability of the menu (rearran foreground colors, the visible letters of newly added templates,
   * etc. The customization may be switched on and off with a value from the config file.
   * The customization is disabled by giving "false" value to this parameter.
   * The value of this parameter may be null, also, this means that the value depends on
   * the value of READ_ONLY.
   */
  public static final String CUSTOMIZATION_ENABLED = "customizationEnabled";


  /**
   * disables highlighting of atom when pointed (as during atom popup query events and membership query events).
   * If user is not interacting with the user interface, a non-null value will cause a point according to the highlighting option's value.
   * Note that in case true (for disabling) is given then the value of the "readonly" option (annotated above) should be true too.
   * If this parameter is given a value from the config file, then pointed atoms in the other painters are disabled too.
   */
  public static final String DISABLE_SPECIAL_NODES = "disableSpecialNodes";


  /**
   * This parameter rearranges the foreground colors of the atoms. A parameter value form the customized menu config file is required.
   * As the menu is common for the whole applet, no individual initialization is needed for this option.
   * The color of atoms with atomic number = x should be specified in the file with a line=
   * "!foregroundColor x value"
   * where x is an integer from 0 to 255 included. The value is a color code (FF23FF).
   * The atomic numbers which will take their default values are not needed to appear in the config file.
   */
  public static final String ELEMENTS = "elements";

  public static final String EXTRA_BONDS = "extraBonds";

  public static final String EXTRA_TEMPLATES = "xtmpls";

  /**
   * True means there should be a button for switching to/from More...
   * mode.  Note that it doesn't depend on other options, ie. if set
   * at runtime to false, and the panel contains buttons from the
   * More... options, it doesn't care.  Applies to applet-like
   * instances always, and other instances only during initialization.
   */
  public static final String MORE_ENABLED = "moreEnabled";

  /**
   * Property name for the variable defining additional query-atom types in the query panel.
   * The value is a comma separated list of the extra query atom types.
   */
  public static final String QUERY_ATOMS = "queryAtoms";

  /**
   * Property name for the extra features of the reaction editor (atom-mapping,
   * reaction error handling, menus)
   */
  public static final String REACTION_SUPPORT = "reactionSupport";

  /**
   * A miniature version of the sketcher, lacking the buttons and text
   * fields, lacking the Molecule menu and the Structure menu, and
   * having just the Undo/Redo in the Edit menu, and no popup menu.
   * Works only for initialization, changing the value afterwards has no
   * effect.  This parameter can be used when loading molecules from strings
   * arriving from outer sources, and the clipboard copy is not needed.
   */
  public static final String SIMPLE_VIEW = "simpView";

  /**
   * The size of the arrow head. The width and length values are comma separated doubles.
   * Applies also to resonance arrows.
   * The default is 2.5, 5. Should be in the range of 1-10 x 2-10.
   */
  public static final String SKETCH_ARROW_HEAD_LENGTH = "sketchArrowHeadLength";
  /**
   * Pairs with SKETCH_ARROW_HEAD_LENGTH; the default and the range in the comment above cover both
   * values.
   */
  public static final String SKETCH_ARROW_HEAD_WIDTH = "sketchArrowHeadWidth";

  /**
   * The size of the arrow tail. The width and length values are comma separated doubles.
   * The default is not defined. Applies to resonance arrows only.
   */
  public static final String SKETCH_ARROW_TAIL_LENGTH = "sketchArrowTailLength";
  /**
   * Pairs with SKETCH_ARROW_TAIL_LENGTH and, like it, applies to resonance arrows only.
   */
  public static final String SKETCH_ARROW_TAIL_WIDTH = "sketchArrowTailWidth";

  public static final String STATUS_BAR = "statusBar";

  public static final String TEMPLATES = "tmpls";

  /** 
   * This option takes a true/false value. It determines whether the toolbar 
   * is floatable or not. 
   */
  public static final String TOOLBAR_FLOATABLE = "toolbarFloatable";

  /**
   * If this parameter is given a non-empty value then the two
   * bundled toolbars (the "template toolbar"s /pyramid and settings buttons, bond type changers, lock switchers etc./)
   * are not shown on the GUI.
   * </p>
   * Note that this option is about the concrete buttons and not about logically similar
   * ones's, ie. if this parameter is set then the button logically corresponding to the ring (benzene) tool
   * will not be displayed.
   * The user may still put the missing template shortcuts to the position of normal shortcuts,
   * if their constant is given (see the "xtemplates" property).
   */
  public static final String TOOLBAR_TEMPLATES = "ttmpls";

  /**
   * This option takes a true/false value. It determines whether the template toolbar
   * is customizable or not. The default is true.
   */
  public static final String TEMPLATE_TOOLBAR_CUSTOMIZABLE = "templateToolbarCustomizable";

  /**
   * Property name for enable/disable transformations.
   * Value is true/false. Default value is true.
   * "true" value means user can apply 3D transformation in editor.
   */
  public static final String TRANSFORMATION_ENABLED = "transformationEnabled";
  /**
   * This parameter disables editing in this instance. Do not disable reactants when "readonly" is on.
   * This parameter can be applet parameter too.
   */
  public static final String VIEW_ONLY = "viewonly";

  ///////////////////// Applet Parameter annotations /////////////////////
  /**
   * Sets whether the absolute configuration (R/S) should be displayed next
   * to the chirality markers.
   */
  public static final String ABSOLUTE_LABEL_VISIBLE = "absLabelVisible";

  /**
   * Sets whether the atom labels showing the R-group attachment order for
   * pseudoatoms should be visible.
   */
  public static final String RLOGIC_VISIBLE = "rLogicVisible";

  /**
   * Set whether the invariants of the molecule graph should be shown.
   * The possible values are "on" and "off".
   */
  public static final String GRAPH_INVARIANTS_VISIBLE = "grinvVisible";

  /**
   * Enables the auto lone-pair drawing during initialization.
   * The default value of this option is "on".
   * The option affects only loaded molecules but not the states during sketching.
   * This means that the auto calculation is based on the states and not just on the bond-sum valencies.
   * The loaded molecule and drawings depend also on the auto hydrogen display option.
   * For example with the "off" value for the auto hydrogen display and the "On" value
   * for this option a nitrogen atom in a suitable context will get two lone pairs,
   * forcing other drawing objects on the screen, the auto HCount appear.
   * </p>
   * Set the option to "off" value if the loaded molecules should not show lone pairs.
   * </p>
   * In case of changing the value to "on" an automatic redraw will not occur upto the first state change.
   */
  public static final String LONE_PAIRS_AUTO_CALCULATION = "lonePairsAutoCalc";

  /**
   * Sets the maximum scaling level (choose from Structure|Scale or the more
   * and less buttons) that can be set. The value of this option can be float.
   */
  public static final String MAX_SCALE = "maxscale";

  /**
   * Switch on/off the green coloring of the reactants and the immediate effect of atom mapping.
   * Even atom mapping can be disabled, even newly created atom maps will not be shown, when its value is on.
   * In any other case the effect of this option is immediate on painting.
   * The value of this option is a boolean specifier. The default is false.
   */
  @Deprecated
  public static final String REACTION_ERROR_VISIBLE = "reactionErrorVisible";

  /**
   * Sets the default scaling of the sketcher. To have a zoom factor by default
   * set: scale="0.5". The value of this option can be float.
   */
  public static final String SCALE = "scale";

  ///////////////////// Preference Parameter annotations /////////////////////

  /**
   * Defines when to show the default (carbon) labels on structures in editor.
   * Possible values:<br>
   * "always" - hydrogen count label is always shown & IUPAC atom highlightion on,<br>
   * "when atom selected" on,<br>
   * default value is "when atom selected".<br>
   */
  public static final String SKETCH_CARBON_VISIBILITY = "sketchCarbonVisibility";

  /**
   * Defines when to show the R-group order numbers on structures in editor.
   * Possible values:<br>
   * "always" - the order  is always shown & IUPAC star highlightion on,<br>
   * "when atom selected" on,<br>
   * default value is "always".<br>
   */
  public static final String SKETCH_LIGAND_ORDER_VISIBILITY = "sketchLigandOrderVisibility";

  /**
   * The watching distance between objects when watching to stick them.
   * The positive numeric value of this option means Angstrom units. Default is 0.35.
   * Set the value to zero.
   */
  public static final String STICK_DISTANCE = "stickdst";

  /**
   * Controls the showing of the valence errors on the screen. The default value of
   * this option is true. Set this option to "off" or false
   * for not showing the valence errors on the screen.
   */
  public static final String VALENCE_ERROR_VISIBLE = "valenceErrorVisible";

  /**
   * This parameter defines and enables R-groups.
   */
  public static final String ABBREVIATED_GROUPS = "abbrevgroups";

  /**
   * Switches on the R-group runtime feature in the sketcher.
   * Applet/bean geometry for abbreviation groups has three states:
   * <BR>
   * null (unspecified): abbreviation groups are disabled.
   * This allows the maximal number of drawing objects. R-group feature is not available
   * but a preset abbreviation-file can be shown.
   * The value of this parameter is a list of abbreviation specifier strings separated by comma. </P>
   * <BR>
   * on: abbreviation groups only available, they can be prepared and the preset abbreviation list can be seen.</P>
   * <BR>
   * off: abbreviation (R-) groups are disabled, ie. neither the group tool in "Tools" nor
   * the "MAR" abbreviation list appears.
   */
  public static final String ABBREVIATED_GROUPS_ALLOWED = "abbrevgroupsAllowed";

  /**
   * A configuration file for the menu structure that may be used.
   * The default config files are contained in the directory <tt>template</tt>. These are
   * <ul>
   * <li> <tt>menuconfig.xml</tt> for the full set of menu elements </li>
   * <li> <tt>menuconfig0.xml</tt> for the minimal configuration </li>
   * <li> <tt>menuconfig1.xml</tt> for the &quot;middle&quot; configuration </li>
   * </ul>
   * @see <tt>template/menuconfig.xml</tt>
   */
  public static final String MENU_CUSTOMIZATION_FILE = "menuconfig";

  /**
   * Merge distance for dragged objects. The positive numeric value of this option means Angstrom units.
   * Zero value of this option means disabling/turning off the merge function.
   * The default value of this option is 0.35 Angstrom unit.
   * Dragging with the Alt key pressed has no effect with the exception of the reaction steps and the selections.
   * Dragging with the Ctrl key or the right mouse button merges the dragged atoms and objects under the pointer
   * independently of this option's value.
   * If this option's value is zero then detaching the small reactant glyphs is enabled too.
   */
  public static final String MERGE_DISTANCE = "mergedst";

  /**
   * Setting the maximum number if undoabble editing steps to save ("noundo" is a shortcut for undo=0)
   */
  public static final String UNDO = "undo";


  /**
   * set keyboard shorcuts' effectiviness for the menu items (on|off)
   * !!! Does not work together with extra menu customization.
   */
  public static final String SHORTCUTS = "shortcuts";

  /**
   * When there are multiple panes in this component, should there be a menu bar too.
   * The default is "on".
   */
  public static final String MENUBAR = "menubar";

  /**
   * Specify whether to use pure menubar or a panel of buttons to replace menubar
   */
  public static final String BUTTON_MENUBAR = "buttonmenubar";

  /**
   * The value of this parameter is the lowest proximity that is still
   *  valid for indicating the atom which others have to be starred to.*/
  public static final String DETACH = "detach";

  /**
   * It comes out about rather B-group rules if double click near the parent atom in naming mode.
   * This undetach property named "detachment without atom selection" detaches by double click
   * the atom pair near to there are the mouse pointer. Detaching R-groups is even more useful
   * to fix bonds with the pointer as grabbing by selecting does not need a x but only a point.
   * The positive numeric value means a distance in Angstrom units. Default is 0.2 Angstrom.
   * This option may be set both in the Sketcher and in the Structure panes.
   */
  public static final String UNDETACH_BY_X = "undetachByX";

  /**
   * Sets the Java archives used by Marvin.
   * <p>
   * This applet/PARAM can be used in cases when the list
   * of the possibly used
   * </P>
   * <UL>
   * <li><code>mrvOM.jar</code></li>
   * <li><code>mrvMapDisplay.jar</code></li>
   * <li><code>mrvEnhancedView3D.jar</code></li>
   * <li><code>mrvCordDB.jar</code></li>
   * <li><code>mrvCore.jar</code></li>
   * <li><code>mrvOptimizer.jar</code></li>
   * <li><code>mrvReactiveStructureDetector.jar</code></li>
   * </UL>
   *
   * <p>
   * jars necessary for a given browser setup can be fine tuned by
   * this option. The default is <code>Native</code> which prescribes
   * <code>mrvOM/mrvMapDisplay</code> or <code>mrvCore</code>
   * combination base on the browser's JVM. Using <code>On</code>
   * enforces using the mentioned jar files regarless of JVM used. </p>
   */
  public static final String USED_JARS = "usedJars";


  /**
   * URL for posting images saved from Marvin. The certain image save formats
   * are listed under the <code>imageSaveFormat</code> option
   */
  public static final String IMAGE_SAVE_URL = "imageSaveURL";

  /**
   * Image save formats supported in Marvin. The image save formats supported are <code>png, bmp, cdk</code>.
   * In the <code>cdk</code> case a sequentially numbered "file" with MIME type <code>application/marvin</code>
   * is posted to the URL specified by the <code>imageSaveURL</code> option.
   * These files are recognized by the ImageServlet class if present.
   * In this case symbols indicating the order is unimportant. This format
   * may be useful for server side filtering.
   * With some browsers some format specifiers are equivalent in the mentioned list.
   * <br>
   * Though MIME tasks have been solved with the improved ImageServlet <code>jpg, gif</code> formats are
   * simultaneously supported for servers, and
   */
  public static final String IMAGE_SAVE_FORMAT = "imageSaveFormat";


  /**
   * Reserved for 3D view of the molecule. URL for different transfer modes.
   * Should display a new window using popup() callback (except for setting to "no"?).
   * <ul>
   * <li>File name: if the name contains characters different from [A-Za-z0-9_.-], then the file should be saved to a unique location</li>
   * <li>Molecule name: the molecular name in the file</li>
   * <li>Marvin object parsing: this is for future applets with 3D enabled property. An empty name is needed only.</li>
   * </ul>
   */
  public static final String IMAGE_SHOW_URL = "imageShowURL";

  /**
   * Notify the container applet that the molecule is loaded, painted and firstEditOccurred().
   * This happens possibly twice for every painter independently when the corresponding molecules have been set.
   */
  public static final String MOL_LOADER_FINISHED_EVENT = "molLoaderFinishedEvent";

  /**
   * When "preload" option == "on" then all optional functions available are loaded (see "bgloadEnabled").
   * If this option is off or switched off on duplication/cloning, then loading each function occurs
   * when the corresponding loadable component of the user interface (button, dialog etc.) is first time visited.
   * </p>
   * Default is "off" for applet, "on" for other modes.
   */
  public static final String PRELOAD = "preload";

  /**
   * Runtime chooseable property when "bgloadEnabled" is "on".
   * It specifies the priority of runnable thread for JMarvin background loading.
   */
  public static final String BACKGROUNDLOAD_PRIORITY = "bgloadPriority";

  /**
   * Controls whether JChem panes are preloaded in the background
   * in a low-prio thread into the cache.
   * The default value of this option is "on".
   */
  public static final String BACKGROUNDLOAD_ENABLED = "bgloadEnabled";

	/**
	 * When "valenceCheckEnabled" is turn on, the typed in atom becomes implicit hydrogen carrying atom.
	 */
	public static final String VALENCE_CHECK_ENABLED = "valenceCheckEnabled";
	/**
	 * For setting default tool and hiding matching button.
	 */
	public static final String DEFAULT_TOOL = "defaultTool";
  
  /**
   * Utility class's constructor should not be called
   */
  private SketchParameterConstants(){
      // Throwing rather than staying empty also stops instantiation through reflection. A private
      // constructor also prevents subclassing outside this class.
      throw new AssertionError("Do not instantiate utility class.");
  }
  
}
