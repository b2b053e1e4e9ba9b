/* Stand-in for outside code that cannot be had here. */
package beldetia.license;

import java.awt.Component;
import javax.swing.JDialog;

public class LicenseManagerGUI {
    public static JDialog createDialog(Component parent) { return null; }
    public static void doLicenseCheck(JDialog d) {}
}
