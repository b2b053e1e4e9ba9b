package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.MouseEvent;

/**
 * Drag and drop of structures on a component through a handler module loaded by name, a
 * CallbackIface that answers "setSketchPanel"(panel), "drop"(Transferable) with a Boolean and
 * "export"(null) with a Transferable (null when there is nothing to export). What is dropped on
 * the component goes to the handler; a mouse drag that leaves the component exports the
 * handler's structure.
 */
public class DnD extends DropTargetAdapter implements DragGestureListener {
    private final CallbackIface handler;
    private int debug;
    private boolean dragging;

    public DnD(String handlerClass, Component c, Object requester, Object panel, int actions, String actionsStr, int debug) {
        this.debug = debug;
        handler = (CallbackIface) MarvinModule.load(handlerClass, requester);
        handler.callback("setSketchPanel", panel);
        if (!GraphicsEnvironment.isHeadless()) {
            new DropTarget(c, actions, this, true);
            new ExitDragRecognizer(c, actions, this);
        }
        if (debug > 0) {
            System.err.println("DnD " + handlerClass + " on " + c.getClass().getName() + ": " + actionsStr);
        }
    }

    public void setDebug(int d) {
        debug = d;
    }

    @Override
    public void dragEnter(DropTargetDragEvent e) {
        // A structure dragged out of this component is not dropped back onto it.
        if (dragging) {
            e.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent e) {
        e.acceptDrop(DnDConstants.ACTION_COPY);
        boolean done = Boolean.TRUE.equals(handler.callback("drop", e.getTransferable()));
        e.dropComplete(done);
        if (debug > 0) {
            System.err.println("DnD drop " + (done ? "loaded" : "refused"));
        }
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent e) {
        Transferable t = (Transferable) handler.callback("export", null);
        if (t != null) {
            dragging = true;
            e.startDrag(DragSource.DefaultCopyDrop, t, new DragSourceAdapter() {
                @Override
                public void dragDropEnd(DragSourceDropEvent ev) {
                    dragging = false;
                }
            });
        }
    }

    /** Recognizes a drag once the pressed mouse leaves the component, so drags inside it still edit. */
    private static class ExitDragRecognizer extends MouseDragGestureRecognizer {
        ExitDragRecognizer(Component c, int actions, DragGestureListener l) {
            super(DragSource.getDefaultDragSource(), c, actions, l);
        }

        /** Left out when the component is written: the panel read back makes a new one. */
        private Object writeReplace() {
            return null;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            resetRecognizer();
            appendEvent(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (events.size() == 1 && !component.contains(e.getPoint())) {
                appendEvent(e);
                fireDragGestureRecognized(DnDConstants.ACTION_COPY, ((MouseEvent) getTriggerEvent()).getPoint());
            }
        }
    }
}
