/* Stand-in for the outside licence manager: no licence is valid, so every check refuses. */
package beldetia.license;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class LicenseManagerGUI {

    /** A modeless dialog whose status line shows the result of doLicenseCheck. */
    public static JDialog createDialog(Component parent) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        final JDialog d = new JDialog(owner, "Licences");
        JLabel status = new JLabel("Checking licences...");
        status.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton close = new JButton("Close");
        close.addActionListener(e -> d.dispose());
        d.add(status, BorderLayout.CENTER);
        d.add(close, BorderLayout.SOUTH);
        d.setSize(380, 120);
        d.setLocationRelativeTo(parent);
        return d;
    }

    /** Runs the licence check and shows its answer in the dialog: always a refusal. */
    public static void doLicenseCheck(JDialog d) {
        ((JLabel) d.getContentPane().getComponent(0)).setText("No valid licence: the licence check refuses.");
    }
}
