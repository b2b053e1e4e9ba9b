package beldetia.marvin.sketch.swing.templates;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.FormDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import java.awt.Window;
import java.io.Serializable;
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

    /** Template settings come from no parameter; the library is fixed. */
    public void setProperties() {
    }

    public void setProperties(Properties p) {
    }

    public TemplatePresentationModel getTemplatePresentationModel() {
        return model;
    }

    public void addToMyTemplates(Molecule m) {
        Molecule c = m.cloneMolecule();
        String name = m.getName();
        Template t = new Template(name == null || name.isEmpty() ? c.getFormula() : name, c);
        myTemplates.add(t);
        model.addElement(t);
    }

    public void removeMyTemplate(Template t) {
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
            manager.dispose();
        }
    }

    public Window getTemplateLibraryManager() {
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
        if (t != null) {
            Molecule m = t.getMolecule().cloneMolecule();
            panel.setSketchMode(panel.getEditor().createSM(m), true, false, false, true);
        }
    }
}
