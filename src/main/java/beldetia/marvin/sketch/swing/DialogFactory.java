/*
 * Declares factories that bind a sketch panel, then create or show dialogs.
 */
package beldetia.marvin.sketch.swing;


public interface DialogFactory {
    void setSketchPanel(SketchPanel p);
    Object createDialog();
    void showDialog();
}
