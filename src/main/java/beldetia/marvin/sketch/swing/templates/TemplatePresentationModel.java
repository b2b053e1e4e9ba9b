package beldetia.marvin.sketch.swing.templates;


public class TemplatePresentationModel {

}
