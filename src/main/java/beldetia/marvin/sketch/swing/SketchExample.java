package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.UserSettings;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The README's example: a window holding a sketcher panel. An optional argument, a file name or a
 * SMILES string, is loaded into it.
 */
public class SketchExample {

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Sketch");
                SketchPanel panel = new SketchPanel(frame, 2, frame.getRootPane(), new UserSettings());
                panel.init();
                panel.startstop(false);
                frame.add(panel);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(900, 700);
                frame.setVisible(true);
                if (args.length > 0 && new File(args[0]).isFile()) {
                    panel.setMol(new File(args[0]), null);
                } else if (args.length > 0) {
                    panel.setMol(args[0], null);
                }
            }
        });
    }
}
