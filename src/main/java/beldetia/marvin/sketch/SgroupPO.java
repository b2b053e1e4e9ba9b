/*
 * A pointed object holding one s-group, set at construction and returned by getSgroup.
 */
package beldetia.marvin.sketch;

import beldetia.struc.Sgroup;

public class SgroupPO extends PointedObject {

    private final Sgroup sgroup;

    public SgroupPO(Sgroup sg) {
        sgroup = sg;
    }

    public Sgroup getSgroup() { return sgroup; }
}
