package beldetia.marvin.sketch;


public abstract class AbstractSelectSM extends SketchMode {
    protected AbstractSelectSM(MolEditor e) { super(e); }
    protected AbstractSelectSM(AbstractSelectSM so) { super(so); }
    protected abstract void beginSelection();
    protected abstract boolean isSelecting();
}
