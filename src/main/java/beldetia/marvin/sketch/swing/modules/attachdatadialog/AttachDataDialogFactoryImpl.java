/*
 * Creates data dialogs bound to the panel given by setSketchPanel, which has to be set first
 * because the dialog's constructor and open use it. On OK the dialog writes the name and value
 * into the group given by setDataSgroup. Without such a group and outside EDIT mode, it first
 * makes a new data group from the atoms of the editor selection or of the object given by
 * setSelection. getAtoms turns that object into its atoms.
 */
package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.AttachDataDialog;
import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.FormDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import javax.swing.JTextField;

/**
 * Makes the data dialog: a name and a value attached as a data group to the selection, to a chosen
 * object or to the whole structure, or the fields of an existing data group edited.
 */
public class AttachDataDialogFactoryImpl implements DialogFactory {
    /** Editor actions: attach to the selected atoms; edit a data group (else: attach to the given object). */
    private static final int ATTACH_TO_SELECTION = 12;
    private static final int EDIT = 13;

    private SketchPanel panel;

    public void setSketchPanel(SketchPanel p) {
        panel = p;
    }

    public Object createDialog() {
        return new DataDialog();
    }

    public void showDialog() {
        new DataDialog().open();
    }

    private class DataDialog extends FormDialog implements AttachDataDialog {
        private final JTextField name = new JTextField(16);
        private final JTextField value = new JTextField(16);
        private DataSgroup dataSgroup;
        private Object selection;
        /**
         * Without a setEditorAction call, OK attaches the data to the editor's current selection.
         */
        private int action = ATTACH_TO_SELECTION;

        DataDialog() {
            super(panel, "Attach Data");
            addRow("Name:", name);
            addRow("Value:", value);
        }

        public void setDataSgroup(DataSgroup dsg) {
            dataSgroup = dsg;
            // Passing null forgets the group but leaves the fields' text as it was.
            if (dsg != null) {
                name.setText(dsg.getFieldName());
                value.setText(dsg.getFieldValue());
            }
        }

        public void setSelection(Object sel) {
            selection = sel;
        }

        public void setEditorAction(int a) {
            action = a;
            setTitle(a == EDIT ? "Edit Data" : "Attach Data");
        }

        public void open() {
            open(panel);
        }

        @Override
        protected boolean ok() {
            MolEditor ed = panel.getEditor();
            DataSgroup d = dataSgroup;
            // A new group is made only when none was given and the action is not EDIT; in EDIT
            // mode with no group, OK changes nothing and records no history.
            if (d == null && action != EDIT) {
                Molecule mol = ed.getMol();
                d = new DataSgroup(mol);
                // Any action other than ATTACH_TO_SELECTION and EDIT takes its atoms from the
                // object set with setSelection.
                for (MolAtom a : getAtoms(action == ATTACH_TO_SELECTION ? ed.getSelectionMolecule() : selection)) {
                    d.add(a);
                }
                mol.addSgroup(d);
            }
            if (d != null) {
                d.setFieldName(name.getText().trim());
                // The name is trimmed but the value is stored exactly as typed, surrounding spaces
                // included.
                d.setFieldValue(value.getText());
                ed.historize(true);
            }
            // Always returns true, so even an OK that changed nothing counts as accepted.
            return true;
        }

        @Override
        protected void close() {
            // The panel is notified before the superclass closes the dialog.
            panel.closeAttachDataDialog(this);
            super.close();
        }
    }

    /** The atoms of the object the data belongs to; none means the whole structure. */
    private static MolAtom[] getAtoms(Object o) {
        // A document is replaced by its main molecule graph, which then falls through to the last
        // branch.
        if (o instanceof MDocument) {
            o = ((MDocument) o).getMainMoleculeGraph();
        }
        if (o instanceof Sgroup) {
            return ((Sgroup) o).getAtoms().toArray(new MolAtom[0]);
        } else if (o instanceof MolBond) {
            // A bond contributes its two end atoms, in the order getAtom1, getAtom2.
            return new MolAtom[] {((MolBond) o).getAtom1(), ((MolBond) o).getAtom2()};
        } else if (o instanceof MolAtom) {
            return new MolAtom[] {(MolAtom) o};
        }
        // Null or any other object type yields an empty array.
        return o instanceof MoleculeGraph ? ((MoleculeGraph) o).getAtomArray() : new MolAtom[0];
    }
}
