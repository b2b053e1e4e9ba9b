/* Stand-in for outside code that cannot be had here. */
package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;

public class Cleaner {
    public static void clean(Molecule m, int dim, String opts) {}
    public static void clean(Molecule m, int dim, String opts, MProgressMonitor pm) {}
    public static boolean partialClean(Molecule m, int dim, int[] fixedAtoms, String opts) { return false; }
    public static boolean partialClean(Molecule m, Molecule[] templates, String opts) { return false; }
}
