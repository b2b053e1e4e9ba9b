// Stand-in for the structure model library: a polyline graphical object, drawn as an arrow of a given type.
package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MObject;

public class MPolyline extends MObject {
    private int arrowType;

    public MPolyline(DPoint3[] pts) {
        points = pts;
    }

    /** 0 none, 1 reaction, 2 retrosynthetic, 3 resonance, 4 equilibrium, 5 electron flow single, 6 electron flow pair. */
    public int getArrowType() { return arrowType; }
    public void setArrowType(int t) { arrowType = t; }
}
