// Stand-in for the structure model library: R-group utilities.
package beldetia.util;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;

public class RgUtil {
    public static boolean hasRGroups(MoleculeGraph g) {
        return g instanceof RgMoleculeGraphIface && ((RgMoleculeGraphIface) g).getRgroupCount() > 0;
    }
}
