/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class Sgroup {
    public int getType() { return 0; }
    public Sgroup getParentSgroup() { return null; }
}
