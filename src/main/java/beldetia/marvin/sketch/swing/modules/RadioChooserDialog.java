/*
 * Builds one column holding the optional message label and one radio button per option, all in a
 * single button group. The shared private constructor fills the panel that createContent later
 * returns, and getSelectedIndex maps the selected button back to its position in the options list.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Offers the options as radio buttons, the first one selected, under an optional message. */
public class RadioChooserDialog extends AbstractDialog {
    /**
     * GridLayout with zero rows and one column gives each label and button its own row.
     */
    private final JPanel content = new JPanel(new GridLayout(0, 1));
    private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();

    public RadioChooserDialog(String message, List<String> options, Dialog owner, String title, boolean modal) {
        // Both public constructors cast their owner to Window so that they share the private
        // constructor.
        this(message, options, (Window) owner, title, modal);
    }

    public RadioChooserDialog(String message, List<String> options, Frame owner, String title, boolean modal) {
        this(message, options, (Window) owner, title, modal);
    }

    private RadioChooserDialog(String message, List<String> options, Window owner, String title, boolean modal) {
        super(owner, title, modal);
        content.setBorder(BorderFactory.createEmptyBorder(8, 12, 4, 12));
        if (message != null) {
            content.add(new JLabel(message));
        }
        ButtonGroup group = new ButtonGroup();
        for (String o : options) {
            // buttons is still empty only for the first option, so exactly that button starts
            // selected; the ButtonGroup keeps at most one selected afterwards.
            JRadioButton b = new JRadioButton(o, buttons.isEmpty());
            group.add(b);
            buttons.add(b);
            content.add(b);
        }
    }

    @Override
    protected JComponent createContent() {
        return content;
    }

    /**
     * The index counts buttons only, not the message label, so it matches the options list; it is
     * -1 when no button is selected, as with an empty options list.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }
}
