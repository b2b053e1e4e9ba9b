package beldetia.marvin.paint.internal;

import beldetia.struc.MolBond;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/** Draws one bond between two screen points in the current colour of the graphics. */
public class LinePainter {
    private final double thickness;
    private final int thicknessInt;

    public LinePainter(MolPainterCommon c, PainterColors colors, double thickness, int thicknessInt) {
        this.thickness = thickness;
        this.thicknessInt = thicknessInt;
    }

    /**
     * @param side the side of the extra line of a double or aromatic bond: 1 or -1 (the side of
     *        the neighbours, inside a ring), 0 for two lines centred on the bond axis
     * @param spacing distance of parallel lines in pixels
     * @param extra a non-zero width draws one line that much wider on each side (highlight)
     */
    void bond(Graphics2D g, double x1, double y1, double x2, double y2, int type, int stereo,
              boolean bold, int side, double spacing, int extra) {
        double len = Math.hypot(x2 - x1, y2 - y1);
        double nx = (y1 - y2) / len, ny = (x2 - x1) / len;
        double w = bold ? 3 * thickness : thickness;
        if (extra > 0) {
            line(g, x1, y1, x2, y2, w + 2 * extra, null);
        } else if (type == 1 && stereo == MolBond.STEREO1_UP) {
            Path2D.Double p = new Path2D.Double();
            p.moveTo(x1, y1);
            p.lineTo(x2 + nx * spacing / 2, y2 + ny * spacing / 2);
            p.lineTo(x2 - nx * spacing / 2, y2 - ny * spacing / 2);
            p.closePath();
            g.fill(p);
        } else if (type == 1 && stereo == MolBond.STEREO1_DOWN) {
            int n = Math.max(3, (int) (len / (2 * thicknessInt + 2)));
            for (int i = 1; i <= n; i++) {
                double t = (double) i / n, h = t * spacing / 2;
                double x = x1 + t * (x2 - x1), y = y1 + t * (y2 - y1);
                line(g, x + nx * h, y + ny * h, x - nx * h, y - ny * h, thicknessInt, null);
            }
        } else if (type == 2 && side == 0) {
            double h = spacing / 2;
            line(g, x1 + nx * h, y1 + ny * h, x2 + nx * h, y2 + ny * h, w, null);
            line(g, x1 - nx * h, y1 - ny * h, x2 - nx * h, y2 - ny * h, w, null);
        } else {
            line(g, x1, y1, x2, y2, w, null);
            if (type == 2 || type == MolBond.AROMATIC) {
                float[] dash = type == 2 ? null : new float[] {(float) (3 * thickness), (float) (3 * thickness)};
                inner(g, x1, y1, x2, y2, side == 0 ? spacing : side * spacing, nx, ny, 0.12, w, dash);
            } else if (type == 3) {
                inner(g, x1, y1, x2, y2, spacing, nx, ny, 0, w, null);
                inner(g, x1, y1, x2, y2, -spacing, nx, ny, 0, w, null);
            }
        }
    }

    /** A parallel line at the signed offset d, shortened by the fraction f of the bond at each end. */
    private static void inner(Graphics2D g, double x1, double y1, double x2, double y2, double d,
                              double nx, double ny, double f, double w, float[] dash) {
        double sx = d * nx, sy = d * ny;
        double dx = (x2 - x1) * f, dy = (y2 - y1) * f;
        line(g, x1 + sx + dx, y1 + sy + dy, x2 + sx - dx, y2 + sy - dy, w, dash);
    }

    private static void line(Graphics2D g, double x1, double y1, double x2, double y2, double w, float[] dash) {
        Stroke old = g.getStroke();
        g.setStroke(new BasicStroke((float) w, dash == null ? BasicStroke.CAP_ROUND : BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10f, dash, 0f));
        g.draw(new Line2D.Double(x1, y1, x2, y2));
        g.setStroke(old);
    }
}
