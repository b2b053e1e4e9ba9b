/*
 * Declares a dialog that is given group names and then opens.
 */
package beldetia.marvin.sketch.swing;


public interface AbbrevGroupsDialog {
    void setNames(String[] names);
    void open();
}
