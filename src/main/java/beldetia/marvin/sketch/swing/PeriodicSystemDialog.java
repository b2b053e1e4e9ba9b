/*
 * A dialog of toggle buttons, one per element, laid out on a grid bag by period and by position
 * within the period. They share a ButtonGroup, so at most one stays pressed. Clicking a button
 * sets an atom sketch mode for that element on the panel, and setMolecule presses the button of a
 * single-atom molecule. The dialog hides itself when the panel stops showing.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.AtomSM;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The periodic table: clicking an element sets the atom mode of that element.
 */
public class PeriodicSystemDialog extends JDialog {
    /** Atomic number of the first element of each period. */
    private static final int[] PERIOD_START = {1, 3, 11, 19, 37, 55, 87};

    private final ButtonGroup group = new ButtonGroup();
    /**
     * Indexed by atomic number, so slot 0 stays unused.
     */
    private final JToggleButton[] buttons = new JToggleButton[PeriodicSystem.getElementCount() + 1];

    public PeriodicSystemDialog(final SketchPanel panel) {
        super(SwingUtilities.getWindowAncestor(panel), "Periodic Table");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(1, 1, 1, 1);
        for (int z = 1; z < buttons.length; z++) {
            final int atno = z;
            int period = 0;
            // The period is the last one whose start is not above z; e.g. z=26 lies between 19 and
            // 37, so period 3, position 7.
            while (period + 1 < PERIOD_START.length && z >= PERIOD_START[period + 1]) {
                period++;
            }
            int pos = z - PERIOD_START[period];
            c.gridy = period;
            if (period == 0) {
                // The first period's two elements sit at the far left and far right columns.
                c.gridx = pos == 0 ? 0 : 17;
            } else if (period < 3) {
                // Periods 1 and 2 put two elements at the left, then leave a gap of ten; e.g. z=5
                // has position 2, column 12.
                c.gridx = pos < 2 ? pos : pos + 10;
            } else if (period < 5 || pos < 2) {
                // Periods 3 and 4, and the first two positions of later periods, take the column
                // of their position.
                c.gridx = pos;
            } else if (pos < 17) {
                // lanthanides and actinides in two rows below the table
                c.gridy = period + 3;
                // E.g. z=58 is period 5, position 3, so row 8, column 4.
                c.gridx = pos + 1;
            } else {
                // After the 14 positions moved below, the row resumes; e.g. position 17 goes to
                // column 3.
                c.gridx = pos - 14;
            }
            JToggleButton b = new JToggleButton(PeriodicSystem.getSymbol(z));
            b.setMargin(new Insets(2, 2, 2, 2));
            // atno is a per-button copy, because the lambda cannot capture the changing loop
            // variable.
            b.addActionListener(e -> panel.setSketchMode(
                    new AtomSM(panel.getEditor(), new MolAtom(atno)), false, false, false, true));
            group.add(b);
            buttons[z] = b;
            getContentPane().add(b, c);
        }
        pack();
        setLocationRelativeTo(panel);
        // Hiding it when the panel stops showing lets the panel's listener on this dialog drop it.
        panel.addHierarchyListener(e -> {
            // Only a change to not showing closes the dialog.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !panel.isShowing()) {
                close();
            }
        });
    }

    public void open() {
        setVisible(true);
    }

    public void close() {
        setVisible(false);
    }

    /** Shows the element of a single-atom molecule as chosen; anything else releases the buttons. */
    public void setMolecule(Molecule m) {
        // Anything but a single-atom molecule gives z 0.
        int z = m != null && m.isAtom() ? m.getAtom(0).getAtno() : 0;
        // Atomic numbers without a button release all buttons as well.
        if (z > 0 && z < buttons.length) {
            buttons[z].setSelected(true);
        } else {
            releaseAll();
        }
    }

    public void releaseAll() {
        group.clearSelection();
    }
}
