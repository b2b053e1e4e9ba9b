package beldetia.marvin.sketch.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.awt.Color;
import java.awt.Font;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The format dialog of a structure: the colour of the given molecule (a selection, in a colour set of
 * its own) or of the whole structure, and the size of the atom labels.
 */
public class FormatMoleculeDialog implements CallbackIface {
    protected SketchPanel panel;
    protected Molecule molecule;
    protected Color color;
    protected int fontSize;

    public Object callback(String method, Object arg) {
        if ("setSketchPanel".equals(method)) {
            panel = (SketchPanel) arg;
            fontSize = labelFont().getSize();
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
        final JSpinner size = new JSpinner(new SpinnerNumberModel(fontSize, 4, 72, 1));
        FormDialog d = new FormDialog(panel, "Format") {
            @Override
            protected boolean ok() {
                fontSize = (Integer) size.getValue();
                apply();
                panel.getEditor().historize(true);
                panel.repaint();
                return true;
            }
        };
        final JButton colorButton = new JButton("Colour...");
        colorButton.addActionListener(e -> {
            Color c = JColorChooser.showDialog(d, "Colour", color);
            color = c == null ? color : c;
            colorButton.setForeground(color);
        });
        d.addRow("Colour:", colorButton);
        d.addRow("Font size:", size);
        d.open(panel);
    }

    /** Colours the molecule, or the whole structure when there is none, and sizes the atom labels. */
    protected void apply() {
        if (color != null && molecule == null) {
            panel.setAtomSetColor(0, color);
            panel.setBondSetColor(0, color);
        }
        colorMolecule();
        if (fontSize != labelFont().getSize()) {
            panel.setAtomFont(labelFont().deriveFont((float) fontSize));
        }
    }

    private Font labelFont() {
        return panel.getPainterCommon().getBaseFont();
    }

    /** Puts the molecule's atoms and bonds in a new colour set of the chosen colour. */
    protected void colorMolecule() {
        if (color == null || molecule == null) {
            return;
        }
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
