package beldetia.marvin.common.swing;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.CallbackIface;

/** The fit command module: "show" zooms the panel so that the structure fills the canvas. */
public class Fit implements CallbackIface {
    private SketchPanel panel;

    public Object callback(String method, Object arg) {
        if (method.equals("setSketchPanel")) {
            panel = (SketchPanel) arg;
        } else if (method.equals("show")) {
            panel.autoScale();
        }
        return null;
    }
}
