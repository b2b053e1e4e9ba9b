package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.KeyboardInput;

public class SketchKeyBindings {
    public SketchKeyBindings(SketchPanel p, KeyboardInput ki, MObjectEditor textBoxEditor) {}
    public void setTextBoxEditor(MObjectEditor e) {}
}
