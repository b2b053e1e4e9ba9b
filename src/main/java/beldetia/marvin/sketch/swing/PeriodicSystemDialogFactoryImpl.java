/*
 * Builds periodic table dialogs for the panel given beforehand; showDialog opens a new dialog on
 * each call, while createDialog only returns one.
 */
package beldetia.marvin.sketch.swing;


/**
 * Makes the periodic table dialog of the panel.
 */
public class PeriodicSystemDialogFactoryImpl implements DialogFactory {
    private SketchPanel panel;

    public void setSketchPanel(SketchPanel p) {
        panel = p;
    }

    public Object createDialog() {
        return new PeriodicSystemDialog(panel);
    }

    public void showDialog() {
        new PeriodicSystemDialog(panel).open();
    }
}
