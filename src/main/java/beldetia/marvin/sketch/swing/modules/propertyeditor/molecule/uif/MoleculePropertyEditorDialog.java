/*
 * Edits one structure's name in a text field, and apply stores the trimmed text and returns true
 * only when it differs from the current name.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.struc.Molecule;
import javax.swing.JTextField;

/**
 * Edits a structure's name.
 */
public class MoleculePropertyEditorDialog extends PropertyEditorDialog {
    private final Molecule molecule;
    private final JTextField name;

    public MoleculePropertyEditorDialog(SketchPanel p, Molecule m) {
        super(p, "Structure Properties");
        molecule = m;
        name = new JTextField(m.getName() == null ? "" : m.getName(), 20);
        dialog.addRow("Name:", name);
    }

    protected boolean apply() {
        String n = name.getText().trim();
        // A null name counts as empty both when filling the field and here, so leaving an unnamed
        // structure's field blank is no change; trimming makes " Aspirin " equal to "Aspirin".
        if (n.equals(molecule.getName() == null ? "" : molecule.getName())) {
            return false;
        }
        molecule.setName(n);
        return true;
    }
}
