/*
 * Declares a dialog for making or editing s-groups, with type, mode, validation and listeners.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.Sgroup;

public interface GroupCreationDialog {
    void validateOnCreation(boolean b);
    void setGroupType(int type);
    void setMode(String mode);
    void showDialog();
    void setSgroup(Sgroup sg);
    void addDialogListener(DialogListener l);
}
