package beldetia.marvin.sketch.swing.modules;

import java.awt.Dialog;
import java.awt.Frame;

public class PubChemDialog {
    public PubChemDialog(Dialog owner, String title, boolean modal) {}
    public PubChemDialog(Frame owner, String title, boolean modal) {}
    public void open() {}
    public boolean isCanceled() { return false; }
    public int getChoice() { return 0; }
    public int getPercentage() { return 0; }
}
