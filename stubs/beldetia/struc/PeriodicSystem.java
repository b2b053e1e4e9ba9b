/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class PeriodicSystem {
    public static int getElementCount() { return 0; }
    public static int getIsotopeCount() { return 0; }
}
