/*
 * Builds the JDialog once in the constructor and refills it on every open(): the subclass's
 * content in the centre, an OK/Cancel row at the bottom. OK clears the canceled flag and then
 * disposes; Cancel and the window's close box only dispose, so the flag stays true.
 */
package beldetia.marvin.uif.util.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog with OK and Cancel buttons below the content a subclass supplies. open() shows it (and
 * waits when modal); isCanceled() is false only after OK.
 */
public abstract class AbstractDialog {
    private final JDialog dialog;
    private boolean canceled = true;

    protected AbstractDialog(Window owner, String title, boolean modal) {
        dialog = new JDialog(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    protected abstract JComponent createContent();

    public void open() {
        // Reset on each call, so an OK from an earlier opening doesn't carry over.
        canceled = true;
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            canceled = false;
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        // Clears the previous opening's content so repeated calls don't stack panels.
        dialog.getContentPane().removeAll();
        dialog.add(createContent(), BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Blocks until dispose only when modal; a modeless dialog returns at once with canceled
        // still true.
        dialog.setVisible(true);
    }

    public boolean isCanceled() {
        return canceled;
    }
}
