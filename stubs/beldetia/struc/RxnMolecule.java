// Stand-in for the structure model library: a reaction, with the arrow object that separates its sides.
package beldetia.struc;

public class RxnMolecule extends Molecule {
    private MObject itsArrow;

    public MObject getItsArrow() { return itsArrow; }
}
