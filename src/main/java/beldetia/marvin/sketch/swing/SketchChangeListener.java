/*
 * Receives the sketcher panel's change events, whose type tells what changed.
 */
package beldetia.marvin.sketch.swing;

import java.util.EventListener;

public interface SketchChangeListener extends EventListener {
    void stateChanged(SketchChangeEvent e);
}
