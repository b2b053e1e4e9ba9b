// Stand-in for the structure model library: the label atom that stands for a contracted S-group.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

public class SgroupAtom extends MolAtom {
    private final Sgroup sgroup;

    public SgroupAtom(Sgroup sg) {
        super(0);
        sgroup = sg;
    }

    public Sgroup getSgroup() { return sgroup; }

    @Override
    public String getSymbol() {
        return sgroup.getSubscript();
    }

    @Override
    public MolAtom cloneAtom() {
        return copyInto(new SgroupAtom(sgroup));
    }
}
