package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.AtomSM;
import beldetia.struc.MolAtom;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Makes the generic atoms dialog: choosing one sets the atom mode of that query atom.
 */
public class GenericsDialogFactoryImpl implements DialogFactory {
    private static final String[][] GENERICS = {
        {"A", "Any atom"}, {"Q", "Hetero atom"}, {"X", "Halogen"}, {"M", "Metal"}};

    private SketchPanel panel;

    public void setSketchPanel(SketchPanel p) {
        panel = p;
    }

    public Object createDialog() {
        final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(panel), "Generic Atoms");
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        d.getContentPane().setLayout(new GridLayout(0, 1, 2, 2));
        for (final String[] g : GENERICS) {
            JButton b = new JButton(g[0] + " - " + g[1]);
            b.addActionListener(e -> {
                MolAtom a = new MolAtom(0);
                a.setQuery(true);
                a.setQueryLabel(g[0]);
                panel.setSketchMode(new AtomSM(panel.getEditor(), a), false, false, false, true);
                d.dispose();
            });
            d.add(b);
        }
        d.pack();
        d.setLocationRelativeTo(panel);
        return d;
    }

    public void showDialog() {
        ((JDialog) createDialog()).setVisible(true);
    }
}
