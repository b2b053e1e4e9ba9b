/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class CTransform3D {
    public CTransform3D() {}
    public void setTranslation(DPoint3 p) {}
    public void setTranslation(double x, double y, double z) {}
    public void setScale(double s) {}
    public void setIdentity() {}
}
