package beldetia.marvin.sketch;


public class RectangleSelectSM extends SketchMode {
    public RectangleSelectSM(MolEditor e) { super(e); }
    public boolean containedObjectEquals(SketchMode o) { return false; }
    public Object clone() { return null; }
    public int buttonDown(boolean dblClick, int mod) { return 0; }
    public int buttonUp(int mod, boolean doHist) { return 0; }
    public boolean pointerMove(int mod) { return false; }
    public boolean pointerDrag(int modifiers) { return false; }
    public boolean pointerCopyDrag(int mod) { return false; }
}
