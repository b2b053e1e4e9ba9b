/*
 * Base dialog for simple forms: callers add label and field rows, subclasses override ok to apply
 * the input, and open packs the dialog, places it near a component and shows it. The OK button,
 * which is also the default button for Enter, runs ok and closes only when ok returns true. Cancel
 * and the window's close button both go through close, so an override of close covers every way
 * out.
 */
package beldetia.marvin.sketch.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The editing dialogs' frame: labelled fields over OK and Cancel; closing the window cancels.
 */
public class FormDialog extends JDialog {
    /**
     * Zero rows with two columns lets the grid grow one row for each label and field pair.
     */
    private final JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));

    public FormDialog(Component parent, String title) {
        super(SwingUtilities.getWindowAncestor(parent), title);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            if (ok()) {
                close();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(form, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // The default close is turned off so the close button goes through the listener, and so
        // through close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public void addRow(String label, Component field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    /** Applies the input; false keeps the dialog open. */
    protected boolean ok() {
        return true;
    }

    protected void close() {
        dispose();
    }

    public void open(Component near) {
        // Packing first gives the dialog its size before it is placed.
        pack();
        setLocationRelativeTo(near);
        setVisible(true);
    }
}
