package beldetia.marvin.sketch.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Makes the abbreviated groups dialog: choosing a name sets the template mode of that group.
 */
public class AbbrevGroupsDialogFactoryImpl implements DialogFactory {
    private SketchPanel panel;

    public void setSketchPanel(SketchPanel p) {
        panel = p;
    }

    public Object createDialog() {
        return new GroupsDialog();
    }

    public void showDialog() {
        new GroupsDialog().open();
    }

    private class GroupsDialog extends JDialog implements AbbrevGroupsDialog {
        private final JList<String> list = new JList<String>();

        GroupsDialog() {
            super(SwingUtilities.getWindowAncestor(panel), "Abbreviated Groups");
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        choose();
                    }
                }
            });
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> choose());
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> dispose());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            add(new JScrollPane(list), BorderLayout.CENTER);
            add(buttons, BorderLayout.SOUTH);
            getRootPane().setDefaultButton(ok);
        }

        public void setNames(String[] names) {
            list.setListData(names);
        }

        public void open() {
            setSize(220, 320);
            setLocationRelativeTo(panel);
            setVisible(true);
        }

        private void choose() {
            if (list.getSelectedValue() != null) {
                panel.selectAbbrevGroup(list.getSelectedValue());
                dispose();
            }
        }
    }
}
