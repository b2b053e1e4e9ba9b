/*
 * Shows a dialog for one atom with a text field for the element symbol and spinners for charge,
 * radical electrons and map number, each filled from the atom's current values. When the base
 * dialog applies, apply writes the edited values back to the atom and reports whether any of the
 * four actually changed.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Edits an atom's element, charge, radical electrons and map number.
 */
public class AtomPropertyEditorDialog extends PropertyEditorDialog {
    private final MolAtom atom;
    private final JTextField symbol;
    private final JSpinner charge;
    private final JSpinner radical;
    private final JSpinner map;

    public AtomPropertyEditorDialog(SketchPanel p, MolAtom a) {
        super(p, "Atom Properties");
        atom = a;
        symbol = new JTextField(a.getSymbol(), 4);
        // SpinnerNumberModel throws IllegalArgumentException when its start value lies outside its
        // range, so the atom's current charge must be within -8..8, its radical count within 0..3
        // and its map number within 0..999.
        charge = new JSpinner(new SpinnerNumberModel(a.getCharge(), -8, 8, 1));
        radical = new JSpinner(new SpinnerNumberModel(a.getRadical(), 0, 3, 1));
        map = new JSpinner(new SpinnerNumberModel(a.getAtomMap(), 0, 999, 1));
        dialog.addRow("Element:", symbol);
        dialog.addRow("Charge:", charge);
        dialog.addRow("Radical electrons:", radical);
        dialog.addRow("Map number:", map);
    }

    protected boolean apply() {
        int atno = PeriodicSystem.findAtomicNumber(symbol.getText().trim());
        // The old values are captured before any setter runs, so the result compares old against
        // new; e.g. only the charge going from 0 to 1 returns true.
        int[] before = {atom.getAtno(), atom.getCharge(), atom.getRadical(), atom.getAtomMap()};
        // The element changes only on a positive lookup result, so a symbol the lookup rejects
        // keeps the old atomic number while charge, radical and map are still applied.
        if (atno > 0) {
            atom.setAtno(atno);
        }
        atom.setCharge((Integer) charge.getValue());
        atom.setRadical((Integer) radical.getValue());
        atom.setAtomMap((Integer) map.getValue());
        return before[0] != atom.getAtno() || before[1] != atom.getCharge()
                || before[2] != atom.getRadical() || before[3] != atom.getAtomMap();
    }
}
