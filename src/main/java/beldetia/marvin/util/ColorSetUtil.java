package beldetia.marvin.util;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

public class ColorSetUtil {
    public static void mergeSets(MDocument from, MDocument to) {}
    public static void copyDefaultSetColor(MDocument doc, Molecule piece) {}
}
