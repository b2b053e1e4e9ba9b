/*
 * Routes characters typed on the sketch canvas: a text editor set with setTextBoxEditor gets the
 * first chance at each one, otherwise letters and digits build up a name in the shared keyboard
 * input. A single remaining completion, or Enter, turns that name into an atom drawing mode or an
 * abbreviated group selection. The keyboard input is cleared after Enter, Escape or a completed
 * name. Page Up and Page Down presses go straight to the panel's page navigation.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;

/**
 * Sends the keys typed on the canvas to the text box being edited, else to the keyboard input, whose element
 * symbol or group name becomes an atom or template mode once it is complete (or Enter is typed).
 */
public class SketchKeyBindings implements Serializable {
    private final SketchPanel panel;
    private final transient KeyboardInput keyboardInput;
    private MObjectEditor textBoxEditor;

    public SketchKeyBindings(SketchPanel p, KeyboardInput ki, MObjectEditor textBoxEditor) {
        panel = p;
        keyboardInput = ki;
        this.textBoxEditor = textBoxEditor;
        // Paging is handled in keyPressed because Page Up and Page Down are action keys, which
        // produce no KEY_TYPED event and so never reach keyTyped.
        p.getCanvas().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                SketchKeyBindings.this.keyTyped(e.getKeyChar());
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    panel.pageUp();
                } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    panel.pageDown();
                }
            }
        });
    }

    public void setTextBoxEditor(MObjectEditor e) {
        textBoxEditor = e;
    }

    private void keyTyped(char c) {
        // When the text editor reports that it consumed the character, only a repaint follows and
        // the keyboard input is left untouched.
        if (textBoxEditor instanceof TextEditor && ((TextEditor) textBoxEditor).keyTyped(c)) {
            panel.getCanvas().repaint();
            return;
        }
        String name = null;
        if (Character.isLetterOrDigit(c)) {
            keyboardInput.append(c);
            // While several completions remain, name stays null and the method only repaints; the
            // input keeps growing with the next key.
            if (keyboardInput.getPossibleCompletions().length == 1) {
                name = keyboardInput.getName();
            }
            if (name == null) {
                panel.getCanvas().repaint();
                return;
            }
        } else if (c == '\n') {
            name = keyboardInput.getName();
        } else if (c != KeyEvent.VK_ESCAPE) {
            return;
        }
        keyboardInput.clear();
        if (name == null) {
            return;
        }
        // A name with a positive atomic number that is not registered as an abbreviation becomes
        // an atom mode; every other name is passed to the abbreviated group selection.
        int atno = PeriodicSystem.findAtomicNumber(name);
        if (atno > 0 && !keyboardInput.isAbbreviation(name)) {
            panel.setSketchMode(new AtomSM(panel.getEditor(), new MolAtom(atno)), false, false, false, true);
        } else {
            panel.selectAbbrevGroup(name);
        }
    }
}
