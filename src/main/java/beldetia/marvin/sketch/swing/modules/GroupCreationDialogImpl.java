package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.GroupCreationDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The S-group dialog: creates a group of the chosen type from the selected atoms, or edits the group
 * handed over with setSgroup. Types whose name or code is among the disabled types are not offered.
 */
public class GroupCreationDialogImpl implements GroupCreationDialog, Serializable {
    private static final String[] NAMES = {"Superatom (abbreviation)", "Generic", "SRU polymer"};
    private static final String[] CODES = {"SUP", "GEN", "SRU"};
    private static final int[] TYPES = {Sgroup.ST_SUPERATOM, Sgroup.ST_GENERIC, Sgroup.ST_SRU};

    private final SketchPanel panel;
    private final MolEditor editor;
    private final List<Integer> offered = new ArrayList<Integer>();
    private final List<DialogListener> listeners = new ArrayList<DialogListener>();
    private boolean validate;
    private int groupType = Sgroup.ST_SUPERATOM;
    private Sgroup sgroup;
    private transient JDialog dialog;

    public GroupCreationDialogImpl(SketchPanel p, MolEditor e, List<String> disabledGroupTypes) {
        panel = p;
        editor = e;
        for (int i = 0; i < TYPES.length; i++) {
            boolean disabled = false;
            for (String s : disabledGroupTypes) {
                disabled |= s.trim().equalsIgnoreCase(CODES[i]) || s.trim().equalsIgnoreCase(NAMES[i]);
            }
            if (!disabled) {
                offered.add(i);
            }
        }
    }

    public void validateOnCreation(boolean b) {
        validate = b;
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    /** "create" makes a new group from the selection. */
    public void setMode(String mode) {
        if ("create".equals(mode)) {
            sgroup = null;
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
        dialog = createDialog();
        for (DialogListener l : listeners) {
            l.dialogShowing(dialog);
        }
        dialog.setVisible(true);
    }

    /** Opens the dialog for editing the group. */
    public void setSgroup(Sgroup sg) {
        sgroup = sg;
        groupType = sg.getType();
        showDialog();
    }

    public void addDialogListener(DialogListener l) {
        listeners.add(l);
    }

    private JDialog createDialog() {
        final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(panel),
                sgroup == null ? "Create Group" : "Edit Group");
        final JComboBox<String> type = new JComboBox<String>();
        for (int i : offered) {
            type.addItem(NAMES[i]);
            if (TYPES[i] == groupType) {
                type.setSelectedIndex(type.getItemCount() - 1);
            }
        }
        type.setEnabled(sgroup == null);
        final JTextField name = new JTextField(sgroup == null ? "" : sgroup.getSubscript(), 12);
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Type:"));
        form.add(type);
        form.add(new JLabel("Name:"));
        form.add(name);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            if (apply(type.getSelectedIndex(), name.getText().trim())) {
                close(d);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close(d));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        d.add(form, BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.getRootPane().setDefaultButton(ok);
        d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        d.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(d);
            }
        });
        d.pack();
        d.setLocationRelativeTo(panel);
        return d;
    }

    /** Creates or changes the group; false (with a message) when the input is not valid. */
    private boolean apply(int typeIndex, String name) {
        if (sgroup != null) {
            if (!name.equals(sgroup.getSubscript())) {
                sgroup.setSubscript(name);
                editor.historize(true);
            }
            return true;
        }
        if (typeIndex < 0) {
            return false;
        }
        int type = TYPES[offered.get(typeIndex)];
        Molecule mol = editor.getMol();
        SelectionMolecule sel = editor.getSelectionMolecule();
        MolAtom[] atoms = sel == null ? new MolAtom[0] : sel.getAtomArray();
        String error = null;
        if (atoms.length == 0) {
            error = "Select the atoms of the group first.";
        } else if (validate && type == Sgroup.ST_SUPERATOM && name.isEmpty()) {
            error = "A superatom group needs a name.";
        } else if (validate) {
            for (MolAtom a : atoms) {
                if (mol.findSgroupOf(a) != null) {
                    error = "A selected atom already belongs to a group.";
                }
            }
        }
        if (error != null) {
            JOptionPane.showMessageDialog(dialog, error, "Create Group", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Sgroup sg = new Sgroup(mol, type);
        for (MolAtom a : atoms) {
            sg.add(a);
        }
        sg.setSubscript(name);
        mol.addSgroup(sg);
        editor.historize(true);
        return true;
    }

    private void close(JDialog d) {
        for (DialogListener l : listeners) {
            l.dialogClosing(d);
        }
        d.dispose();
        sgroup = null;
    }
}
