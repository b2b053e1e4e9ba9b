/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class MSelectionDocument extends MDocument {
    public MSelectionDocument() { super(null); }
    public boolean isEmpty() { return false; }
}
