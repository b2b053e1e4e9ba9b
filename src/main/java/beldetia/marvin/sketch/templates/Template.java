package beldetia.marvin.sketch.templates;


public class Template {

}
