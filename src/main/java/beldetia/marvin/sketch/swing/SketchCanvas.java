package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JPanel;

public class SketchCanvas extends JPanel implements PropertyChangeListener {
    public SketchCanvas(SketchPanel p) {}
    public MolEditor getEditor() { return null; }
    public void setAtomAndBondSizes(double atomSize, double bondSpacing) {}
    public void setPrefsize(Dimension d) {}
    public void undo() {}
    public void redo() {}
    public void stop() {}
    public Molecule getMol() { return null; }
    public Molecule getPiece() { return null; }
    public void delSel() {}
    public void reset() {}
    public void selectAll() {}
    public void mapAtoms(int method) {}
    public void unmapAtoms() {}
    public void aromatize(int method) {}
    public void dearomatize() {}
    public void hydrogenize(int i, boolean v) {}
    public MolPainter getPainter() { return null; }
    public void saveImage() {}
    public Point getCorner() { return null; }
    public void setCorner(int x, int y, boolean addToHist) {}
    public void setSketchMode(SketchMode sm, boolean b) {}
    public void setMol(Molecule m) {}
    public void setCleanedMol(Molecule m) {}
    public void showObjectPropertiesDialog(MObject[] objs) {}
    public void propertyChange(PropertyChangeEvent e) {}
}
