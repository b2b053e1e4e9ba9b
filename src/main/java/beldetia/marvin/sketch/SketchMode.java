package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.LinePainter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/*
 * A mode of using the sketcher. In this  base class only a vacuum
 * is shown in the canvas. Atoms, bonds, etc are added by
 * derived classes. Pointer actions relating to the canvas
 * belong here.
 */
public abstract class SketchMode
	implements Cloneable, Serializable {

  /** whether Serializable version is the same as this should be checked */
  private static final long serialVersionUID = 511717688630484043L;

  /**
   * Transient so default serialization skips it, but writeObject and readObject carry it
   * explicitly after a version byte.
   */
  private transient MolEditor medit = null; // the user interface in the sketcher

  // constructor without parameters, used by derived classes
  protected SketchMode() {}

  protected SketchMode(MolEditor e) {
    initSketchMode(e);
  }

  /** Copy constructor for clone. */
  protected SketchMode(SketchMode so) { // dummy shallow copy
    // Shallow copy: the clone shares the same editor instance.
    medit = so.medit;
	}

	public void initSketchMode(MolEditor e) {
    medit = e;
  }

	public void setNotifiy() {
  }

  public MolEditor getEditor() {
		return medit;
	}

/////////////////////// Overridden methods ///////////////////////

	public abstract boolean containedObjectEquals(SketchMode o);

	/**
	 * Redeclared public and abstract because Object.clone is protected; subclasses build the copy
	 * through their copy constructor.
	 */
	public abstract Object clone();

	public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Compares exact classes, not instanceof, so containedObjectEquals only ever receives an
    // object of this same class and equality stays symmetric across subclasses.
    if ( obj == null || getClass() != obj.getClass()) {
      return false;
    }
		return containedObjectEquals((SketchMode)obj);
	}

/////////////////////// Pointable object types ///////////////////////

	public Molecule getMol() {
		// The base mode holds no molecule; subclasses that return one also need to override
		// setMol.
		return null;
	}

	public void setMol(Molecule m) {
		throw new RuntimeException("setting the molecule is not supported for "+
																 getClass());
	}

	/**
	 * By default every atom is pointable; m must not be null.
	 */
	public MolAtom[] getPointableAtoms(Molecule m) {
		return m.getAtomArray();
	}

	public boolean canPointToAtom() {
		return false;
	}

	public boolean canPointToBond() {
		return false;
	}

	public boolean canPointToSgroup() {
		return false;
	}

  public MolBond[] getPointableBonds(Molecule m) {
		return m.getBondArray();
	}

	public boolean canPointToAtomPair() {
		return false;
	}

	// for highlighting pointed atompairs (returned by getPointableAtomPairs)
	public double getPointedAtomPairMinDstRatio2() { // min of the squares of the ratios of {min dst over atompairs}/this{atompair}
		return 1.0;
	}

	// to determine which atom of the atom pair is the closest to where the pointer is
	public double[] getAtomPairLocationWeights() {
		return null;
	}

	public MolAtom[][] getPointableAtomPairs(Molecule m) {
		// Empty array rather than null, so callers can loop without a null check.
		return new MolAtom[0][];
	}

	public boolean canPointToMObject() {
		return false;
	}

	public boolean isCurrentJoinHighlighted() {
		return true;
	}

/////////////////////// Mouse action synchronization ///////////////////////

	public boolean isRubber() {
		return false;
	}

	public boolean isSelector() {
		return false;
	}

	public SelectUtil getSelectUtil() {
		return null;
	}

	/*
	 * Called for the moved pointer after it was moved from
	 * where it was last pressed, starting from that point.
	 */
	public void moveTo(DPoint3 p) {
  }

	public abstract int /*outcome*/ buttonDown(boolean dblClick, int mod);

	public abstract int /*outcome*/ buttonUp(int mod, boolean doHist);

	public abstract boolean /*outcome*/ pointerMove(int mod);

	public abstract boolean /*outcome*/ pointerDrag(int modifiers);

	public abstract boolean /*outcome*/ pointerCopyDrag(int mod);

	/*
	 * Used for canvas cursor shape and MolAtom colors in Molecules.
	 * @return cached mask
	 */
	public int modkeyChange(int mod) {
		return 0;
	}

	public void reset() {
  }

	/*
	 * Highlights all the join points of the molecule
	 * which is about to be joined to the rest.
	 */
	public void hilitJoins(MolJoin j, MolPainter p, double sr, Graphics2D g) {
		// Primary join points are ringed at sr and secondary ones at the join's merge distance;
		// corrupted bonds are drawn last so their colour stays on top.
		OwnMultiCenterFilter filter = new OwnMultiCenterFilter(j.getThatMolecule());

    highLightAtomPairs(j.getFilteredJoinPoints("primary", filter), sr, p, g);
    highLightAtomPairs(j.getFilteredJoinPoints("secondary", filter), j.getMergedst(), p, g);
    highLightCorrupted(j, p, g);
  }

	public boolean willBranchAtButtonPress() {
		return false;
  }

  /////////////////////////// general methods for paint request ///////

    // Calls methods of MolPainter. Parameter required for possible temporary graph painting.
	public void paintTemps1(Graphics2D g) {
   }

    // to check a pair of atom/bond
	public void prepareMolPaint() {
   }

    // for mode specific, ie. Autoscale
	public void paintScaleFactor(Graphics2D g, DPoint3 p) {
   }

	public boolean isTemporaryObjectPaintingNeeded() {
		return false;
	}

	public void paintTemporaryObject(Graphics2D g) {
	}

	public boolean isFloatingObjectPainted() { // FIXME - should not depend directly on the above method
		return !isTemporaryObjectPaintingNeeded();
	}

/////////////////////// Serialization ///////////////////////

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// Must read in the same order writeObject writes: the version byte first, then the editor.
		// Only version 0 is accepted; any higher byte is rejected.
		int version = ois.readByte();
		if (version > 0) {
			throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
		}
		medit = (MolEditor)ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Version byte first, so readObject can reject streams from a newer format before reading
		// the editor.
		oos.writeByte(0);
		oos.writeObject(medit);
	}

////////////////////////////////////////////////////////////////////

	private void highLightAtomPairs(ArrayList<MolAtom> atomPairs, double distance, MolPainter painter, Graphics2D g) {
		if (atomPairs == null) {
			return;
    }

		// The colour is set once, so every ring and line in the loop is drawn in it.
		g.setColor(painter.getColors().getHighlightColor());

		// The list is flat pairs (0,1), (2,3), ...; an odd size makes the last get(i + 1) throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < atomPairs.size(); i += 2) {
      MolAtom a1 = atomPairs.get(i);
      MolAtom a2 = atomPairs.get(i + 1);
      DPoint3 p1 = a1.getLocation();
			DPoint3 p2 = a2.getLocation();

			painter.ringAround(p1, p2, distance, g);
			painter.calcGP(p1);
			painter.calcGP(p2);
			// The int casts truncate toward zero, e.g. 12.9 becomes 12.
			g.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
		}
	}

	private void highLightCorrupted(MolJoin join, MolPainter painter, Graphics2D g) {
    Molecule mol = join.getThatMolecule();
		painter.recalcScreenCoords(mol);
		g.setColor(painter.getColors().getCorruptedColor());

    // A null corrupt array is treated as zero bonds.
    int n = join.getCorrupt() != null ? join.getCorrupt().length : 0;

		// A one-atom molecule with an atomic number of 200 or more, or with a query property, gets
		// no corrupted marking. The colour and screen coordinates are already set by then.
		if (mol.isAtom()) {
			MolAtom a = mol.getAtom(0);

			if (a.getAtno() >= 200 || a.isQProp()) {
				return;
			}
		}
		MolPainterCommon common = painter.getCommon();
		AtomLabeller alabeller = new AtomLabeller(common);
		alabeller.setMol(mol);
		LinePainter lpainter = new LinePainter(common, painter.getColors(),
        painter.getLineThickness(), painter.getLineThicknessAsInt());

		for (int i = 0; i < n; i++) {
			MolBond b = join.getCorrupt()[i];

			// Only bonds still present in the joined molecule are painted.
			if (mol.contains(b)) {
				painter.bondLine(g, lpainter, mol, b, 3, alabeller,
                         mol.getDocument(),
                         0, null);
			}
		}
	}

}
