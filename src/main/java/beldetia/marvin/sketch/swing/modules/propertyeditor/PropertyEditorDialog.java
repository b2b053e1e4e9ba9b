package beldetia.marvin.sketch.swing.modules.propertyeditor;

import beldetia.marvin.sketch.swing.FormDialog;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * A modal dialog of property fields; OK applies them, and needHistorize tells whether that changed anything.
 */
public abstract class PropertyEditorDialog {
    protected final SketchPanel panel;
    protected final FormDialog dialog;
    private boolean changed;

    protected PropertyEditorDialog(SketchPanel p, String title) {
        panel = p;
        dialog = new FormDialog(p, title) {
            @Override
            protected boolean ok() {
                changed = apply();
                return true;
            }
        };
        dialog.setModal(true);
    }

    /** Sets the edited values on the object; true when one of them differs from before. */
    protected abstract boolean apply();

    public void showDialog() {
        dialog.open(panel);
    }

    public boolean needHistorize() {
        return changed;
    }
}
