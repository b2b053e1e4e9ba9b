package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MNameTextBox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class MolPainter {
    public MolPainter(MolPainterCommon c) {}
    public PainterColors getColors() { return null; }
    public void ringAround(DPoint3 p1, DPoint3 p2, double r, Graphics2D g) {}
    public void calcGP(DPoint3 p) {}
    public void recalcScreenCoords(Molecule m) {}
    public MolPainterCommon getCommon() { return null; }
    public double getLineThickness() { return 0; }
    public int getLineThicknessAsInt() { return 0; }
    public void bondLine(Graphics2D g, LinePainter lp, Molecule m, MolBond b, int i, AtomLabeller al, MDocument doc, int j, Object k) {}
    public void resetMolPainter() {}
    public void setBoundsFor(MDocument doc) {}
    public void setBoundsFor(Molecule m, boolean a, boolean b) {}
    public void setScreen(Dimension d) {}
    public double maxScale(Dimension d) { return 0; }
    public void setScale(double s) {}
    public double getScale() { return 0; }
    public void resetFonts() {}
    public CTransform3D getRTransformRef() { return null; }
    public Rectangle getBoundsFor(MDocument doc, int scale) { return null; }
    public void alignNameBox(Object a, Molecule m, MNameTextBox tb) {}
    public void setCentralized(boolean b) {}
    public Rectangle fitFragment(MoleculeGraph[] frags, int id, Dimension canvasSize) { return null; }
    public Dimension calcMolMultipageRectangle(MDocument doc) { return null; }
    public Dimension calcMolMultipageBoundingRectangle(MDocument doc) { return null; }
    public Color getBackground() { return null; }
    public void setBackground(Color c) {}
    public void setAtomSize(double s) {}
}
