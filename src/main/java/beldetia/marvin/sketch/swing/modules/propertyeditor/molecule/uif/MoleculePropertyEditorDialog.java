package beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.struc.Molecule;

public class MoleculePropertyEditorDialog extends PropertyEditorDialog {
    public MoleculePropertyEditorDialog(SketchPanel p, Molecule m) {}
}
