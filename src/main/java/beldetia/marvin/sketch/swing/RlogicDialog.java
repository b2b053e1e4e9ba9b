package beldetia.marvin.sketch.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The R-group logic dialog: the logic text (occurrence, rest H, if-then of each R-group, a line each)
 * kept as the structure's "rlogic" property.
 */
public class RlogicDialog implements CallbackIface, Serializable {
    private static final String PROPERTY = "rlogic";

    private SketchPanel panel;
    private transient JDialog dialog;

    public Object callback(String method, Object arg) {
        if ("setSketchPanel".equals(method)) {
            panel = (SketchPanel) arg;
        } else if ("show".equals(method)) {
            show((Molecule) arg);
        }
        return null;
    }

    private void show(final Molecule mol) {
        if (dialog != null) {
            dialog.dispose();
        }
        final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(panel), "R-group Logic");
        dialog = d;
        Object text = mol.getProperty(PROPERTY);
        final JTextArea area = new JTextArea(text == null ? "" : text.toString(), 6, 30);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            String t = area.getText().trim();
            if (!t.equals(text == null ? "" : text.toString())) {
                mol.setProperty(PROPERTY, t.isEmpty() ? null : t);
                panel.getEditor().historize(true);
            }
            close(d);
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close(d));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        d.add(new JLabel("One line an R-group, e.g. R1 >0 RestH=off If R1 Then R2"), BorderLayout.NORTH);
        d.add(new JScrollPane(area), BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        d.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(d);
            }
        });
        d.pack();
        d.setLocationRelativeTo(panel);
        d.setVisible(true);
    }

    private void close(JDialog d) {
        panel.closeRlogicDialog(d);
        d.dispose();
    }
}
