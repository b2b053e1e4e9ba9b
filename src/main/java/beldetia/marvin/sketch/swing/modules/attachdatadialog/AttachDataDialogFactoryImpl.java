package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.AttachDataDialog;
import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Makes the data dialog: a name and a value attached as a data group to the selection, to a chosen
 * object or to the whole structure, or the fields of an existing data group edited.
 */
public class AttachDataDialogFactoryImpl implements DialogFactory {
    /** Editor actions: attach to the selected atoms, edit a data group, attach to the given object. */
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

    private class DataDialog extends JDialog implements AttachDataDialog {
        private final JTextField name = new JTextField(16);
        private final JTextField value = new JTextField(16);
        private DataSgroup dataSgroup;
        private Object selection;
        private int action = ATTACH_TO_SELECTION;

        DataDialog() {
            super(SwingUtilities.getWindowAncestor(panel), "Attach Data");
            JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
            form.add(new JLabel("Name:"));
            form.add(name);
            form.add(new JLabel("Value:"));
            form.add(value);
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> {
                apply();
                close();
            });
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> close());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            add(form, BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);
            getRootPane().setDefaultButton(ok);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    close();
                }
            });
        }

        public void setDataSgroup(DataSgroup dsg) {
            dataSgroup = dsg;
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
            pack();
            setLocationRelativeTo(panel);
            setVisible(true);
        }

        private void apply() {
            MolEditor ed = panel.getEditor();
            DataSgroup d = dataSgroup;
            if (d == null) {
                if (action == EDIT) {
                    return;
                }
                Molecule mol = ed.getMol();
                d = new DataSgroup(mol);
                for (MolAtom a : getAtoms(ed)) {
                    d.add(a);
                }
                mol.addSgroup(d);
            }
            d.setFieldName(name.getText().trim());
            d.setFieldValue(value.getText());
            ed.historize(true);
        }

        /** The atoms the data belongs to; none means the whole structure. */
        private MolAtom[] getAtoms(MolEditor ed) {
            Object o = action == ATTACH_TO_SELECTION ? ed.getSelectionMolecule() : selection;
            if (o instanceof MDocument) {
                o = ((MDocument) o).getMainMoleculeGraph();
            }
            if (o instanceof Sgroup) {
                return ((Sgroup) o).getAtoms().toArray(new MolAtom[0]);
            }
            if (o instanceof MolBond) {
                return new MolAtom[] {((MolBond) o).getAtom1(), ((MolBond) o).getAtom2()};
            }
            if (o instanceof MolAtom) {
                return new MolAtom[] {(MolAtom) o};
            }
            return o instanceof MoleculeGraph ? ((MoleculeGraph) o).getAtomArray() : new MolAtom[0];
        }

        private void close() {
            panel.closeAttachDataDialog(this);
            dispose();
        }
    }
}
