package beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.struc.MolBond;

public class BondPropertyEditorDialog extends PropertyEditorDialog {
    public BondPropertyEditorDialog(SketchPanel p, MolBond b) {}
}
