/*
 * Offers a combo box of four bond types for one bond, and apply sets the chosen type and returns
 * whether it differed. TYPES maps each combo index to a type code, e.g. index 3, "Aromatic",
 * stands for MolBond.AROMATIC.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.struc.MolBond;
import javax.swing.JComboBox;

/**
 * Edits a bond's type.
 */
public class BondPropertyEditorDialog extends PropertyEditorDialog {
    private static final int[] TYPES = {1, 2, 3, MolBond.AROMATIC};

    private final MolBond bond;
    private final JComboBox<String> type = new JComboBox<String>(new String[] {"Single", "Double", "Triple", "Aromatic"});

    public BondPropertyEditorDialog(SketchPanel p, MolBond b) {
        super(p, "Bond Properties");
        bond = b;
        // If the bond's type matches no entry of TYPES, no index is set and the combo keeps its
        // first entry, "Single".
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == b.getType()) {
                type.setSelectedIndex(i);
            }
        }
        dialog.addRow("Type:", type);
    }

    protected boolean apply() {
        int t = TYPES[type.getSelectedIndex()];
        // An unchanged choice returns false without touching the bond.
        if (t == bond.getType()) {
            return false;
        }
        bond.setType(t);
        return true;
    }
}
