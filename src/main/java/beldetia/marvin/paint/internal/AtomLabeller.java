package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Atom labels: element symbol (or contracted S-group name) with implicit hydrogens, charge,
 * radical dots, lone pairs, atom map number and the valence error mark.
 */
public class AtomLabeller {
    private final MolPainterCommon common;
    private Molecule mol;

    public AtomLabeller(MolPainterCommon c) {
        common = c;
    }

    public void setMol(Molecule m) {
        mol = m;
    }

    /** The symbol drawn at the atom, or null where only bonds meet. */
    String getSymbol(MolAtom a) {
        if (mol != null && mol.getDim() == 3 && !common.isAtomSymbolsVisible3D()
                || a.getAtno() == 6 && a.getBondCount() > 0 && (common.getDispopts() & MolPainterCommon.CARBON_VISIBLE) == 0) {
            return null;
        }
        return a.getSymbol();
    }

    /** How far bonds stop short of the atom point, in pixels. */
    double clipRadius(MolAtom a, Font f) {
        return getSymbol(a) == null ? 0 : 0.6 * f.getSize2D();
    }

    /** True when bonds, charge and radical need more valence than the element has (the model's implicit H rule). */
    boolean hasValenceError(MolAtom a) {
        int z = a.getAtno(), v = PeriodicSystem.getValence(z), c = a.getCharge();
        if (v == 0 || a.isQuery()) {
            return false;
        }
        boolean boronGroup = z == 5 || z == 13 || z == 31 || z == 49 || z == 81;
        v = v == 4 ? v - Math.abs(c) : boronGroup ? v - c : v + c;
        if (c == 0 && (z >= 15 && z <= 17 || z >= 33 && z <= 35 || z >= 51 && z <= 53)) {
            v += (7 - v) / 2 * 2;
        }
        double sum = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            int t = a.getBond(i).getType();
            sum += t == MolBond.AROMATIC ? 1.5 : t;
        }
        return (int) sum + a.getRadical() > v;
    }

    /** Draws the label of atom a centred on the screen point (x, y) in the current colour. */
    void paint(Graphics2D g, MolAtom a, double x, double y, Font f, PainterColors colors) {
        String sym = getSymbol(a);
        float size = f.getSize2D();
        Font small = f.deriveFont(0.65f * size);
        FontMetrics fm = g.getFontMetrics(f), sm = g.getFontMetrics(small);
        float base = (float) (y + 0.36 * size);
        double left = x, right = x + 0.25 * size;
        if (sym != null) {
            int w = fm.stringWidth(sym);
            left = x - w / 2.0;
            right = left + w;
            g.setFont(f);
            g.drawString(sym, (float) left, base);
            int h = common.isImplicitHShown(a) ? a.getImplicitHcount() : 0;
            if (h > 0) {
                String n = h > 1 ? String.valueOf(h) : "";
                int hw = fm.stringWidth("H") + sm.stringWidth(n);
                double hx = hOnLeft(a) ? left - hw : right;
                g.drawString("H", (float) hx, base);
                g.setFont(small);
                g.drawString(n, (float) hx + fm.stringWidth("H"), base + 0.25f * size);
                left = Math.min(left, hx);
                right = Math.max(right, hx + hw);
            }
        }
        g.setFont(small);
        int c = a.getCharge();
        if (c != 0) {
            String s = (Math.abs(c) > 1 ? String.valueOf(Math.abs(c)) : "") + (c > 0 ? "+" : "-");
            g.drawString(s, (float) right, (float) (y - 0.2 * size));
        }
        if (a.getAtomMap() > 0) {
            String s = String.valueOf(a.getAtomMap());
            g.drawString(s, (float) left - sm.stringWidth(s), base + 0.25f * size);
        }
        int dots = a.getRadical();
        double r = 0.08 * size;
        for (int i = 0; i < dots; i++) {
            double dx = (i - (dots - 1) / 2.0) * 3 * r;
            g.fill(new Ellipse2D.Double(x + dx - r, y - 0.75 * size - r, 2 * r, 2 * r));
        }
        // lone pairs: two dots a pair, left, right, below, above, the sides farthest from the bonds first
        double[][] dirs = {{-1, 0}, {1, 0}, {0, 1}, {0, -1}};
        Arrays.sort(dirs, (u, w) -> Double.compare(crowding(a, u), crowding(a, w)));
        for (int i = 0; i < Math.min(a.getLonePairs(), 4); i++) {
            double[] d = dirs[i];
            double cx = d[0] < 0 ? left - 2 * r : d[0] > 0 ? right + 2 * r : x, cy = y + d[1] * 0.75 * size;
            for (int s = -1; s <= 1; s += 2) {
                g.fill(new Ellipse2D.Double(cx + s * d[1] * 1.5 * r - r, cy + s * d[0] * 1.5 * r - r, 2 * r, 2 * r));
            }
        }
        if (common.isValenceErrorShown() && hasValenceError(a)) {
            g.setColor(colors.getErrorColor());
            if (sym != null) {
                g.draw(new Line2D.Double(left, base + 2, right, base + 2));
            } else {
                g.draw(new Rectangle2D.Double(x - 0.4 * size, y - 0.4 * size, 0.8 * size, 0.8 * size));
            }
        }
    }

    /** The largest cosine between the screen direction d and a bond of a (-1 with no bonds). */
    private static double crowding(MolAtom a, double[] d) {
        double c = -1;
        for (MolAtom l : a.getLigands()) {
            double dx = l.getX() - a.getX(), dy = a.getY() - l.getY(), n = Math.hypot(dx, dy);
            if (n > 0) c = Math.max(c, (dx * d[0] + dy * d[1]) / n);
        }
        return c;
    }

    /** Hydrogens go to the left when the bonds lead to the right. */
    private static boolean hOnLeft(MolAtom a) {
        double dx = 0;
        for (MolAtom l : a.getLigands()) {
            dx += l.getX() - a.getX();
        }
        return dx > 0.1;
    }
}
