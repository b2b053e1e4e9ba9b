package beldetia.marvin.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.Serializable;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reports errors: always on System.err, and in a message window when there is a display.
 */
public class ErrorDisplay implements Serializable {
    private final Component parent;

    public ErrorDisplay(Component parent) {
        this.parent = parent;
    }

    public void firewallError(SecurityException e, String msg) {
        error(msg != null ? msg : "Operation not permitted by the security manager", e);
    }

    public void error(Throwable t) {
        error(null, t);
    }

    public void error(String msg, Throwable t) {
        final String text = msg != null ? msg : String.valueOf(t.getMessage() != null ? t.getMessage() : t);
        System.err.println(text);
        if (t != null) {
            t.printStackTrace();
        }
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // Not modal, so a report never blocks the code that made it.
        SwingUtilities.invokeLater(() -> {
            JDialog d = new JOptionPane(text, JOptionPane.ERROR_MESSAGE).createDialog(parent, "Error");
            d.setModal(false);
            d.setVisible(true);
        });
    }
}
