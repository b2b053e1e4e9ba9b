package beldetia.marvin.sketch.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The format dialog of a structure: the colour of the given molecule (a selection, in a colour set of
 * its own) or of the whole structure, and the size of the atom labels.
 */
public class FormatMoleculeDialog implements CallbackIface {
    private static final int DEFAULT_FONT_SIZE = 12;

    protected SketchPanel panel;
    protected Molecule molecule;
    protected Color color;
    protected int fontSize = DEFAULT_FONT_SIZE;

    public Object callback(String method, Object arg) {
        if ("setSketchPanel".equals(method)) {
            panel = (SketchPanel) arg;
        } else if ("setMObjects".equals(method)) {
            setMObjects(arg);
        } else if ("setMolecule".equals(method)) {
            molecule = (Molecule) arg;
        } else if ("show".equals(method)) {
            show();
        }
        return null;
    }

    protected void setMObjects(Object objects) {
    }

    private void show() {
        final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(panel), "Format");
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final JButton colorButton = new JButton("Colour...");
        colorButton.addActionListener(e -> {
            Color c = JColorChooser.showDialog(d, "Colour", color);
            if (c != null) {
                color = c;
                colorButton.setForeground(c);
            }
        });
        final JSpinner size = new JSpinner(new SpinnerNumberModel(fontSize, 4, 72, 1));
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Colour:"));
        form.add(colorButton);
        form.add(new JLabel("Font size:"));
        form.add(size);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            fontSize = (Integer) size.getValue();
            apply();
            panel.getEditor().historize(true);
            panel.repaint();
            d.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> d.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        d.add(form, BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.pack();
        d.setLocationRelativeTo(panel);
        d.setVisible(true);
    }

    /** Colours the molecule, or the whole structure when there is none, and sizes the atom labels. */
    protected void apply() {
        if (color != null) {
            if (molecule == null) {
                panel.setAtomSetColor(0, color);
                panel.setBondSetColor(0, color);
            } else {
                colorMolecule();
            }
        }
        if (fontSize != DEFAULT_FONT_SIZE) {
            panel.setAtomFont(new Font(Font.SANS_SERIF, Font.PLAIN, fontSize));
        }
    }

    /** Puts the molecule's atoms and bonds in a new colour set. */
    protected void colorMolecule() {
        int set = 0;
        Molecule all = panel.getEditor().getMol();
        for (MolAtom a : all.getAtomArray()) {
            set = Math.max(set, a.getSetSeq());
        }
        for (MolBond b : all.getBondArray()) {
            set = Math.max(set, b.getSetSeq());
        }
        set++;
        for (MolAtom a : molecule.getAtomArray()) {
            a.setSetSeq(set);
        }
        for (MolBond b : molecule.getBondArray()) {
            b.setSetSeq(set);
        }
        panel.setAtomSetColor(set, color);
        panel.setBondSetColor(set, color);
    }
}
