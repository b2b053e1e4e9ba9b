package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.GroupCreationDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Sgroup;
import java.util.List;

public class GroupCreationDialogImpl implements GroupCreationDialog {
    public GroupCreationDialogImpl(SketchPanel p, MolEditor e, List<String> disabledGroupTypes) {}
    public void validateOnCreation(boolean b) {}
    public void setGroupType(int type) {}
    public void setMode(String mode) {}
    public void showDialog() {}
    public void setSgroup(Sgroup sg) {}
    public void addDialogListener(DialogListener l) {}
}
