/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public interface RgMoleculeGraphIface {
    int getRgroupCount();
    MoleculeGraph getRootG();
}
