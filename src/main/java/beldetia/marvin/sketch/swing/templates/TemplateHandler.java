package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.Molecule;
import java.awt.Window;
import java.util.Properties;

public class TemplateHandler {
    public TemplateHandler(SketchPanel p) {}
    public void init() {}
    public void setProperties() {}
    public void setProperties(Properties p) {}
    public TemplatePresentationModel getTemplatePresentationModel() { return null; }
    public void addToMyTemplates(Molecule m) {}
    public void removeMyTemplate(Template t) {}
    public boolean isTemplateLibraryManagerVisible() { return false; }
    public void setTemplateLibraryManagerVisible(boolean b) {}
    public Window getTemplateLibraryManager() { return null; }
    public Molecule[] getMoleculesWithAbbreviations() { return null; }
    public Molecule[] getClean2DTemplates() { return null; }
}
