package beldetia.marvin.sketch.swing.modules.propertyeditor;

import beldetia.marvin.sketch.swing.SketchPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal dialog of labelled property fields; OK applies them, and needHistorize tells whether that
 * changed anything.
 */
public abstract class PropertyEditorDialog {
    protected final SketchPanel panel;
    private final String title;
    private final JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
    private boolean changed;

    protected PropertyEditorDialog(SketchPanel p, String title) {
        panel = p;
        this.title = title;
    }

    protected void addRow(String label, JComponent field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    /** Sets the edited values on the object; true when one of them differs from before. */
    protected abstract boolean apply();

    public void showDialog() {
        final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(panel), title,
                JDialog.DEFAULT_MODALITY_TYPE);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            changed = apply();
            d.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> d.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        d.add(form, BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.getRootPane().setDefaultButton(ok);
        d.pack();
        d.setLocationRelativeTo(panel);
        d.setVisible(true);
    }

    public boolean needHistorize() {
        return changed;
    }
}
