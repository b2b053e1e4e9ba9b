package beldetia.marvin.uif.aloe;

import beldetia.marvin.sketch.swing.SketchGUIModule;
import cb.aloe.swing.tools.DockPane;
import javax.swing.JRootPane;
import javax.swing.event.ChangeListener;

public class AloeDockHandler {
    public AloeDockHandler(Object a, DockPane dp, SketchGUIModule m, boolean handleMenuBar) {}
    public void setHandleMenuBar(boolean b) {}
    public void addChangeListener(ChangeListener l) {}
    public void removeChangeListener(ChangeListener l) {}
    public void setRootPane(JRootPane rp) {}
    public void dispose() {}
}
