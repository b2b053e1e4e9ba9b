package beldetia.marvin.paint.internal;

import java.awt.Color;
import java.awt.Font;

public class MolPainterCommon {
    public MolPainterCommon() {}
    public void setDispopts(int opts) {}
    public int getDispopts() { return 0; }
    public void setErrorVisible(boolean b) {}
    public void setBaseFont(Font f) {}
    public boolean isAtomSymbolsVisible3D() { return false; }
    public void setImplicitH(String s) {}
    public void setChiralitySupport(int v) {}
    public void setValenceErrorVisible(boolean v) {}
    public String getCarbonVisibility() { return null; }
    public void setCarbonVisibility(String s) {}
    public String getLigandOrderVisibility() { return null; }
    public void setLigandOrderVisibility(String s) {}
    public Color getAtomSetColor(int i, Object o, PainterColors colors) { return null; }
}
