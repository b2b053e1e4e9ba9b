package beldetia.marvin.sketch.swing;


public class SketchChangeEvent {
    public SketchChangeEvent(Object source) {}
    public SketchChangeEvent(Object source, int type) {}
}
