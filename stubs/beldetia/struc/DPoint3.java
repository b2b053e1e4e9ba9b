// Stand-in for the structure model library: a point in 3D space (Angstrom).
package beldetia.struc;

import java.io.Serializable;

public class DPoint3 implements Serializable {
    public double x;
    public double y;
    public double z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public double distance(DPoint3 p) {
        double d = distance2D(p);
        return Math.sqrt(d * d + (z - p.z) * (z - p.z));
    }

    public double distance2D(DPoint3 p) {
        return Math.hypot(x - p.x, y - p.y);
    }

    public void add(DPoint3 p) {
        x += p.x; y += p.y; z += p.z;
    }

    public void subtract(DPoint3 p) {
        x -= p.x; y -= p.y; z -= p.z;
    }

    public void scale(double s) {
        x *= s; y *= s; z *= s;
    }
}
