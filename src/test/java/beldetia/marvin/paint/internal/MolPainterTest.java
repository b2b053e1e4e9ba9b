/*
 * Checks MolPainter with its MolPainterCommon settings: how model points map to pixels and back,
 * that the drawing scales linearly, when valence errors turn red, and where sgroup data goes. The
 * draw helper paints on a white 400×300 image with a fixed corner and measures the result.
 */
package beldetia.marvin.paint.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class MolPainterTest {

    @Test
    public void screenCoordinatesFlipYAndInvertExactly() {
        MolPainter p = new MolPainter(new MolPainterCommon());
        p.setScale(56);
        p.setCorner(-2, 3);
        DPoint3 q = new DPoint3(1, 1, 0);
        // With scale 56 and corner (−2, 3): x = (1 − (−2))·56 = 168 and y = (3 − 1)·56 = 112, so y
        // is flipped.
        p.calcGP(q);
        assertEquals(168, q.x, 1e-9);
        assertEquals(112, q.y, 1e-9);
        DPoint3 back = p.screenToModel(q.x, q.y);
        assertEquals(1, back.x, 1e-9);
        assertEquals(1, back.y, 1e-9);
    }

    /** Width of the non-white pixels, and whether any pixel is red (the valence error mark). */
    private static int[] draw(MolPainter p, MDocument doc) {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        // The same corner is used on every call, so widths from separate calls can be compared.
        p.setCorner(-1, 2);
        p.paint(g, doc);
        int min = 400, max = -1, red = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Drops the alpha bits before comparing with white.
                int rgb = img.getRGB(x, y) & 0xffffff;
                if (rgb != 0xffffff) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
                Color c = new Color(rgb);
                red |= c.getRed() > 200 && c.getGreen() < 90 && c.getBlue() < 90 ? 1 : 0;
            }
        }
        // With no coloured pixel at all, the width is −1 − 400 = −401.
        return new int[] {max - min, red};
    }

    @Test
    public void doublingTheScaleDoublesTheDrawingAndMaxScaleFits() {
        Molecule m = new Molecule();
        MolAtom a = new MolAtom(6, 0, 0, 0), b = new MolAtom(6, 3.08, 0, 0);
        m.add(a);
        m.add(b);
        m.add(new MolBond(a, b, 2));
        MDocument doc = new MDocument(m);
        MolPainter p = new MolPainter(new MolPainterCommon());
        p.setScale(28);
        int w1 = draw(p, doc)[0];
        p.setScale(56);
        int w2 = draw(p, doc)[0];
        // Going from scale 28 to 56 should double the pixel width, within 5 %.
        assertEquals(2.0, (double) w2 / w1, 0.05);
        p.setBoundsFor(m, false, false);
        // Fitting into 100 px expects 100 / (3.08 + 1.54) ≈ 21.65, that is, the x span plus one
        // length of 1.54.
        assertEquals(100 / (3.08 + 1.54), p.maxScale(new Dimension(100, 400)), 1e-9);
    }

    @Test
    public void valenceErrorsAreMarkedOnlyWhenVisible() {
        Molecule m = new Molecule();
        MolAtom n = new MolAtom(7, 0, 0, 0);
        m.add(n);
        for (int i = 0; i < 4; i++) {
            // Four carbons about 90° apart give the nitrogen four bonds.
            MolAtom c = new MolAtom(6, Math.cos(i * 1.57), Math.sin(i * 1.57), 0);
            m.add(c);
            m.add(new MolBond(n, c));
        }
        MDocument doc = new MDocument(m);
        MolPainterCommon common = new MolPainterCommon();
        MolPainter p = new MolPainter(common);
        assertEquals(0, draw(p, doc)[1]);
        common.setErrorVisible(true);
        assertEquals(1, draw(p, doc)[1]);
        // A nitrogen with a positive charge and four bonds counts as valid, so the red mark goes
        // away.
        n.setCharge(1);
        assertEquals(0, draw(p, doc)[1]);
    }

    @Test
    public void dataOfNoAtomsIsDrawnBelowTheStructure() {
        Molecule m = new Molecule();
        m.add(new MolAtom(8, 0, 0, 0));
        MDocument doc = new MDocument(m);
        MolPainter p = new MolPainter(new MolPainterCommon());
        int w = draw(p, doc)[0];
        DataSgroup d = new DataSgroup(m);
        d.setFieldValue("a long value of the whole structure");
        m.addSgroup(d);
        // The data text adds more than 50 px of width.
        assertTrue(draw(p, doc)[0] > w + 50);
    }
}
