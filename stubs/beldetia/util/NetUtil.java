/* Stand-in for the outside network utility: opens an address in a web browser. */
package beldetia.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens addresses in a browser: the command named by the system property "beldetia.browser" or,
 * when that is unset, by the BROWSER environment variable, run with the address as its last
 * argument (the command is split on white space); without either, the desktop browser.
 */
public class NetUtil {
    public static void openURL(String url) throws IOException {
        String cmd = System.getProperty("beldetia.browser", System.getenv("BROWSER"));
        if (cmd != null && cmd.trim().length() > 0) {
            List<String> args = new ArrayList<String>(Arrays.asList(cmd.trim().split("\\s+")));
            args.add(url);
            new ProcessBuilder(args).inheritIO().start();
        } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            // The three-part constructor quotes characters such as '[' that SMILES put in the address;
            // a '#' after a '?' is a triple bond in the query, not the start of a fragment.
            int c = url.indexOf(':');
            int h = url.indexOf('#');
            int q = url.indexOf('?');
            if (q >= 0 && q < h) {
                h = -1;
            }
            try {
                Desktop.getDesktop().browse(h > c ? new URI(url.substring(0, c), url.substring(c + 1, h), url.substring(h + 1))
                        : new URI(url.substring(0, c), url.substring(c + 1), null));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else {
            throw new IOException("No browser: set the BROWSER environment variable");
        }
    }
}
