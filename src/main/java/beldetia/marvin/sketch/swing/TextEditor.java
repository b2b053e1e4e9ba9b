package beldetia.marvin.sketch.swing;


/**
 * An object editor that edits a text with the typed keys.
 */
public interface TextEditor {
    /** Edits the text with a typed character (backspace deletes); false when no text is being edited. */
    boolean keyTyped(char c);
}
