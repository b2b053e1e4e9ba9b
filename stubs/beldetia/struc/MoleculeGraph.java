/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class MoleculeGraph {
    public MolAtom[] getAtomArray() { return null; }
    public int getAtomCount() { return 0; }
    public int getBondCount() { return 0; }
    public MolAtom getAtom(int i) { return null; }
    public boolean isEmpty() { return false; }
    public boolean isAtom() { return false; }
    public double bondlength() { return 0; }
    public int indexOf(MolAtom a) { return 0; }
    public MoleculeGraph getGraphUnion() { return null; }
}
