package beldetia.marvin.paint.internal;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colours a painter draws with: background, foreground, selection, highlight, errors and
 * the element colours of the "cpk" scheme.
 */
public class PainterColors implements Serializable {
    private Color background = Color.white;

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
    }

    /** Black on a light background, white on a dark one. */
    public Color getForeground() {
        int b = background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114;
        return b < 128000 ? Color.white : Color.black;
    }

    /** Behind selected atoms, bonds and objects. */
    public Color getSelectionColor() {
        return new Color(150, 200, 255);
    }

    /** Join points while a structure is dragged over the canvas. */
    public Color getHighlightColor() {
        return new Color(0, 110, 255);
    }

    /** Bonds that a join would corrupt. */
    public Color getCorruptedColor() {
        return new Color(255, 120, 0);
    }

    /** Marks of atoms with a wrong valence. */
    public Color getErrorColor() {
        return Color.red;
    }

    /** Element colour of the "cpk" scheme; the foreground for carbon and unlisted elements. */
    public Color getAtomColor(int atno) {
        switch (atno) {
        case 1: return Color.gray;
        case 7: return new Color(48, 80, 248);
        case 8: return new Color(230, 0, 0);
        case 9: case 17: return new Color(0, 160, 0);
        case 15: return new Color(255, 128, 0);
        case 16: return new Color(180, 160, 0);
        case 35: return new Color(166, 41, 41);
        case 53: return new Color(148, 0, 148);
        default: return getForeground();
        }
    }
}
