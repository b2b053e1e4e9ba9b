/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class MolAtom {
    public MolAtom(int atno) {}
    public DPoint3 getLocation() { return null; }
    public int getAtno() { return 0; }
    public boolean isQProp() { return false; }
    public boolean isQuery() { return false; }
    public double getZ() { return 0; }
    public MolAtom[] getLigands() { return null; }
    public MoleculeGraph getParent() { return null; }
    public void setFlags(int flags, int mask) {}
    public void setXYZ(double x, double y, double z) {}
}
