/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class DPoint3 {
    public double x;
    public double y;
    public double z;
    public DPoint3(double x, double y, double z) {}
    public double distance2D(DPoint3 p) { return 0; }
}
