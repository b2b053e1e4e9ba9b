/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;

public class Molecule extends MoleculeGraph {
    public Molecule() {}
    public MolBond[] getBondArray() { return null; }
    public boolean contains(MolBond b) { return false; }
    public MDocument getDocument() { return null; }
    public void setValenceCheckEnabled(boolean b) {}
    public void setValenceCheckOptions(ValenceCheckOptions o) {}
    public void setName(String s) {}
    public int getPropertyCount() { return 0; }
    public String getPropertyKey(int i) { return null; }
    public void setProperty(String key, Object value) {}
    public int getDim() { return 0; }
    public void setDim(int d) {}
    public Molecule cloneMoleculeWithDocument() { return null; }
    public Molecule cloneMolecule() { return null; }
    public int indexOf(Sgroup sg) { return 0; }
    public Sgroup findSgroupOf(MolAtom a) { return null; }
    public String getInputFormat() { return null; }
    public void setInputFormat(String fmt) {}
    public void expandSgroups() {}
    public void contractSgroups() {}
    public DPoint3 calcCenter() { return null; }
    public void moveTo(DPoint3 p) {}
    public void setLocation(DPoint3 p) {}
    public void transform(CTransform3D t) {}
    public boolean isBond() { return false; }
    public boolean isSgroup() { return false; }
    public void setGUIContracted(boolean b) {}
    public int getParity(int i) { return 0; }
    public void fuse(Molecule m, boolean b) {}
}
