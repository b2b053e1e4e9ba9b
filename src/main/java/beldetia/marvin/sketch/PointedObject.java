package beldetia.marvin.sketch;

/** What the pointer is on: an atom, a bond, an s-group or a graphical object. */
public class PointedObject {
}
