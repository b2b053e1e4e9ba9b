package beldetia.marvin.sketch.swing;

import javax.swing.event.ChangeEvent;

/**
 * A change of the sketcher panel. Types the panel fires: 0 template window, 1 pages menu,
 * 3 abbreviated groups loaded, 4 selection move mode, 6 3D rotation mode; -1 when none is given.
 */
public class SketchChangeEvent extends ChangeEvent {
    private final int type;

    public SketchChangeEvent(Object source) {
        this(source, -1);
    }

    public SketchChangeEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
