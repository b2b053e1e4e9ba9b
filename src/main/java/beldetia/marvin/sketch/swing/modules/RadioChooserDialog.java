package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

public class RadioChooserDialog extends AbstractDialog {
    public RadioChooserDialog(String message, List<String> options, Dialog owner, String title, boolean modal) {}
    public RadioChooserDialog(String message, List<String> options, Frame owner, String title, boolean modal) {}
    public int getSelectedIndex() { return 0; }
}
