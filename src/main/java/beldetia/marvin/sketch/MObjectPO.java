/*
 * Pointed-object wrapper that getObjectForPopup returns for graphical objects, beside atoms and
 * bonds.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MObject;

public class MObjectPO extends PointedObject {

    private final MObject object;

    public MObjectPO(MObject o) {
        object = o;
    }

    public MObject getMObject() { return object; }
}
