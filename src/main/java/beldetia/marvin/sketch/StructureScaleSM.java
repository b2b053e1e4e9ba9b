/*
 * Scales the current selection by dragging one of the four corner handles around it. pointerMove
 * finds the handle under the pointer and sets a resize cursor, or hands control back to the parent
 * mode when none is hit. buttonDown records the corner positions, box size and bond length at the
 * press and picks the opposite corner as the fixed point. Each pointerDrag turns the pointer's
 * offset from the grabbed corner into a scale factor, applies it to the selection document about
 * that fixed point, and stores the new bond length that paintScaleFactor shows as a percentage.
 * buttonUp adds a history step only if the grabbed corner actually moved.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MSelectionDocument;

import java.awt.Cursor;
import java.awt.Graphics2D;

/**
 *   If no atom or bond has been selected, the whole molecule has to be
 *   scaled. If only a partial structure has been selected, only the selected
 *   structure has to be scaled. This activity is switched over here,
 *   being a subclass of AbstractSelectSM.
 *   */

public class StructureScaleSM extends AbstractSelectSM {

	/**
	 * Indices into the handle array from getScreenSelectionHPoints, so opposite corners always
	 * differ by 2.
	 */
	private static final int rightTopCorner     = 3;
	private static final int rightBottomCorner = 2;
	private static final int leftBottomCorner  = 1;
	private static final int leftTopCorner     = 0;

	/**
	 * Below this bond length a shrinking drag yields scale 0, which pointerDrag ignores.
	 */
	private static final double minimum_bond_length = 0.3;

	private static final long serialVersionUID = -5812587422334679984L;

	private MSelectionDocument selDoc = null;  // references the selection doc of docdata
	private SketchMode parentSM = null;        // the sketch mode on which invoked this class
	private Cursor cursor;                     // cursor for SelectionHPoints
	private DPoint3[] selectionHStartPs;       // this path points contain actual selection coordinates
	/**
	 * Set by pointerMove and used by every later call, so pointerMove must run before a press.
	 */
	private int actualCornerInd;               // index of path where mouse point was catched on pointer move
	private int scaleOrigoInd;
  /**
   * Bond length at button press; paintScaleFactor divides by it.
   */
  private double startScale;
  /**
   * Bond length after the last applied drag.
   */
  private double scaleFact;
	/**
	 * Box width and height at button press, compared with the current size to see which axis has
	 * changed.
	 */
	private double startDx;
	private double startDy;
	private final static char PERCENT_CHAR = '%'; // percent char

	public StructureScaleSM(MolEditor e, MSelectionDocument selDocument) {
		super(e);
		selDoc = selDocument;
	}

	public StructureScaleSM(SketchMode parentSketchMode, MSelectionDocument selDocument) {
		this(parentSketchMode.getEditor(), selDocument);
    parentSM = parentSketchMode;
  }

	/**
	 * Takes a clone of the editor's current selection document, not the source's selDoc, and
	 * leaves parentSM null.
	 */
	public StructureScaleSM(StructureScaleSM so) {
		super(so);
		selDoc = (MSelectionDocument)so.getEditor().getSelectionDoc().cloneDocument();
	}

/////////////////////// Overridden methods ///////////////////////

	public boolean containedObjectEquals(SketchMode o) {
		// Any two instances of this class compare equal; no state is compared.
		return (o != null) && o.getClass() == getClass();
	}

	public Object clone() {
		return new StructureScaleSM(this);
	}

	public int /*outcome*/ buttonDown(boolean dblClick, int mod) {
		MolEditor med = getEditor();
		selectionHStartPs = med.getScreenSelectionHPoints();
		startDx = selectionHStartPs[rightTopCorner].x - selectionHStartPs[leftTopCorner].x;
    startDy = selectionHStartPs[leftTopCorner].y - selectionHStartPs[leftBottomCorner].y;
    startScale = selDoc.getMainMoleculeGraph().bondlength();

		// Maps the grabbed corner to its opposite: 0 gives 2 and 1 gives 3, while 2 and 3 give 4
		// and 5, less 4, so 0 and 1.
		scaleOrigoInd = actualCornerInd + 2;
		if(actualCornerInd == rightBottomCorner || actualCornerInd == rightTopCorner) {
			scaleOrigoInd -= 4;
		}
		// Out-of-range indices fall back to the left bottom corner.
		scaleOrigoInd = scaleOrigoInd >= 0 && scaleOrigoInd < 4 ? scaleOrigoInd : leftBottomCorner;

		return 0;
	}

	public int /*outcome*/ buttonUp(int mod, boolean doHist) {
		// Needs buttonDown to have filled selectionHStartPs and actualCornerInd to index a handle.
		if(selectionHStartPs[actualCornerInd].distance2D(getEditor().getScreenSelectionHPoints()[actualCornerInd]) > 0 && doHist) {
			getEditor().historize(false);
    }
    return 0;
	}

	public boolean /*outcome*/ pointerMove(int mod) {
		MolEditor med = getEditor();
    if((actualCornerInd = med.findSelectionHPointsAt(med.getScreenPointerPos())) != -1) {
			SketchCanvas canvas = med.getSketchCanvas();
			if(actualCornerInd == leftTopCorner || actualCornerInd == rightBottomCorner) {
				cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			}
			else if(actualCornerInd == leftBottomCorner || actualCornerInd == rightTopCorner) {
				cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			}
			canvas.setCursor(cursor);
		}
		else {
			// The pointer left every handle, so control returns to the mode that opened this one.
			med.setSketchMode(parentSM, false);
			SketchPanel span = (SketchPanel)med.getCanvas().callback("getPanel", null);
			span.initCursor();
		}
		return true;
	}

	public boolean /*outcome*/ pointerDrag(int modifiers) {
		MolEditor med = getEditor();
    double scale = getScaleFactor(med.getScreenSelectionHPoints());
		// A lone atom and a zero factor (a blocked shrink or an unusable size) both leave the
		// structure untouched.
		if( selDoc == null || selDoc.isEmpty() || (selDoc.getMainMoleculeGraph().isAtom() && selDoc.getObjectCount() == 1)
           || Math.abs(0-scale) < 1e-8) {
			setupCursor();
      return false;
    }
    setupCursor();
    DPoint3[] cornerPs = med.getScreenSelectionHPoints();
    // The fixed corner is moved to the origin, scaled there, then moved back to where it was at
    // button press, so it stays put.
    scaleDocument(scale, cornerPs[scaleOrigoInd], selectionHStartPs[scaleOrigoInd]);
    med.updateSelectionHPoints();
    scaleFact = selDoc.getMainMoleculeGraph().bondlength();
		return true;
  }

	private void setupCursor() {
		MolEditor med = getEditor();
		med.getSketchCanvas().setCursor(cursor);
		SketchPanel span = (SketchPanel)getEditor().getCanvas().callback("getPanel", null);
		span.setCursor(cursor);
	}

	private double getScaleFactor(DPoint3[] cornerPs) {
		DPoint3 mouseP = getEditor().getScreenPointerPos();
		DPoint3 prevP = cornerPs[actualCornerInd];
		DPoint3 mouseMovement = calculateMouseMovement(mouseP, prevP);
		DPoint3 rectangelSize = calcualteRecatngleSize(cornerPs);
		double bondl = calculateMedianBondLength(rectangelSize);
		// Uses the horizontal axis when the pointer moved more along x or the height has not
		// changed, but only if the width has changed by more than 0.01; otherwise it uses the
		// vertical axis.
		if(mouseMovement.x > mouseMovement.y || Math.abs(startDy-rectangelSize.y) < 0.01) { // if horizontal change is true
			//protection avoids zero size during sketching
			if(Math.abs(startDx-rectangelSize.x) > 0.01) {
				return calculateScaleByPointerMove(rectangelSize.x, mouseMovement.x, bondl);
      }
    }
		return calculateScaleByPointerMove(rectangelSize.y, mouseMovement.y, bondl);
  }

	private double calculateMedianBondLength(DPoint3 rectangelSize) {
		int bondCount = selDoc.getMainMoleculeGraph().getBondCount();
		double bondl = selDoc.getMainMoleculeGraph().bondlength();
		if(bondCount == 0) {
			// With no bonds, a tenth of the larger box side stands in for the bond length, e.g. an
			// 80 by 40 box gives 8.
			bondl = Math.max(rectangelSize.x, rectangelSize.y)/10;
		}
		return bondl;
	}

	private DPoint3 calcualteRecatngleSize(DPoint3[] cornerPs) {
		double dx = cornerPs[rightTopCorner].x - cornerPs[leftTopCorner].x;
		double dy = cornerPs[leftTopCorner].y - cornerPs[leftBottomCorner].y;
		return new DPoint3(dx, dy, 0d);
  }

	private DPoint3 calculateMouseMovement(DPoint3 mouseP, DPoint3 prevP) {
		double mouseMoveX = prevP.x - mouseP.x;
		double mouseMoveY = prevP.y - mouseP.y;
		// Right-hand corners negate x and top corners negate y, so the same screen direction gives
		// opposite signs on opposite sides of the box.
		if(actualCornerInd == rightBottomCorner || actualCornerInd == rightTopCorner){ //reverse the x axis
			mouseMoveX = -mouseMoveX;
    }
		if(actualCornerInd == leftTopCorner || actualCornerInd == rightTopCorner){ //reverse the y axis
			mouseMoveY = -mouseMoveY;
    }
		return new DPoint3(mouseMoveX, mouseMoveY, 0d);
	}

	private double calculateScaleByPointerMove(double cornerCord, double pointerCord, double bondl) {
		if(bondl < minimum_bond_length && pointerCord < 0d){ //decreasing scale to very small cause structure jump
			return 0d;
    }
		else {
			// Ratio of the new to the old side length, e.g. a side of 100 moved by 20 gives 1.2
			// and moved by -20 gives 0.8.
			return (cornerCord+pointerCord)/cornerCord;
		}
	}

	private void scaleDocument(double scale, DPoint3 actualSOrigo, DPoint3 originalSOrigo) {
    moveToOrigo(actualSOrigo);
    applyScale(scale);
    moveToPositin(originalSOrigo);
	}

	private void moveToPositin(DPoint3 originalSOrigo) {
		CTransform3D t = new CTransform3D();
    t.setTranslation(originalSOrigo);
    selDoc.transform(t);
	}

	private void applyScale(double scale) {
		CTransform3D ts = new CTransform3D();
    ts.setScale(scale);
    selDoc.transform(ts);
	}

	private void moveToOrigo(DPoint3 actualSOrigo) {
		CTransform3D t = new CTransform3D();
    t.setTranslation(new DPoint3(-actualSOrigo.x, -actualSOrigo.y, actualSOrigo.z));
    selDoc.transform(t);
  }

	public boolean /*outcome*/ pointerCopyDrag(int mod) {
		return false;
	}

  public void paintScaleFactor(Graphics2D g, DPoint3 p) { // for mode specific, ie. Autoscale
    // With no bonds, startScale and scaleFact carry no meaningful ratio, so nothing is drawn.
    if (selDoc == null || selDoc.isEmpty() ||
        selDoc.getMainMoleculeGraph().getBondCount()
        <= 0) {
      return;
    }
    double scalePercent = (scaleFact * 100d) / startScale;
    // Rounds to one decimal, e.g. start 1.54 and current 1.848 give 120.0 and print as 120.0%.
    double trimPercent = Math.round(scalePercent*10d);
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(String.valueOf(trimPercent/10d));
    sbuf.append(PERCENT_CHAR);
    g.drawString(sbuf.toString(), (float)p.x, (float)p.y);
  }

	public boolean isSelector() {
		return true;
	}

	protected void beginSelection() {
	}

	protected boolean isSelecting()	{
		return false;
  }
}
