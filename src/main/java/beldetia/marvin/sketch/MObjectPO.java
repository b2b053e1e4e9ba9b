package beldetia.marvin.sketch;

import beldetia.struc.MObject;

public class MObjectPO extends PointedObject {
    public MObject getMObject() { return null; }
}
