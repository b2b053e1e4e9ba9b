package beldetia.marvin.sketch.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.AppendInputHandler;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.input.ui.AppendFileChooserFactory;
import beldetia.common.swing.io.input.ui.OpenFileChooserFactory;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.PubChemDialog;
import beldetia.marvin.sketch.swing.modules.RadioChooserDialog;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;
import beldetia.util.NetUtil;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import java.util.List;
import java.util.Map;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class SketchPanel extends MolPanel implements MouseListener, AdjustmentListener, PreferencesDialogProvider.ServiceContainer, PreferencesDialogProvider.CheckerContainer, ComponentListener, WindowListener, ChangeListener {
	private SketchCanvas sketchCanvas = null;

	private boolean hasStatusBar = false;

	private boolean undetachByX = true;

	private JFrame mframe = null;

	private JScrollBar hscrollbar;

	private JScrollBar vscrollbar;
	
	// rlogic dialog, this is null if not opened
	private CallbackIface rlogicDialog = null;
	
	private MoleculeProvider moleculeProvider;
	private Timer configurationSaveTimer;

	private boolean isValenceCheckEnabledParameter = true;

	private boolean transferSelection = true;
	/* format of the previously opened file, used as default in the file choosers */
	private String loadFormat = null;
	private Map<Integer, Molecule> moleculeMap;

	@Override
	public void paint(Graphics g) {
		// Lay out any pending component changes before painting, so the canvas and scrollbars are
		// drawn at their current sizes.
		validate();
		super.paint(g);
	}	

	
	public void stateChanged(ChangeEvent e) {
		markMenuDirty();
		// Restarting the timer pushes the configuration save back on every change, so a burst of
		// changes ends in a single save once they stop.
		configurationSaveTimer.restart();
	}
	
	@Override
	public void windowOpened(WindowEvent ev) {
	}

	@Override
	public void windowClosing(WindowEvent ev) {
		synchronized (getMolPanelLock()) {
			Object o = ev.getSource();

			// Reacts to the stored detached frame, or to any frame whose content pane is this
			// panel.
			if (o == mframe || o instanceof JFrame && ((JFrame) o).getContentPane() == this) {
				setWinmode(false);
				// Docks back into the page only when closing by the window's X is meant to
				// undetach and docking is possible.
				if (undetachByX && canDockWindowSketcher()) {
					setButtonmode(false);
				}

				// In an applet, closing the sketcher window also exits the sketcher.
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
		rlogicDialog = null;
	}

	public void closeGroupCreationDialog(Window w) {
		unregWindow(w);
		updateControls();
		doSetSelectionMove(-1);
		sketchCanvas.repaint();
	}

	public void closeAttachDataDialog(Window w) {
		unregWindow(w);
		updateControls();
		sketchCanvas.repaint();
	}

	public void doNew() {
		MolEditor med = getEditor();
		med.edit(21);
		med.edit(13, false);
		MDocument doc = med.getDocument();

		if (doc != null) {
			PageSettings ps = doc.getPageSettings();
			Molecule molecule = med.getMol();
			if (molecule != null) {
				molecule.setName("");
				// Clears the name and every property value, so the new document carries none of
				// the previous molecule's metadata.
				for (int i = 0; i < molecule.getPropertyCount(); i++) {
					String key = molecule.getPropertyKey(i);
					molecule.setProperty(key, null);
				}
			}
			// Page settings are reset only in multi-page mode; the status bar is refreshed only
			// when one is shown.
			if (ps.isMultiPageEnabled()) {
				ps.reset();
				if (hasStatusBar) {
					getStatusBar().update();
				}
			}
		}

		// A disabled valence-check parameter turns checking off on the new molecule; otherwise
		// fixed check options are applied.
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
		// Without a file, the next save starts from the save working directory instead of
		// overwriting.
		setFile(null);
	}

	public void doOpen() {
		beginHourglass();
		try {
			FileLoader fl = new FileLoader(new OpenFileChooserFactory(loadFormat),new OpenInputHandler(), this);
			Component parent = getParent();
			// The panel must sit inside a Frame; otherwise the walk reaches null and throws a
			// NullPointerException, which the catch below does not handle.
			while (!(parent instanceof Frame)) {
				parent = parent.getParent();
			}
			try {
				fl.openFile(getLoadCwdFromUserSettings(), parent);
                // The format is remembered only for a completed load, and becomes the chooser
                // default next time.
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
		beginHourglass();
		try {

			userSettings.getAbsoluteLabelVisible();
			FileLoader fl = new FileLoader(new AppendFileChooserFactory(loadFormat),new AppendInputHandler(),this);
			Component parent = getParent();
			// Same Frame lookup as in doOpen; appending does not change the remembered load
			// format.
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
		JFileChooser jfc = new JFileChooser(userSettings.getSketchLoadWorkingDir());
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(new FileFilter() {
			@Override
            public String getDescription() {
				return "Image files (*.bmp, *.png, *.jpg, *.gif, *.svg, *.tif)";
			}

			@Override
            public boolean accept(File f) {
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
		}
		try {
			if (jfc.getSelectedFile() != null) {
				String opts = null;
				if (userSettings.getImageImportServiceURL()!=null && !userSettings.getImageImportServiceURL().isEmpty()) {
					opts = "imageImportServiceURL="+userSettings.getImageImportServiceURL();
				}
				MolImporter importer = new MolImporter(jfc.getSelectedFile(), opts);
				Molecule mol = importer.read();
				// Structures read without coordinates (dimension 0) get 2D coordinates before
				// display.
				if (mol.getDim() == 0) {
					Cleaner.clean(mol, 2, null);
				}
				setMol(mol);

				importer.close();
				setFile(null);
				// The imported structure is tied to no file and no molecule map, so a later save
				// asks for a location.
				setLoadCwdToUserSettings(null);
				setMoleculeMap(null);
			}
		} catch (IOException e) {
			getErrorDisplay().error(e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	public void doOpenWithChemicalizeOrg() {
		if (getMol() == null || getMol().isEmpty()) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Can not search empty molecule in Chemicalize");
			return;
		}

		// Stays null when there is neither a parent dialog nor a parent frame; the method then
		// does nothing.
		AbstractDialog dialog = null;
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
				int result = ((RadioChooserDialog) dialog).getSelectedIndex();
				// Stays empty if SMILES export fails, and the search is then opened with an empty
				// structure.
				String molstr = "";
				try {
					molstr = MolExporter.exportToFormat(getMol(), "smiles");
				} catch (IOException e) {
				}

				String urlForChmicalize;
				// Indexes follow the order of the options list above; reordering the list means
				// changing these branches too.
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
				}
				String query;
				// Choice 1 is a similarity search using the dialog's percentage; any unknown
				// choice falls back to the same search as 0.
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
		if (getMol() == null || getMol().isEmpty()) {
			JOptionPane.showMessageDialog(SketchPanel.this, "Can not search empty molecule in ChemSpider");
			return;
		}
		try {
			String molstr = "";
			try {
				molstr = MolExporter.exportToFormat(getMol(), "smiles");
			} catch (IOException e) {
			}

			// Construct data
			String data = URLEncoder.encode("query", "UTF-8") + "=" + URLEncoder.encode(molstr, "UTF-8");
			// Every key and value is URL-encoded, so the body is ASCII and its character count
			// equals its byte count in the Content-Length header.
			data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode("YOUR_CHEMSPIDER_TOKEN", "UTF-8");

			String hostname = "www.chemspider.com";
			int port = 80;

			InetAddress addr = InetAddress.getByName(hostname);
			Socket socket = new Socket(addr, port);
			String path = "/Search.asmx/SimpleSearch";

			// Send the request
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));

			// HTTP/1.0 makes the server close the connection after the response, which lets the
			// reading loop end on null.
			wr.write("POST " + path + " HTTP/1.0\r\n");
			wr.write("Content-Length: " + data.length() + "\r\n");
			wr.write("Content-Type: application/x-www-form-urlencoded\r\n");
			wr.write("\r\n");


			wr.write(data);
			wr.flush();


			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line = null;
			boolean found = false;
			// Skips the response headers and body up to the first line starting with
			// "<ArrayOfInt"; only the line after it is read, so only the first hit is used.
			while (!found && (line = rd.readLine()) != null) {
				if (line.startsWith("<ArrayOfInt")) {
					found = true;
				}
			}
			if (found) {
				line = rd.readLine();
				if (line != null && line.startsWith("  <int>")) {
					// Strips the 7-character prefix "  <int>" and the 6-character suffix "</int>";
					// for "  <int>2157</int>" (17 characters) this is substring(7, 11), which
					// gives 2157. Non-numeric content throws, and the outer catch shows the error
					// dialog.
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
		if (moleculeProvider != null) {
			int option = showConfirmTransferDialog();
			// The molecule is handed over only when the user confirms and the editor holds
			// changes.
			if (option == JOptionPane.YES_OPTION && sketchCanvas.getEditor().hasChanged()) {
				// With selection transfer off, the selection is cleared before the handover.
				if (!transferSelection) {
					getEditor().unselect();
				}
				moleculeProvider.setMolecule(sketchCanvas.getMol());
			}
			// Yes and No both end the provider session; any other answer leaves the provider
			// attached. The transfer event is fired in every case.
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
		beginHourglass();
		try {
			// Window mode is left only when exiting was not cancelled.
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
	
	/**
	 * The throwaway menu item carries the command as its name, so listeners that check the
	 * source's name see the same command.
	 */
	private void forwardEvent(String command) {
		JMenuItem menu = new JMenuItem();
		menu.setName(command);
		fireActionEvent(new ActionEvent(menu, ActionEvent.ACTION_PERFORMED, command));
	}
	
	public void doSave() {
		FileSaver fileSaver = new FileSaver();
		fileSaver.setFormat(userSettings.getDefaultSaveFormat());
		File f = getFile();
		// Global GUI properties are written only by this save; Save As passes none.
		MPropertyContainer mpc = (getSaveGlobalGUIProperties() ? getGlobalGUIProperties() : null);
		// A map holding more than one molecule means the current file does not hold this content
		// alone, so saving starts from the working directory.
		if (null == f || (null != moleculeMap && moleculeMap.size() > 1)) {
			f = getSaveCwdFromUserSettings();
		}
		beginHourglass();
		try {
			f = fileSaver.preformSave(getMol().cloneMoleculeWithDocument(), f, getMoleculeMap(), getParentFrame(), mpc,userSettings.isAdvancedSave());
			// A null result means nothing was saved, so file, flags and settings are left as they
			// were.
			if (null != f) {
				isSavedBeforeExit = true;
				getEditor().savePerformed();
				setFile(f);
				setSaveCwdToUserSettings(new File(f.getAbsolutePath()));
				// After a successful save, a multi-molecule map is dropped, so the next save goes
				// straight to the new file.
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
		setFile(f);
		setMol(mol);
		doSave();
	}
	
	public void doSaveAs() {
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
		beginHourglass();
		// Printing runs on its own thread so the caller returns at once.
		Thread thread = new Thread() {
			@Override
			public void run() {
				startPrint();
			}
		};
		thread.start();
	}

	public void doUndo() {
		// Undo and redo take the panel lock so they do not interleave with other edits that use
		// the same lock.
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
			pressButton(false);
			sketchCanvas.selectAll();
		}
		updateSketcherMenus();
	}

	/* flip actions, performed through MolEditor.edit */

	public void doHflip() {
		doFlip(16);
	}

	public void doVflip() {
		doFlip(17);
	}

	public void doGroupFlip() {
		doFlip(30);
	}

	public void doCanvasFlip() {
		doFlip(31);
	}

	private void doFlip(int cmd) {
		// Apply the editor command, then repaint and refit the view to the changed structure.
		getEditor().edit(cmd);
		sketchCanvas.repaint();
		mbuttonfit();
	}

	public void doMirror(int cmd) {
		getEditor().edit(cmd);
		sketchCanvas.repaint();
		mbuttonfit();
	}

}
