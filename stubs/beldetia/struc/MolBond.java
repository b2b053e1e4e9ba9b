/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class MolBond {

}
