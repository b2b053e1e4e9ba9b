package beldetia.marvin.paint.internal;


public class LinePainter {
    public LinePainter(MolPainterCommon c, PainterColors colors, double thickness, int thicknessInt) {}
}
