// Stand-in for the structure model library: the selected part of a document, sharing its atoms and objects.
package beldetia.struc;

public class MSelectionDocument extends MDocument {
    /** Transforming this document moves the atoms and objects it shares with the edited document. */
    public MSelectionDocument() {
        super(new SelectionMolecule());
    }

    public boolean isEmpty() {
        return (getMainMolecule() == null || getMainMolecule().isEmpty()) && objects.isEmpty();
    }

    /** Another view of the same selection: it shares the atoms, bonds and objects. */
    @Override
    public MDocument cloneDocument() {
        MSelectionDocument d = new MSelectionDocument();
        if (getMainMolecule() != null) {
            d.getMainMolecule().atoms.addAll(getMainMolecule().atoms);
            d.getMainMolecule().bonds.addAll(getMainMolecule().bonds);
        }
        d.objects.addAll(objects);
        return d;
    }
}
