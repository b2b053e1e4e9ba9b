package beldetia.marvin.sketch.swing;

import beldetia.struc.graphics.MTextBox;

/**
 * Edits a graphical object of the canvas between beginEditing and endEditing.
 */
public abstract class MObjectEditor {
    public abstract void init(SketchPanel p);
    public abstract void setMObject(MTextBox o);
    public abstract void beginEditing();
    public abstract void endEditing();
}
