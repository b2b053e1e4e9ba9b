package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.templates.Template;
import javax.swing.DefaultListModel;

/**
 * The templates of the library as the library window lists them: the built-in ones, then the user's.
 */
public class TemplatePresentationModel extends DefaultListModel<Template> {
}
