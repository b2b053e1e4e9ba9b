/*
 * Types characters into one text box and adds a history step whenever its text differs from the
 * text remembered last. That text is remembered by setMObject and beginEditing and after each
 * history step. Keys count only between beginEditing and endEditing.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.graphics.MTextBox;

/**
 * Edits the text of the focused text box with the typed keys; a changed text is put in the history.
 */
public class MTextBoxEditor extends MObjectEditor implements TextEditor {
    private SketchPanel panel;
    private MTextBox box;
    private String original;
    private boolean editing;

    public void init(SketchPanel p) {
        panel = p;
    }

    public void setMObject(MTextBox o) {
        if (o != box) {
            // Pending edits of the old box are historized before switching.
            historizeChange();
            box = o;
            original = o == null ? null : o.getText();
        }
    }

    public void beginEditing() {
        editing = true;
        original = box == null ? null : box.getText();
    }

    public void endEditing() {
        historizeChange();
        editing = false;
    }

    public boolean keyTyped(char c) {
        if (!editing || box == null) {
            return false;
        }
        String t = box.getText() == null ? "" : box.getText();
        if (c == '\b') {
            // Backspace drops the last character; it leaves an empty text as it is.
            box.setText(t.isEmpty() ? t : t.substring(0, t.length() - 1));
        } else if (c == '\n' || (c >= ' ' && c != 127)) {
            box.setText(t + c);
        } else {
            return false;
        }
        return true;
    }

    private void historizeChange() {
        // String.valueOf lets a null text be compared without a null check.
        if (editing && box != null && !String.valueOf(box.getText()).equals(String.valueOf(original))) {
            panel.getEditor().historize(true);
            // The new text becomes the reference, so the same change is not historized twice.
            original = box.getText();
        }
    }
}
