package beldetia.marvin.sketch;

import beldetia.struc.MDocument;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Undo history: snapshots of the document taken after each edit, with the view (corner, scroll
 * ranges, scale) they were made in. The depth is the number of steps that can be undone.
 */
public class History implements Serializable {

    private static class State implements Serializable {
        MDocument doc;
        Point corner;
        int[] scroll;
        double scale;
    }

    private final List<State> states = new ArrayList<State>();
    private int pos = -1;
    private int depth;

    History(int depth) {
        this.depth = depth;
    }

    /** Records the editor's state; false if it is the first state (nothing to undo yet). */
    boolean add(MolEditor e) {
        while (states.size() > pos + 1) states.remove(states.size() - 1);
        State s = new State();
        s.doc = e.getDocument().cloneDocument();
        s.corner = e.getSketchCanvas().getCorner();
        s.scale = e.getPainter().getScale();
        s.scroll = pos >= 0 ? states.get(pos).scroll : null;
        states.add(s);
        pos++;
        while (states.size() > depth + 1) {
            states.remove(0);
            pos--;
        }
        return states.size() > 1;
    }

    boolean undo(MolEditor e) {
        if (pos <= 0) return false;
        pos--;
        restore(e);
        return true;
    }

    boolean redo(MolEditor e) {
        if (pos >= states.size() - 1) return false;
        pos++;
        restore(e);
        return true;
    }

    private void restore(MolEditor e) {
        State s = states.get(pos);
        e.replaceDocument(s.doc.cloneDocument());
        e.getSketchCanvas().restoreView(s.corner, s.scroll, s.scale);
    }

    void setView(Point corner, int[] scroll) {
        if (pos >= 0) {
            states.get(pos).corner = corner;
            states.get(pos).scroll = scroll;
        }
    }

    void setScale(double scale) {
        if (pos >= 0) states.get(pos).scale = scale;
    }

    void clear() {
        states.clear();
        pos = -1;
    }

    int getDepth() {
        return depth;
    }

    void setDepth(int d) {
        depth = Math.max(0, d);
        while (states.size() > depth + 1 && pos > 0) {
            states.remove(0);
            pos--;
        }
    }
}
