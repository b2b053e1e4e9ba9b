/*
 * Wraps one MolBond as a PointedObject, fixed at construction.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MolBond;

public class BondPO extends PointedObject {

    private final MolBond bond;

    public BondPO(MolBond b) {
        bond = b;
    }

    public MolBond getBond() { return bond; }
}
