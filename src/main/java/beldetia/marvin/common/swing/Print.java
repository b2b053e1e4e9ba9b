/*
 * Prints the main molecule of a document on one page. The callback stores the painting settings
 * and the document, and its "print" command opens a printer dialog. The printer job then calls
 * print(Graphics, PageFormat, int), which paints page 0 with a new painter fitted to the imageable
 * area.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MDocument;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * The print module: "setAtomSize", "setBondSpacing", "setDispopts" and "setDocument" set what is
 * printed, "print"(panel) asks for a printer and prints the document's structure on one page,
 * fitted to it and at most at the sketcher's default scale.
 */
public class Print implements CallbackIface, Printable {
    /**
     * Caps the pixels per Angstrom at the painter's default scale, so a small structure is not
     * enlarged to fill the page.
     */
    private static final double MAX_SCALE = 28;
    private double atomSize;
    private double bondSpacing;
    private int dispopts;
    private MDocument doc;

    public Object callback(String method, Object arg) {
        if ("setAtomSize".equals(method)) {
            atomSize = ((Number) arg).doubleValue();
        } else if ("setBondSpacing".equals(method)) {
            bondSpacing = ((Number) arg).doubleValue();
        } else if ("setDispopts".equals(method)) {
            dispopts = ((Number) arg).intValue();
        } else if ("setDocument".equals(method)) {
            doc = (MDocument) arg;
        } else if ("print".equals(method)) {
            PrinterJob job = PrinterJob.getPrinterJob();
            // The job calls print below for each page index until it returns NO_SUCH_PAGE.
            job.setPrintable(this);
            try {
                if (job.printDialog()) {
                    job.print();
                }
            } catch (PrinterException e) {
                ((MolPanel) arg).getErrorDisplay().error("Printing failed: " + e.getMessage(), e);
            }
        }
        return null;
    }

    public int print(Graphics g, PageFormat pf, int page) {
        // Page 0 is the only page, and nothing is printed without a document or a main molecule.
        if (page > 0 || doc == null || doc.getMainMolecule() == null) {
            return NO_SUCH_PAGE;
        }
        MolPainterCommon common = new MolPainterCommon();
        common.setDispopts(dispopts);
        MolPainter p = new MolPainter(common);
        p.setAtomSize(atomSize);
        p.setBondSpacing(bondSpacing);
        Dimension d = new Dimension((int) pf.getImageableWidth(), (int) pf.getImageableHeight());
        // The scale comes from the atoms alone, while paint centres on the atoms together with the
        // objects.
        p.setBoundsFor(doc.getMainMolecule(), false, false);
        p.setScreen(d);
        // For example, a 468 x 648 area and a structure 10 x 5 Angstrom wide give min(468/11.54,
        // 648/6.54) ≈ 40.6, which is capped to 28.
        p.setScale(Math.min(MAX_SCALE, p.maxScale(d)));
        // Painting on a translated copy keeps the printer's graphics transform unchanged.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        p.paint(g2, doc);
        g2.dispose();
        return PAGE_EXISTS;
    }
}
