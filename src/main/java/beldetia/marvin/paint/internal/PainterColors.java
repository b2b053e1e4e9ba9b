package beldetia.marvin.paint.internal;

import java.awt.Color;

public class PainterColors {
    public Color getHighlightColor() { return null; }
    public Color getCorruptedColor() { return null; }
}
