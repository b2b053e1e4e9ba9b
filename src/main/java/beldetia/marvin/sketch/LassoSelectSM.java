/*
 * Keeps the rectangle mode's selection flow but tests points against a polygon of the pointer
 * positions. beginSelection creates that polygon at the start point and must run first; each
 * extendSelection adds a vertex.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/** Selects what a freehand line drawn around it encloses. */
public class LassoSelectSM extends RectangleSelectSM {

    private static final long serialVersionUID = 1L;

    private transient Path2D.Double path;

    public LassoSelectSM(MolEditor e) {
        super(e);
    }

    protected LassoSelectSM(LassoSelectSM so) {
        super(so);
    }

    public Object clone() { return new LassoSelectSM(this); }

    protected void beginSelection() {
        super.beginSelection();
        path = new Path2D.Double();
        path.moveTo(start.x, start.y);
    }

    protected void extendSelection(DPoint3 p) {
        super.extendSelection(p);
        path.lineTo(p.x, p.y);
    }

    /**
     * Path2D counts the open polygon as closed back to its start for this test, so no closing
     * segment is needed.
     */
    protected boolean contains(DPoint3 p) { return path.contains(p.x, p.y); }

    protected void paintSelection(Graphics2D g, MolPainter painter) {
        Path2D.Double s = new Path2D.Double();
        double[] c = new double[6];
        for (java.awt.geom.PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            it.currentSegment(c);
            DPoint3 p = new DPoint3(c[0], c[1], 0);
            // Vertices are kept in model coordinates, and each one goes through the painter's
            // calcGP before it joins the drawn outline.
            painter.calcGP(p);
            if (s.getCurrentPoint() == null) {
                s.moveTo(p.x, p.y);
            } else {
                s.lineTo(p.x, p.y);
            }
        }
        g.draw(s);
    }
}
