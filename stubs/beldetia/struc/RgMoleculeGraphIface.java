// Stand-in for the structure model library: a molecule graph with R-group definitions.
package beldetia.struc;

public interface RgMoleculeGraphIface {
    int getRgroupCount();
    MoleculeGraph getRootG();
}
