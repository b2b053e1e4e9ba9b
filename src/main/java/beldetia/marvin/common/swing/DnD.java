package beldetia.marvin.common.swing;

import beldetia.marvin.sketch.swing.SketchPanel;
import java.awt.Component;

public class DnD {
    public DnD(String handlerClass, Component c, SketchPanel p1, SketchPanel p2, int actions, String actionsStr, int debug) {}
    public void setDebug(int d) {}
}
