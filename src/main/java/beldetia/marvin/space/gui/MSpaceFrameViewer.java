// Stand-in for the 3D space viewer, another program: a plain window that shows the structures it is given.
package beldetia.marvin.space.gui;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Stand-in for the 3D space viewer, another program: a plain window that shows each structure it
 * is given ("addMoleculeToEmptyCell") in a cell of its own, projected on the x-y plane.
 * "setSketchPanel" places the window beside the sketcher.
 */
public class MSpaceFrameViewer extends JFrame implements CallbackIface {
    private final JPanel cells = new JPanel(new GridLayout(0, 2));

    public MSpaceFrameViewer() {
        super("3D viewer (stand-in)");
        setContentPane(cells);
        setSize(500, 400);
    }

    public Object callback(String method, Object arg) {
        if ("setSketchPanel".equals(method)) {
            setLocationRelativeTo((Component) arg);
        } else if ("addMoleculeToEmptyCell".equals(method)) {
            try {
                cells.add(new Cell((Molecule) arg));
                cells.revalidate();
                cells.repaint();
            } catch (RuntimeException e) {
                return e;
            }
        }
        return null;
    }

    private static class Cell extends JPanel {
        private final MDocument doc;
        private final MolPainter painter = new MolPainter(new MolPainterCommon());

        Cell(Molecule m) {
            doc = new MDocument(m);
            setBorder(BorderFactory.createEtchedBorder());
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            painter.setBoundsFor(doc.getMainMolecule(), false, false);
            painter.setScreen(getSize());
            painter.setScale(painter.maxScale(getSize()));
            painter.paint((Graphics2D) g, doc);
        }
    }
}
