package beldetia.marvin.sketch.swing;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.uif.aloe.AloeDockHandler;
import beldetia.marvin.util.Environment;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import java.awt.Dimension;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

/**
 * Swing panel hosting the structure sketcher. Its setup reads applet or host parameters in
 * molInit; background module loaders are static and shared by every instance.
 */
public class SketchPanel extends MolPanel
		implements MouseListener, AdjustmentListener, PreferencesDialogProvider.ServiceContainer,
		PreferencesDialogProvider.CheckerContainer, ComponentListener, WindowListener, ChangeListener {

	public static final ResourceBundle RESOURCES;

	private SketchCanvas sketchCanvas = null;
	private transient KeyboardInput keyboardInput;
	private SketchKeyBindings sketchKeyBindings;
	private boolean hasmenubar = true;
	private boolean hasbuttonmenubar = true;
	private boolean hasStatusBar = false;
	private boolean undetachByX = true;
	private TemplateHandler templateHandler;
	private JMenuBar currentSketcherMenuBar = null;
	private MObjectEditor textBoxEditor = null;
	private double sketchScale = 0;
	private double maxScale = 0;
	private double buttonMaxScale = 0;
	private JRootPane rootPane;
	private List<String> disabledGroupTypes = null;
	private String molLoaderFinishedJs = null;
	/**
	 * The start values, -1000 ms and CANCEL_OPTION, make the first isExitCanceled call pass the
	 * 100 ms and answer checks and show the dialog.
	 */
	private transient long lastExitDialogTime = -1000L;
	private transient int lastExitDialogAnswer = JOptionPane.CANCEL_OPTION;
	private boolean confirmExit = true;
	private SketchGUIModule guiModule;
	private AloeDockHandler dockHandler;
	private String configurationURL = null;
	private String shortcutURL = null;
	private String customizationDirectory;
	private boolean showTransferDialog;
	private boolean toolbarFloatable = true;
	private static Scheduler bgscheduler = null;
	private static ScheduledLoader bgloader = null;
	private static Scheduler preschedule = null;
	private static ScheduledLoader preloader = null;
	private Timer configurationSaveTimer;
	private String serializedConfigurationURL = null;
	private boolean isValenceCheckEnabledParameter = true;
	private boolean transferSelection = true;
	private boolean useComponentActions = false;
	private AbbrevGroupStorage abbrevgroupStorage = null;
	private boolean pseudoEnabled = true;

	@Override protected void molInit() throws Throwable {
		// Default scale of 28, used unless the "scale|mag" parameter replaces it below.
		sketchScale = 28.0;
		super.molInit();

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

		// The parameter overrides the stored setting and is also written back to user settings.
		// Only "withAtom" makes delete remove terminal atoms.
		if ((s = getParameter("terminalBondDeletionStyle")) != null) {
			getEditor().setDeleteRemovesTerminalAtoms(s.equals("withAtom"));
			userSettings.setTerminalBondDeletionStyle(s);
		} else {
			getEditor().setDeleteRemovesTerminalAtoms(userSettings.getTerminalBondDeletionStyle().equals("withAtom"));
		}

		if ((s = getParameter("useComponentActions")) != null) {
			useComponentActions = isTrue(s);
			updateModuleActionMap();
		}


		if ((s = getParameter("transferSelection")) != null) {
			transferSelection = isTrue(s);
		}

		if ((s = getParameter("scale|mag")) != null) {
			sketchScale = Double.parseDouble(s);
		}

		if ((s = getParameter("maxscale")) != null) {
			maxScale = Double.parseDouble(s);
			userSettings.setProperty("maxScale", s, false);
		}

		if ((s = getParameter("menubar")) != null) {
			hasmenubar = isTrue(s);
			if (dockHandler != null) {
				dockHandler.setHandleMenuBar(hasmenubar);
			}
		}

		if ((s = getParameter("buttonmenubar")) != null) {
			hasbuttonmenubar = isTrue(s);
		}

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
		int undo = 50;
		if ((s = getParameter("undo")) != null) {
			undo = Integer.parseInt(s);
		}

		if ((s = getParameter("disabledGroupTypesOnUI")) != null) {
			// The greedy leading .* makes group 1 the last separator character in the value, and
			// only that character splits it. For "a,b;c" the separator is ";", giving "a,b" and
			// "c". A non-empty value without separators becomes a single entry. An empty value
			// leaves the list null.
			Matcher m = Pattern.compile(".*([,;:|/\\\\-]).*").matcher(s);
			if (m.matches() && m.groupCount() > 0) {
				String separator = m.group(1);
				disabledGroupTypes = Arrays.asList(s.split(separator));
			} else if (!s.isEmpty()) {
				disabledGroupTypes = Arrays.asList(s);
			}
		}

		getEditor().initAllowedElements(getParameter("elements"));
		getEditor().initAllowedExtraBonds(getParameter("extraBonds"));
		getEditor().initAllowedQueryAtoms(getParameter("queryAtoms"), getParameter("anyatom") != null);
		getEditor().initAllowedAtomStrings(getParameter("atomStrings"));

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
		// setScale is called while the field is 0, so it never starts from the value it is asked
		// to set.
		double tmp = sketchScale;
		sketchScale = 0;
		setScale(tmp);

		if ((s = getParameter("moreEnabled")) != null) {
			setPeriodicSystemEnabled(isTrue(s));
		}
		if (applet != null) {
			URL base = applet.getCodeBase();
			defaultHelpURL = new URL(base, "help/sketch/sketch-index.html");
			defaultQuickHelpURL = new URL(base, "help/sketch/sketch.html");
		}

		boolean buttononly = false;
		boolean showwindow = false;
		// The value is lower-cased, so "Show" and "HIDE" also match. "show" both detaches and sets
		// button mode, and "hide" only sets button mode.
		if ((s = getParameter("detach")) != null) {
			s = s.toLowerCase();
			setDetached(showwindow = s.indexOf("show") != -1);
			buttononly = showwindow || s.indexOf("hide") != -1;
			// For "show,size=400x300,maxscale=2" this gives w=400 and h=300. The height ends at
			// the next comma or at the end of the string. An 'x' must follow the width, or
			// substring throws.
			int i = s.indexOf("size=");
			if (i != -1) {
				int j;
				int w, h;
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
			String maxS = "maxscale=";
			i = s.indexOf(maxS);
			if (i != -1) { //Is there a limit on the scaling ?
				i += maxS.length();
				// Everything after "maxscale=" is parsed, so it must be the last item in the
				// value.
				buttonMaxScale = Double.parseDouble(s.substring(i));
			}
		}

		if ((s = getParameter("autoscale")) != null) {
			autoScale = isTrue(s);
		}

		if ((s = getParameter("viewonly")) != null && isTrue(s)) {
			// Applied after "menuconfig" was read, so viewonly always wins over it.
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

		boolean abbrevGroupsAllowed = true;
		if ((s = getParameter("abbrevgroupsAllowed")) != null) {
            abbrevGroupsAllowed = Boolean.valueOf(s);
        }

		// The same flag gates loadAbbrevGroups and molStart. With abbrevgroupsAllowed false, the
		// "mol" parameter is not loaded either.
		setLoadingEnabled(abbrevGroupsAllowed);
		if (abbrevGroupsAllowed) {
            boolean userAbbrevGroupsAllowed = true;
            if ((s = getParameter("userAbbrevGroupsAllowed")) != null) {
                userAbbrevGroupsAllowed = Boolean.valueOf(s);
            }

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
            // The vmn file is added only when the built-in default list is used, not a custom
            // "abbrevgroups" file.
            if (useVMN) {
                abbrevgroupStorage.addCustomFile("/beldetia/marvin/io/formats/vmn/vmn.abbrevgroup");
            }
            if (!corporateAbbrevGroupsFile.isEmpty()) {
                // The custom list is split on commas or pipes, and each name is trimmed.
                for (String file : corporateAbbrevGroupsFile.split("[,|]")) {
                    abbrevgroupStorage.addCustomFile(file.trim());
                }
            }
            abbrevgroupStorage.setUserAbbreviationsAllowed(userAbbrevGroupsAllowed);
            initUserTemplates();
        }

        loadPersonalization();
        getGUIModule().bindComponent(this);

        // The change listener is added only when saving is enabled, since changes are otherwise
        // not persisted.
        if (isPersonalizationSaveEnabled()) {
            getDockHandler().addChangeListener(this);
        }

		if (hasmenubar) {
			getDockHandler().setRootPane(rootPane);
			currentSketcherMenuBar = getGUIModule().getMenuBar();
			if (currentSketcherMenuBar != null) {
				fireMenuBarChanged(currentSketcherMenuBar);
			}
		}

		if ((s = getParameter("defaultTool")) != null) {
			setSketchMode(s);
		} else {
			setSketchMode(SketchPanel.Mode.SELECT.toString());
		}

		setButtonmode(buttononly);
		if (showwindow) {
			setWinmode(true);
		}

		sketchKeyBindings = new SketchKeyBindings(this, keyboardInput, textBoxEditor);
		// The checker configuration URL is taken from parameters only when running as an applet.
		if (applet != null && (s = getParameter("checkerConfigURL")) != null) {
			userSettings.setCheckerConfigURL(s);
		}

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
		super.setProperties(p);
		// The handler receives the panel's properties as they are after super has applied p, not p
		// itself.
		p = getProperties();
		templateHandler.setProperties(p);
		if (isLoadingEnabled()) {
			loadAbbrevGroups();
		}
	}

	@Override public String getFormat() {
		String fmt = super.getFormat();
		// A null format is treated as "DEFAULT". That falls back to the document's input format
		// when one is known.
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
		if (isLoadingEnabled()) {
			loadAbbrevGroups();
			String s;
			if ((s = getParameter("molLoaderFinishedEvent")) != null) {
				molLoaderFinishedJs = s;
			}
			if ((s = getParameter("mol")) != null) {
				startLoader(s, null, 0, false);
			}
			// Valence checking is either switched off by the parameter or kept with these options.
			// Nothing happens when no molecule is loaded.
			if (getMol() != null && !isValenceCheckEnabledParameter) {
				getMol().setValenceCheckEnabled(false);
			} else if (getMol() != null) {
				getMol().setValenceCheckOptions(new ValenceCheckOptions(false, true));
			}
		}
	}

	@Override public void startstop(boolean stopped) {
		synchronized (getMolPanelLock()) {
			super.startstop(stopped);
			// The loaders are static, so stopping any one panel interrupts the loaders shared by
			// all panels.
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

		if (!stopped && Environment.APPLET) {
			// Loads the isotope codes when an applet starts.
			PeriodicSystem.getIsotopeCount(); //load isotope codes

			String s = getParameter("bgloadEnabled");
			boolean bgloadEnabled = true;
			if (s != null) {
				bgloadEnabled = Boolean.parseBoolean(s);
			}

			if (bgloadEnabled) {
				initBgscheduler();

				// Comma-separated nicknames listed here are moved ahead of the default background
				// order.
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
	 * Class-level lock: the scheduler is built once and shared by all panels.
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
		// A new loader starts only if none is alive, so repeated starts never run two at once.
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

	/**
	 * When no confirmation is configured it answers OK_OPTION, which equals YES_OPTION, so callers
	 * see a yes.
	 */
	private int showConfirmTransferDialog() {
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

	/**
	 * Asks about unsaved changes only for a standalone top-level panel with confirmExit set and an
	 * edited, non-empty document. The dialog is shown only when at least 100 ms have passed since
	 * the last one and the last answer was above NO_OPTION, which of the JOptionPane values means
	 * CANCEL_OPTION. Otherwise the previous answer is reused, and exit counts as cancelled only if
	 * that answer was CANCEL_OPTION.
	 */
	public boolean isExitCanceled() {
		if (applet == null && isConfirmExit() && getParentMolPanel() == null) {
			MolEditor med = sketchCanvas.getEditor();
			if (med.isDocumentEdited() && !med.isEmpty()) {
				int r = JOptionPane.YES_OPTION;
				if (System.currentTimeMillis() - lastExitDialogTime >= 100
						&& lastExitDialogAnswer > JOptionPane.NO_OPTION) {
					r = showIsSaveDialog();
					lastExitDialogTime = System.currentTimeMillis();
					lastExitDialogAnswer = r;
					if (r == JOptionPane.NO_OPTION) {
						return false;
					} else if (r == JOptionPane.YES_OPTION) {
						//exit after saving
						saveMolfile(getFile(), med.getMol(), null);
						if (isSavedBeforeExit) {
							return false;
						} else {
							// A failed save is recorded as a cancel, so a later call after 100 ms
							// asks again instead of reusing YES.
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

	/**
	 * The listener and applet references are released before super.destroy. The dock handler is
	 * disposed before the GUI module that owns it.
	 */
	@Override public void destroy() {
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
		setEditorMode(0);
		UserSettings settings = getUserSettings();

		// The background color is stored separately for 3D and 2D cleaning.
		if (getCleanDim() == 3) {
			settings.setSketchMolbg3d(getMolbg());
		} else {
			settings.setSketchMolbg2d(getMolbg());
		}

		// The color scheme is saved only when it was changed from the GUI.
		if (colorSchemeChangedFromGUI) {
			settings.setSketchColorScheme(getColorScheme());
		}

		settings.setSketchImplicitH(getImplicitH());
		removeMouseListener(this);
		super.exit(destroy);
	}

}
