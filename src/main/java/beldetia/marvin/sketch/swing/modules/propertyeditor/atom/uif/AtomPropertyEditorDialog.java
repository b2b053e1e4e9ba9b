package beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.struc.MolAtom;

public class AtomPropertyEditorDialog extends PropertyEditorDialog {
    public AtomPropertyEditorDialog(SketchPanel p, MolAtom a) {}
}
