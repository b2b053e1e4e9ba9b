// Stand-in for the structure model library: a graphical object of a document, defined by points.
package beldetia.struc;

import java.awt.Color;
import java.io.Serializable;

public class MObject implements Cloneable, Serializable {
    protected DPoint3[] points = new DPoint3[0];
    private boolean selected;
    private Color color;

    /** The object's own points (changes move the object). */
    public DPoint3[] getPoints() { return points; }
    /** The object's colour; null for the default. */
    public Color getColor() { return color; }
    public void setColor(Color c) { color = c; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean s) { selected = s; }

    public void transform(CTransform3D t) {
        for (DPoint3 p : points) {
            t.transform(p);
        }
    }

    public MObject cloneObject() {
        try {
            MObject o = (MObject) super.clone();
            o.points = new DPoint3[points.length];
            for (int i = 0; i < points.length; i++) {
                o.points[i] = new DPoint3(points[i]);
            }
            return o;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
