/*
 * Works on a copy of the molecule on a worker thread: cleans it in 3D, picks the single bonds that
 * join two non-terminal atoms outside any ring, then makes random trials that turn each such bond
 * by 0, 120 or 240 degrees and keeps the trials without clashes. The cleaned molecule comes first
 * in the list, and the dialog built on the event thread draws whichever entry is selected.
 */
package beldetia.marvin.view.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows a few 3D conformers of a molecule in a small window: one built by CDK's model builder,
 * the others by turning its rotatable bonds to staggered angles without atom clashes.
 */
public class ShowConformers extends MarvinModule {

    private static final int COUNT = 5;
    /**
     * Upper bound on the trials; if they all clash, fewer than COUNT conformers come back.
     */
    private static final int ATTEMPTS = 50;
    private static final double CLASH_DISTANCE = 1.2;

    private final Molecule molecule;
    private final MolPanel panel;
    private final ErrorDisplay errorDisplay;

    public ShowConformers(int icell, Molecule m, MolPanel panel, ErrorDisplay errorDisplay) {
        this.molecule = m;
        this.panel = panel;
        this.errorDisplay = errorDisplay;
    }

    /**
     * Generates the conformers on a worker thread and opens the window on the event thread.
     */
    public void modfunc(Object arg) {
        // Cleaning and rotating change only this copy, never the molecule the module was created
        // with.
        final Molecule m = molecule.cloneMolecule();
        new Thread(new Runnable() {
            public void run() {
                try {
                    final List<Molecule> confs = generate(m);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            show(confs);
                        }
                    });
                } catch (RuntimeException e) {
                    // ErrorDisplay prints the error here and posts its own window to the event
                    // thread.
                    errorDisplay.error(e);
                }
            }
        }, "Conformers").start();
    }

    static List<Molecule> generate(Molecule m) {
        Cleaner.clean(m, 3, null);
        List<Molecule> confs = new ArrayList<Molecule>();
        confs.add(m);
        List<MolBond> rotatable = new ArrayList<MolBond>();
        for (MolBond b : m.getBondArray()) {
            // If atom1 can be reached from atom2 without crossing b, then b lies in a ring, where
            // turning one side would tear the ring apart.
            if (b.getType() == 1 && b.getAtom1().getBondCount() > 1 && b.getAtom2().getBondCount() > 1
                    && !side(b).contains(b.getAtom1())) {
                rotatable.add(b);
            }
        }
        // With a fixed seed, the same molecule gives the same conformers every time.
        Random random = new Random(1);
        // With no rotatable bond, only the cleaned molecule is returned.
        for (int t = 0; t < ATTEMPTS && confs.size() < COUNT && !rotatable.isEmpty(); t++) {
            Molecule c = m.cloneMolecule();
            for (int i = 0; i < rotatable.size(); i++) {
                // Takes the bond of the copy c that sits at the index the rotatable bond has in m.
                MolBond b = c.getBond(m.indexOf(rotatable.get(i)));
                // nextInt(3) gives 0, 1 or 2, that is 0°, 120° or 240°; each turn starts from the
                // positions left by the earlier turns.
                rotate(b, Math.toRadians(120 * random.nextInt(3)));
            }
            if (!clashes(c)) {
                confs.add(c);
            }
        }
        return confs;
    }

    /** The atoms on the atom2 side of b. */
    private static Set<MolAtom> side(MolBond b) {
        // Depth-first walk from atom2 that never crosses b; the returned set includes atom2
        // itself.
        Set<MolAtom> seen = new HashSet<MolAtom>();
        List<MolAtom> stack = new ArrayList<MolAtom>();
        stack.add(b.getAtom2());
        seen.add(b.getAtom2());
        while (!stack.isEmpty()) {
            MolAtom a = stack.remove(stack.size() - 1);
            for (int i = 0; i < a.getBondCount(); i++) {
                MolAtom l = a.getLigand(i);
                // add returns false for an atom already met, so each atom is pushed only once.
                if (a.getBond(i) != b && seen.add(l)) {
                    stack.add(l);
                }
            }
        }
        return seen;
    }

    private static void rotate(MolBond b, double angle) {
        DPoint3 p1 = b.getAtom1().getLocation();
        DPoint3 axis = b.getAtom2().getLocation();
        axis.subtract(p1);
        // Divides by the bond length (the distance to the origin), giving a unit axis from atom1
        // to atom2.
        axis.scale(1 / axis.distance(new DPoint3()));
        CTransform3D t = new CTransform3D();
        t.setTranslation(p1.x, p1.y, p1.z);
        CTransform3D r = new CTransform3D();
        r.setRotation(axis.x, axis.y, axis.z, angle);
        t.mul(r);
        CTransform3D back = new CTransform3D();
        back.setTranslation(-p1.x, -p1.y, -p1.z);
        // Translate by p1, rotate, then translate by −p1: together a rotation about the axis
        // through p1.
        t.mul(back);
        // atom2 lies on the axis and stays put; atom1's side is not moved.
        for (MolAtom a : side(b)) {
            DPoint3 p = a.getLocation();
            t.transform(p);
            a.setLocation(p);
        }
    }

    /** True when two atoms that are neither bonded nor share a neighbour come too close. */
    private static boolean clashes(Molecule c) {
        MolAtom[] atoms = c.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            for (int j = i + 1; j < atoms.length; j++) {
                // Tests every unordered pair once (j > i); a pair clashes only when it is close,
                // unbonded and has no common neighbour.
                if (atoms[i].getLocation().distance(atoms[j].getLocation()) < CLASH_DISTANCE
                        && atoms[i].getBondTo(atoms[j]) == null && !shareLigand(atoms[i], atoms[j])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shareLigand(MolAtom a, MolAtom b) {
        // True when some neighbour of a is bonded to b, that is, when a and b are two bonds apart.
        for (MolAtom l : a.getLigands()) {
            if (l.getBondTo(b) != null) {
                return true;
            }
        }
        return false;
    }

    private void show(final List<Molecule> confs) {
        String[] names = new String[confs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Conformer " + (i + 1);
        }
        final JList<String> list = new JList<String>(names);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JComponent view = new JComponent() {
            protected void paintComponent(Graphics g) {
                int i = list.getSelectedIndex();
                if (i >= 0) {
                    paintMolecule((Graphics2D) g, confs.get(i), getWidth(), getHeight());
                }
            }
        };
        view.setPreferredSize(new Dimension(320, 320));
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                view.repaint();
            }
        });
        // Selecting the first entry before the dialog shows makes the cleaned molecule appear at
        // once.
        list.setSelectedIndex(0);
        // StructureCommandsTest finds this window by its title "Conformers"; the list's scroll
        // pane is the first component added to it.
        JDialog d = new JDialog(SwingUtilities.getWindowAncestor(panel), "Conformers");
        d.getContentPane().add(new JScrollPane(list), BorderLayout.WEST);
        d.getContentPane().add(view, BorderLayout.CENTER);
        d.pack();
        d.setLocationRelativeTo(panel);
        d.setVisible(true);
    }

    /** Bonds as lines and element symbols other than carbon, projected on the xy plane. */
    private static void paintMolecule(Graphics2D g, Molecule m, int w, int h) {
        if (m.isEmpty()) {
            return;
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double[] b = m.getBounds();
        // Fits the x and y spans into the size less 40 px, leaving 20 px on each side; a span
        // under 1 counts as 1, so a single atom doesn't divide by zero. For 320×320 and spans of 4
        // by 2: s = min(280/4, 280/2) = 70.
        double s = Math.min((w - 40) / Math.max(b[2] - b[0], 1), (h - 40) / Math.max(b[3] - b[1], 1));
        double ox = w / 2.0 - s * (b[0] + b[2]) / 2;
        // Centres the bounds; y is subtracted below because screen y grows downward.
        double oy = h / 2.0 + s * (b[1] + b[3]) / 2;
        for (MolBond bond : m.getBondArray()) {
            MolAtom a1 = bond.getAtom1();
            MolAtom a2 = bond.getAtom2();
            g.drawLine((int) (ox + s * a1.getX()), (int) (oy - s * a1.getY()),
                    (int) (ox + s * a2.getX()), (int) (oy - s * a2.getY()));
        }
        for (MolAtom a : m.getAtomArray()) {
            if (a.getAtno() != 6) {
                // The offsets −4 and +5 roughly centre the label on the atom; atoms with atomic
                // number 6 (carbon) get no label.
                g.drawString(a.getSymbol(), (int) (ox + s * a.getX()) - 4, (int) (oy - s * a.getY()) + 5);
            }
        }
    }
}
