package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Makes the panel's dock pane and canvas area drop targets: "init"(Object[]{panel, components...})
 * hands what is dropped on them to the sketcher's drag and drop handler, which loads it.
 */
public class DockDropTarget implements CallbackIface {

    public DockDropTarget() {}

    public Object callback(String method, Object arg) {
        if ("init".equals(method)) {
            Object[] a = (Object[]) arg;
            final CallbackIface handler = (CallbackIface) MarvinModule.load("sketch.swing.SketchDnD", a[0]);
            handler.callback("setSketchPanel", a[0]);
            DropTargetAdapter l = new DropTargetAdapter() {
                public void drop(DropTargetDropEvent e) {
                    e.acceptDrop(DnDConstants.ACTION_COPY);
                    e.dropComplete(Boolean.TRUE.equals(handler.callback("drop", e.getTransferable())));
                }
            };
            for (int i = 1; i < a.length; i++) {
                new DropTarget((Component) a[i], DnDConstants.ACTION_COPY, l, true);
            }
        }
        return null;
    }
}
