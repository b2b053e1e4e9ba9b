package beldetia.marvin.sketch.swing;

import beldetia.struc.graphics.MTextBox;

public class MObjectEditor {
    public void init(SketchPanel p) {}
    public void setMObject(MTextBox o) {}
    public void beginEditing() {}
    public void endEditing() {}
}
