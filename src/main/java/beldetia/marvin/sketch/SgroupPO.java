package beldetia.marvin.sketch;

import beldetia.struc.Sgroup;

public class SgroupPO extends PointedObject {
    public Sgroup getSgroup() { return null; }
}
