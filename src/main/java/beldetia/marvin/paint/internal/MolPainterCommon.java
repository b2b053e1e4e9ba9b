package beldetia.marvin.paint.internal;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * Display options shared by painters. The display option bits: 0x1 "cpk" colour scheme (else
 * "mono"), 0x38 rendering (0 = wireframe, the one drawn), 0xC0 implicit hydrogens (0 "off",
 * 0x40 "hetero", 0x80 "heteroterm", 0xC0 "all"), 0x400 no atom symbols in 3D, 0x1000 carbon
 * labels shown.
 */
public class MolPainterCommon implements Serializable {
    static final int CPK = 0x1;
    static final int IMPLICIT_H = 0xC0;
    public static final int NO_SYMBOLS_3D = 0x400;
    static final int CARBON_VISIBLE = 0x1000;
    private static final String[] IMPLICIT_H_NAMES = {"off", "hetero", "heteroterm", "all"};

    private int dispopts = CPK | 0x80;
    private Font baseFont = new Font("SansSerif", Font.PLAIN, 12);
    private int chiralitySupport;
    private boolean errorVisible;
    private boolean valenceErrorVisible = true;
    private String ligandOrderVisibility = "off";

    public MolPainterCommon() {
    }

    public void setDispopts(int opts) {
        dispopts = opts;
    }

    public int getDispopts() {
        return dispopts;
    }

    public void setErrorVisible(boolean b) {
        errorVisible = b;
    }

    public void setValenceErrorVisible(boolean v) {
        valenceErrorVisible = v;
    }

    /** Atoms with a wrong valence are marked when both error switches are on. */
    boolean isValenceErrorShown() {
        return errorVisible && valenceErrorVisible;
    }

    public void setBaseFont(Font f) {
        baseFont = f;
    }

    public Font getBaseFont() {
        return baseFont;
    }

    public boolean isAtomSymbolsVisible3D() {
        return (dispopts & NO_SYMBOLS_3D) == 0;
    }

    /** "cpk" or "mono". */
    public void setColorScheme(String s) {
        dispopts = "mono".equals(s) ? dispopts & ~CPK : dispopts | CPK;
    }

    public String getColorScheme() {
        return (dispopts & CPK) != 0 ? "cpk" : "mono";
    }

    /** "off", "hetero", "heteroterm" or "all"; other values leave the mode as it is. */
    public void setImplicitH(String s) {
        for (int i = 0; i < IMPLICIT_H_NAMES.length; i++) {
            if (IMPLICIT_H_NAMES[i].equalsIgnoreCase(s)) {
                dispopts = (dispopts & ~IMPLICIT_H) | (i << 6);
            }
        }
    }

    public String getImplicitH() {
        return IMPLICIT_H_NAMES[(dispopts & IMPLICIT_H) >> 6];
    }

    /** Whether a labelled atom shows its implicit hydrogens. */
    boolean isImplicitHShown(MolAtom a) {
        int mode = (dispopts & IMPLICIT_H) >> 6;
        return mode == 3 || mode > 0 && a.getAtno() != 6 || mode == 2 && a.getBondCount() <= 1;
    }

    /** R/S support level of the editor (0 off); R/S labels are not drawn by this painter. */
    public void setChiralitySupport(int v) {
        chiralitySupport = v;
    }

    /** "on" labels every carbon, anything else only carbons without bonds. */
    public void setCarbonVisibility(String s) {
        dispopts = "on".equalsIgnoreCase(s) ? dispopts | CARBON_VISIBLE : dispopts & ~CARBON_VISIBLE;
    }

    public String getCarbonVisibility() {
        return (dispopts & CARBON_VISIBLE) != 0 ? "on" : "off";
    }

    public String getLigandOrderVisibility() {
        return ligandOrderVisibility;
    }

    public void setLigandOrderVisibility(String s) {
        ligandOrderVisibility = s;
    }

    /** The colour of atom set i in document o (an MDocument), or the foreground when it has none. */
    public Color getAtomSetColor(int i, Object o, PainterColors colors) {
        Color c = o instanceof MDocument ? ((MDocument) o).getAtomSetColor(i) : null;
        return c != null ? c : colors.getForeground();
    }
}
