/*
 * Offers S-group types in a combo box and, on OK, either renames the group passed to setSgroup or
 * builds a new group from the editor's selected atoms. The offered list maps combo positions to
 * the parallel NAMES, CODES and TYPES arrays. showDialog reads the sgroup and groupType fields, so
 * setMode("create") or setSgroup must be called before it to pick creation or editing. Registered
 * listeners are told when the dialog is shown and when it closes.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.FormDialog;
import beldetia.marvin.sketch.swing.GroupCreationDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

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
    /**
     * Indices into NAMES, CODES and TYPES, in array order, of the types not disabled; a combo box
     * position is looked up through this list.
     */
    private final List<Integer> offered = new ArrayList<Integer>();
    private final List<DialogListener> listeners = new ArrayList<DialogListener>();
    private boolean validate;
    private int groupType = Sgroup.ST_SUPERATOM;
    private Sgroup sgroup;

    public GroupCreationDialogImpl(SketchPanel p, MolEditor e, List<String> disabledGroupTypes) {
        panel = p;
        editor = e;
        for (int i = 0; i < TYPES.length; i++) {
            boolean disabled = false;
            for (String s : disabledGroupTypes) {
                // A type is disabled when any entry, after trimming and ignoring case, equals its
                // code or its name, so "sru" and " Generic " both match.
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
        final Sgroup edited = sgroup;
        final JComboBox<String> type = new JComboBox<String>();
        // Only a type equal to groupType is preselected; otherwise the combo box keeps its first
        // added item selected, and with no types offered the selected index is -1.
        for (int i : offered) {
            type.addItem(NAMES[i]);
            if (TYPES[i] == groupType) {
                type.setSelectedIndex(type.getItemCount() - 1);
            }
        }
        // Editing an existing group only allows renaming, so the type cannot be changed.
        type.setEnabled(edited == null);
        final JTextField name = new JTextField(edited == null ? "" : edited.getSubscript(), 12);
        FormDialog d = new FormDialog(panel, edited == null ? "Create Group" : "Edit Group") {
            @Override
            protected boolean ok() {
                // The combo box index and the trimmed name are read when OK is pressed, and
                // apply's result is what ok returns.
                return apply(this, edited, type.getSelectedIndex(), name.getText().trim());
            }

            @Override
            protected void close() {
                for (DialogListener l : listeners) {
                    l.dialogClosing(this);
                }
                super.close();
            }
        };
        d.addRow("Type:", type);
        d.addRow("Name:", name);
        d.open(panel);
        for (DialogListener l : listeners) {
            l.dialogShowing(d);
        }
    }

    /** Opens the dialog for editing the group. */
    public void setSgroup(Sgroup sg) {
        sgroup = sg;
        // The group's own type is taken so that the matching item is preselected when the dialog
        // opens.
        groupType = sg.getType();
        showDialog();
    }

    public void addDialogListener(DialogListener l) {
        listeners.add(l);
    }

    /** Creates or renames the group; false (with a message) when the input is not valid. */
    private boolean apply(FormDialog d, Sgroup edited, int typeIndex, String name) {
        // Editing only renames the group, and history is recorded only when the subscript actually
        // changed.
        if (edited != null) {
            if (!name.equals(edited.getSubscript())) {
                edited.setSubscript(name);
                editor.historize(true);
            }
            return true;
        }
        if (typeIndex < 0) {
            return false;
        }
        // The combo position is mapped through offered: with GEN disabled offered is [0, 2], so
        // position 1 yields ST_SRU.
        int type = TYPES[offered.get(typeIndex)];
        Molecule mol = editor.getMol();
        MolAtom[] atoms = editor.getSelectionMolecule().getAtomArray();
        // An empty selection is an error even when validation is off; the later checks run only
        // with validate set, and each one overwrites the previous message, so only the last error
        // found is shown.
        String error = atoms.length == 0 ? "Select the atoms of the group first." : null;
        if (validate && type == Sgroup.ST_SUPERATOM && name.isEmpty()) {
            error = "A superatom group needs a name.";
        }
        for (MolAtom a : atoms) {
            Sgroup in = mol.findSgroupOf(a);
            // Atoms that are already in a data group do not count as belonging to a group.
            if (validate && in != null && in.getType() != Sgroup.ST_DATA) {
                error = "A selected atom already belongs to a group.";
            }
        }
        if (error != null) {
            JOptionPane.showMessageDialog(d, error, d.getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The group is built only after every check has passed, so rejected input leaves the
        // molecule unchanged.
        Sgroup sg = new Sgroup(mol, type);
        for (MolAtom a : atoms) {
            sg.add(a);
        }
        sg.setSubscript(name);
        mol.addSgroup(sg);
        editor.historize(true);
        return true;
    }
}
