package beldetia.marvin.util;

import beldetia.struc.CTransform3D;
import beldetia.struc.Molecule;

public class CleanUtil {

    /** Room left between two neighbouring molecules, in bond lengths. */
    private static final double GAP = 2;

    /**
     * Places the molecules side by side from left to right, starting where the first non-empty
     * one begins, their vertical centres on one line; empty molecules stay as they are.
     */
    public static void arrangeMolecules(Molecule[] mols, int dim, int i) {
        double x = Double.NaN;
        double y = 0;
        for (Molecule m : mols) {
            if (m.isEmpty()) {
                continue;
            }
            double[] b = m.getBounds();
            if (Double.isNaN(x)) {
                x = b[0];
                y = (b[1] + b[3]) / 2;
            }
            CTransform3D t = new CTransform3D();
            t.setTranslation(x - b[0], y - (b[1] + b[3]) / 2, 0);
            m.transform(t);
            x += b[2] - b[0] + GAP * m.bondlength();
        }
    }
}
