/* Stand-in for outside code that cannot be had here. */
package beldetia.util;

import beldetia.struc.MoleculeGraph;

public class RgUtil {
    public static boolean hasRGroups(MoleculeGraph g) { return false; }
}
