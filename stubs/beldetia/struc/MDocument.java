/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class MDocument {
    public MDocument(Molecule m) {}
    public String getInputFormat() { return null; }
    public PageSettings getPageSettings() { return null; }
    public int getObjectCount() { return 0; }
    public MObject getObject(int i) { return null; }
    public void addObject(MObject o) {}
    public DPoint3 calcCenter() { return null; }
    public void transform(CTransform3D t) {}
    public boolean isSimpleMolecule() { return false; }
    public MPropertyContainer properties() { return null; }
    public void setAtomSetColorMode(int set, int mode) {}
    public void setAtomSetRGB(int set, int rgb) {}
    public void setBondSetColorMode(int set, int mode) {}
    public void setBondSetRGB(int set, int rgb) {}
    public void cloneSets(MDocument other) {}
    public MoleculeGraph getMainMoleculeGraph() { return null; }
    public MoleculeGraph cloneMainMolecule() { return null; }
    public MDocument cloneDocument() { return null; }
}
