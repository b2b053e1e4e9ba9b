package beldetia.marvin.common.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JToggleButton;

/** A toggle button showing a molecule, drawn by a MolPainter inside a fixed margin. */
public class MolButton extends JToggleButton {
    private static final int MARGIN = 4;

    private Molecule mol;
    private MolPainter painter;
    private final int frame;
    private double rotDiff;

    /** @param frameWidth width of the frame drawn around the picture while the button is selected */
    public MolButton(Molecule m, int frameWidth) {
        mol = m;
        frame = frameWidth;
    }

    /** The part of a button of size d that the molecule is painted in. */
    public static Dimension paintSize(Dimension d) {
        return new Dimension(Math.max(0, d.width - 2 * MARGIN), Math.max(0, d.height - 2 * MARGIN));
    }

    /** Tilt of a 3D molecule about the x and y axes (radians), so its depth shows. */
    public void setRotDiff(double r) {
        rotDiff = r;
    }

    public void setMol(Molecule m) {
        mol = m;
        repaint();
    }

    public void setPainter(MolPainter p) {
        painter = p;
        repaint();
    }

    public void setReqSize(Dimension d) {
        setPreferredSize(d);
        revalidate();
    }

    /** Style 2 is flat: no border, focus mark or look-and-feel background; others are plain buttons. */
    public void setStyle(int s) {
        boolean flat = s == 2;
        setBorderPainted(!flat);
        setContentAreaFilled(!flat);
        setFocusPainted(!flat);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        MDocument doc = mol == null ? null : mol.getDocument();
        if (painter == null || doc == null) {
            return;
        }
        Dimension d = paintSize(getSize());
        Graphics2D g2 = (Graphics2D) g.create(MARGIN, MARGIN, d.width, d.height);
        if (mol.getDim() == 3) {
            painter.getRTransformRef().setRotation(1, 1, 0, rotDiff);
        } else {
            painter.getRTransformRef().setIdentity();
        }
        painter.setScreen(d);
        g2.setColor(painter.getBackground());
        g2.fillRect(0, 0, d.width, d.height);
        painter.paint(g2, doc);
        if (isSelected() && frame > 0) {
            g2.setColor(painter.getColors().getSelectionColor());
            g2.setStroke(new BasicStroke(frame));
            g2.drawRect(frame / 2, frame / 2, d.width - frame, d.height - frame);
        }
        g2.dispose();
    }
}
