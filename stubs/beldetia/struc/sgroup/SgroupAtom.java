/* Stand-in for outside code that cannot be had here. */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

public class SgroupAtom extends MolAtom {
    public SgroupAtom() { super(0); }
    public Sgroup getSgroup() { return null; }
}
