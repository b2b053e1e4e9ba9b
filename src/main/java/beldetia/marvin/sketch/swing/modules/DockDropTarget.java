package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.util.CallbackIface;

public class DockDropTarget implements CallbackIface {
    public DockDropTarget() {}
    public Object callback(String method, Object arg) { return null; }
}
