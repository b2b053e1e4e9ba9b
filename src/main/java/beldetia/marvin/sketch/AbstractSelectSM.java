package beldetia.marvin.sketch;

/** Base of the modes that select (and move or scale) parts of the structure. */
public abstract class AbstractSelectSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    protected AbstractSelectSM(MolEditor e) {
        super(e);
    }

    protected AbstractSelectSM(AbstractSelectSM so) {
        super(so);
    }

    /** Starts a new selection shape at the pointer. */
    protected abstract void beginSelection();

    /** Whether a selection shape is being drawn. */
    protected abstract boolean isSelecting();

    public boolean isSelector() {
        return true;
    }
}
