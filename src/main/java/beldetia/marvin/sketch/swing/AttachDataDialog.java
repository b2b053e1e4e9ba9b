/*
 * Declares a dialog given a data s-group, a selection and an editor action, then opened.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.sgroup.DataSgroup;

public interface AttachDataDialog {
    void setDataSgroup(DataSgroup dsg);
    void setSelection(Object sel);
    void setEditorAction(int action);
    void open();
}
