/*
 * Makes list dialogs of abbreviated group names for the sketch panel. OK passes the chosen name to
 * the panel's selectAbbrevGroup. setSketchPanel must come first, because the dialog's constructor
 * and open both use the panel.
 */
package beldetia.marvin.sketch.swing;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Makes the abbreviated groups dialog: choosing a name sets the template mode of that group.
 */
public class AbbrevGroupsDialogFactoryImpl implements DialogFactory {
    private SketchPanel panel;

    public void setSketchPanel(SketchPanel p) {
        panel = p;
    }

    public Object createDialog() {
        // Returned unopened with an empty list; the caller fills it with setNames.
        return new GroupsDialog();
    }

    public void showDialog() {
        new GroupsDialog().open();
    }

    private class GroupsDialog extends FormDialog implements AbbrevGroupsDialog {
        private final JList<String> list = new JList<String>();

        GroupsDialog() {
            super(panel, "Abbreviated Groups");
            addRow("Group:", new JScrollPane(list));
        }

        public void setNames(String[] names) {
            list.setListData(names);
        }

        public void open() {
            open(panel);
        }

        @Override
        protected boolean ok() {
            // With no name chosen, OK just closes the dialog.
            if (list.getSelectedValue() != null) {
                panel.selectAbbrevGroup(list.getSelectedValue());
            }
            return true;
        }
    }
}
