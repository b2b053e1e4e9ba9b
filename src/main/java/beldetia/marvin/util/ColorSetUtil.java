package beldetia.marvin.util;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import java.awt.Color;

/** Copies atom and bond colour sets between documents. */
public class ColorSetUtil {
    /** Every set with a colour setting in from and none in to gets from's setting in to. */
    public static void mergeSets(MDocument from, MDocument to) {
        for (int i = 0; i < from.getSetCount(); i++) {
            Color c = from.getAtomSetColor(i);
            if (to.getAtomSetColorMode(i) == 0 && c != null) {
                to.setAtomSetRGB(i, c.getRGB());
            } else if (to.getAtomSetColorMode(i) == 0) {
                to.setAtomSetColorMode(i, from.getAtomSetColorMode(i));
            }
            c = from.getBondSetColor(i);
            if (to.getBondSetColorMode(i) == 0 && c != null) {
                to.setBondSetRGB(i, c.getRGB());
            } else if (to.getBondSetColorMode(i) == 0) {
                to.setBondSetColorMode(i, from.getBondSetColorMode(i));
            }
        }
    }

    /** Puts the atoms and bonds of the piece (a part of doc's structure) back into the default colour set 0. */
    public static void copyDefaultSetColor(MDocument doc, Molecule piece) {
        if (doc == null || piece == null) {
            return;
        }
        for (MolAtom a : piece.getAtomArray()) {
            a.setSetSeq(0);
        }
        for (MolBond b : piece.getBondArray()) {
            b.setSetSeq(0);
        }
    }
}
