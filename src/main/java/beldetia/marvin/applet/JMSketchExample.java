/*
 * Runs the sketcher applet as a desktop program. main turns the name=value arguments into a
 * parameter map. On the Swing event thread it builds a frame and gives a JMSketch a stub that
 * answers parameter lookups from that map. It then calls init and start by hand, in the order a
 * browser would.
 */
package beldetia.marvin.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Hosts the sketcher applet in a window. Each argument name=value is an applet parameter, e.g.
 * mol=CCO detach=hide preload=print,periodicSystem.
 */
public class JMSketchExample {

    public static void main(final String[] args) {
        final Map<String, String> params = new HashMap<String, String>();
        // An argument is kept only when its '=' comes after at least one character, so "=x" and
        // "mol" are skipped. Only the first '=' splits it, so "opts=a=b" maps opts to "a=b". A
        // repeated name keeps its last value.
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) {
                params.put(a.substring(0, i), a.substring(i + 1));
            }
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("JMSketch");
            JMSketch applet = new JMSketch();
            // The stub must be set before init, because init builds the panel, whose parameter
            // lookups go through the applet to this stub.
            applet.setStub(new AppletStub() {
                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    // The document base is the code base: the current working directory.
                    return getCodeBase();
                }

                public URL getCodeBase() {
                    try {
                        return new File(".").getAbsoluteFile().toURI().toURL();
                    } catch (MalformedURLException e) {
                        throw new IllegalStateException(e);
                    }
                }

                public String getParameter(String name) {
                    return params.get(name);
                }

                public AppletContext getAppletContext() {
                    return null;
                }

                public void appletResize(int width, int height) {
                    frame.setSize(width, height);
                }
            });
            frame.add(applet);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(900, 700);
            frame.setVisible(true);
            // init must run before start, because start uses the panel that init creates.
            applet.init();
            applet.start();
        });
    }
}
