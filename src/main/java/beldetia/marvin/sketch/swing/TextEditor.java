package beldetia.marvin.sketch.swing;


public interface TextEditor {

}
