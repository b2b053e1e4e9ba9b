/*
 * Keeps the list model that the template library window shows. The model is filled with three
 * rings built from SMILES, optionally replaced or extended by templates read from files or
 * resources named in the panel's parameters or a Properties object, and always followed by the
 * user's own templates. The window lists the model, and confirming a selection puts the sketch
 * panel into a mode that places a copy of the chosen structure. The two array accessors return
 * cloneMolecule results rather than the stored molecules.
 */
package beldetia.marvin.sketch.swing.templates;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.SketchParameterConstants;
import beldetia.marvin.sketch.swing.FormDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The template library: built-in rings and the user's templates, shown in a window where picking one
 * sets the editor's template mode.
 */
public class TemplateHandler implements Serializable {
    /**
     * Each row is a display name and a SMILES string; init builds them in this order.
     */
    private static final String[][] BUILT_IN = {
        {"Benzene", "c1ccccc1"}, {"Cyclohexane", "C1CCCCC1"}, {"Cyclopentane", "C1CCCC1"}};

    private final SketchPanel panel;
    private final TemplatePresentationModel model = new TemplatePresentationModel();
    private final List<Template> myTemplates = new ArrayList<Template>();
    private JDialog manager;

    public TemplateHandler(SketchPanel p) {
        panel = p;
    }

    public void init() {
        // Once the model holds any entry, init does nothing, so repeated calls add no duplicates;
        // setLibrary clears the model first so that its call rebuilds the rings.
        if (!model.isEmpty()) {
            return;
        }
        for (String[] t : BUILT_IN) {
            try {
                Molecule m = MolImporter.importMol(t[1], "smiles");
                Cleaner.clean(m, 2, null);
                m.setName(t[0]);
                model.addElement(new Template(t[0], m));
            } catch (Exception ex) {
                System.err.println("Cannot build template " + t[0] + ": " + ex);
            }
        }
    }

    /** The tmpls and xtmpls parameters of the panel. */
    public void setProperties() {
        setLibrary(panel.getParameter(SketchParameterConstants.TEMPLATES), panel.getParameter(SketchParameterConstants.EXTRA_TEMPLATES));
    }

    public void setProperties(Properties p) {
        setLibrary(p.getProperty(SketchParameterConstants.TEMPLATES), p.getProperty(SketchParameterConstants.EXTRA_TEMPLATES));
    }

    /** The templates of tmpls in place of the built-in ones, those of xtmpls added, then the user's. */
    private void setLibrary(String tmpls, String xtmpls) {
        // With neither parameter set, the model keeps whatever it holds.
        if (tmpls == null && xtmpls == null) {
            return;
        }
        List<Template> l = new ArrayList<Template>();
        // read returns true only when tmpls yields at least one template, and only then are the
        // built-in rings dropped; e.g. an empty or unreadable tmpls keeps the rings and still adds
        // the xtmpls templates.
        boolean replaced = read(tmpls, l);
        read(xtmpls, l);
        // The user's templates go last so they survive a library reload and follow the file
        // templates.
        l.addAll(myTemplates);
        // Clearing before init matters: init only fills an empty model. The resulting order is
        // rings (unless replaced), tmpls, xtmpls, then the user's.
        model.clear();
        if (!replaced) {
            init();
        }
        for (Template t : l) {
            model.addElement(t);
        }
    }

    /**
     * Adds the structures of a file or resource (SD file or SMILES) as templates named as the
     * structures; false if none, and a name that cannot be read is reported.
     */
    private boolean read(String name, List<Template> to) {
        if (name == null) {
            return false;
        }
        List<Template> l = new ArrayList<Template>();
        try {
            // The name is tried first as an existing file and otherwise as a class-path resource;
            // finding neither is reported below as FileNotFoundException.
            URL u = new File(name).isFile() ? new File(name).toURI().toURL() : TemplateHandler.class.getClassLoader().getResource(name);
            if (u == null) {
                throw new FileNotFoundException(name);
            }
            // The format is the text after the last dot, e.g. "rings.sdf" gives "sdf"; with no
            // dot, lastIndexOf gives -1 and the whole name is used.
            MolImporter mi = new MolImporter(u.openStream(), name.substring(name.lastIndexOf('.') + 1));
            try {
                for (Molecule m = mi.read(); m != null; m = mi.read()) {
                    l.add(new Template(m.getName(), m));
                }
            } finally {
                // The importer is closed even when reading fails midway; the templates already
                // read are then dropped, because the catch returns before they are added.
                mi.close();
            }
        } catch (Exception e) {
            panel.getErrorDisplay().error("Cannot read the templates " + name, e);
            return false;
        }
        // True exactly when this source gave at least one structure.
        return to.addAll(l);
    }

    public TemplatePresentationModel getTemplatePresentationModel() {
        return model;
    }

    public void addToMyTemplates(Molecule m) {
        Molecule c = m.cloneMolecule();
        String name = m.getName();
        // An unnamed structure is listed under its formula.
        Template t = new Template(name == null || name.isEmpty() ? c.getFormula() : name, c);
        myTemplates.add(t);
        model.addElement(t);
    }

    public void removeMyTemplate(Template t) {
        // Only the user's templates can be removed; any other template is not in myTemplates, so
        // the model is left alone.
        if (myTemplates.remove(t)) {
            model.removeElement(t);
        }
    }

    public boolean isTemplateLibraryManagerVisible() {
        return manager != null && manager.isVisible();
    }

    public void setTemplateLibraryManagerVisible(boolean b) {
        if (b) {
            getTemplateLibraryManager().setVisible(true);
        } else if (manager != null) {
            // The window is disposed rather than hidden; getTemplateLibraryManager then builds a
            // fresh one, because a disposed window is no longer displayable.
            manager.dispose();
        }
    }

    public Window getTemplateLibraryManager() {
        // A window is rebuilt after disposal, so it always lists the current model.
        if (manager == null || !manager.isDisplayable()) {
            manager = createManager();
        }
        return manager;
    }

    /** The templates holding an abbreviated (superatom) group, for the user's abbreviations. */
    public Molecule[] getMoleculesWithAbbreviations() {
        List<Molecule> r = new ArrayList<Molecule>();
        for (Object t : model.toArray()) {
            Molecule m = ((Template) t).getMolecule();
            for (int i = 0; i < m.getSgroupCount(); i++) {
                if (m.getSgroup(i).getType() == Sgroup.ST_SUPERATOM) {
                    r.add(m.cloneMolecule());
                    // The break adds a template once even when it has several superatom groups.
                    break;
                }
            }
        }
        return r.toArray(new Molecule[0]);
    }

    public Molecule[] getClean2DTemplates() {
        Object[] t = model.toArray();
        Molecule[] r = new Molecule[t.length];
        for (int i = 0; i < t.length; i++) {
            r[i] = ((Template) t[i]).getMolecule().cloneMolecule();
        }
        return r;
    }

    private JDialog createManager() {
        final JList<Template> list = new JList<Template>(model);
        FormDialog d = new FormDialog(panel, "Template Library") {
            @Override
            protected boolean ok() {
                use(list.getSelectedValue());
                return false;
            }
        };
        d.addRow("Template:", new JScrollPane(list));
        d.pack();
        d.setLocationRelativeTo(panel);
        return d;
    }

    /** Sets a mode placing a copy of the template, centred, joined to the atom the user clicks. */
    private void use(Template t) {
        // With nothing selected, getSelectedValue gives null and the mode is left unchanged.
        if (t != null) {
            // Placing works on a copy, so edits on the canvas do not reach the library's molecule.
            Molecule m = t.getMolecule().cloneMolecule();
            panel.setSketchMode(panel.getEditor().createSM(m), true, false, false, true);
        }
    }
}
