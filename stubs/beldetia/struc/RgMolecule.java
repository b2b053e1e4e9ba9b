/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class RgMolecule extends Molecule {
    public Molecule getRoot() { return null; }
}
