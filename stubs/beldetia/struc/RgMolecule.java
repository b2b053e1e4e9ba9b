// Stand-in for the structure model library: an R-group query, a root structure plus R-group definitions.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RgMolecule extends Molecule implements RgMoleculeGraphIface {
    private final Molecule root = new Molecule();
    private final List<Molecule> rgroups = new ArrayList<Molecule>();

    public Molecule getRoot() { return root; }
    public MoleculeGraph getRootG() { return root; }
    public int getRgroupCount() { return rgroups.size(); }
}
