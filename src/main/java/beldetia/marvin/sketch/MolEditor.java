package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;

public class MolEditor {
    public boolean edit(int cmd) { return false; }
    public boolean edit(int cmd, boolean b) { return false; }
    public boolean edit(int cmd, int i) { return false; }
    public boolean edit(int cmd, double d) { return false; }
    public DPoint3[] getScreenSelectionHPoints() { return null; }
    public void historize(boolean b) {}
    public int findSelectionHPointsAt(DPoint3 p) { return 0; }
    public DPoint3 getScreenPointerPos() { return null; }
    public SketchCanvas getSketchCanvas() { return null; }
    public void setSketchMode(SketchMode sm, boolean b) {}
    public SketchMode getSketchMode() { return null; }
    public CallbackIface getCanvas() { return null; }
    public void updateSelectionHPoints() {}
    public MSelectionDocument getSelectionDoc() { return null; }
    public MDocument getSelectionDocument() { return null; }
    public void setDeleteRemovesTerminalAtoms(boolean b) {}
    public void initAllowedElements(String s) {}
    public void initAllowedExtraBonds(String s) {}
    public void initAllowedQueryAtoms(String s, boolean anyAtom) {}
    public void initAllowedAtomStrings(String s) {}
    public void disableSpecialNode() {}
    public void setReactionSupported(boolean b) {}
    public boolean isReactionSupported() { return false; }
    public MDocument getDocument() { return null; }
    public boolean isDocumentEdited() { return false; }
    public boolean isEmpty() { return false; }
    public Molecule getMol() { return null; }
    public void unselect() {}
    public boolean hasChanged() { return false; }
    public void savePerformed() {}
    public void mergeBrackets() {}
    public SgroupPO getSgroupPO() { return null; }
    public SgroupPO getSgroupPOfor(BondPO b) { return null; }
    public boolean hasSelection() { return false; }
    public Molecule getMolSelection() { return null; }
    public SelectionMolecule getSelectionMolecule() { return null; }
    public Object getDataSgroupObject(Object o) { return null; }
    public DataSgroup getDataSgroupObject() { return null; }
    public MObject[] getSelectedMObjects() { return null; }
    public MObject[] getMObjects() { return null; }
    public int getSelectedPointCount() { return 0; }
    public void pntAB(boolean b) {}
    public boolean canTransformStructure() { return false; }
    public boolean can3DRotateStructure() { return false; }
    public boolean can3DRotateGroup() { return false; }
    public int getMoveMode() { return 0; }
    public void setMoveMode(int mode, boolean b) {}
    public int get3DRotationMode() { return 0; }
    public void set3DRotationMode(int mode, boolean b) {}
    public Collection getSelectedStructureJoinAtoms() { return null; }
    public int setRotationAxisPoint() { return 0; }
    public MolPainter getPainter() { return null; }
    public void saveScaleToHistory(double scale) {}
    public boolean isMultipageEnabled() { return false; }
    public void updateName(Molecule m, boolean b) {}
    public Molecule getPiece() { return null; }
    public DPoint3 getPointerPos() { return null; }
    public SketchMode createSM(Molecule m) { return null; }
    public Rectangle calcMultipageBoundingRectangle() { return null; }
    public Rectangle calcMolBoundingRectangle() { return null; }
    public void setScrollBarValuesToHist(int xmin, int xmax, int ymin, int ymax) {}
    public void updateMultipage(Dimension d) {}
    public boolean isAllowed(Molecule m) { return false; }
    public void setChiralitySupport(int v) {}
    public double getStickdst() { return 0; }
    public double getMergedst() { return 0; }
    public int getUndo() { return 0; }
    public void setUndo(int d) {}
    public void clearHistory() {}
    public void setHistory(History h) {}
    public History getHistory() { return null; }
    public void setBondDraggedAlong(boolean v) {}
    public MTextBox getFocusedMTextBox() { return null; }
    public int getMolDim() { return 0; }
    public boolean isAllSelected() { return false; }
    public void setIdentityTransform() {}
    public void setDocumentEdited() {}
    public boolean canSetAbsStereo(boolean b) { return false; }
    public DPoint3 getSelectedMultipageCell() { return null; }
    public Dimension getMultipageCellBounds() { return null; }
    public double getHeightFitScale(Dimension d) { return 0; }
    public double getWidthFitScale(Dimension d) { return 0; }
    public void createMulticenter() {}
    public void addMarkushBond() {}
    public PointedObject getObjectForPopup() { return null; }
    public boolean setHistorizeEnabled(boolean b) { return false; }
    public void historizeAfterZoom(boolean b, MoleculeGraph[] g) {}
    public Object getObjectAtPointer() { return null; }
}
