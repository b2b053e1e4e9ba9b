/*
 * Extends the radio chooser with four fixed choices and no message, and adds a percentage spinner
 * below them. getChoice is the index of the selected radio button, from 0 to 3, and getPercentage
 * is the spinner's current value.
 */
package beldetia.marvin.sketch.swing.modules;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Chooses the PubChem search: 0 exact, 1 similarity (at least getPercentage() per cent),
 * 2 substructure, 3 superstructure.
 */
public class PubChemDialog extends RadioChooserDialog {
    private static final List<String> CHOICES = Arrays.asList(
            "Exact search", "Similarity search", "Substructure search", "Superstructure search");
    /**
     * Ranges from 0 to 100 in steps of 1 and starts at 90; since the model is built from ints, the
     * value comes back as an Integer.
     */
    private final JSpinner percentage = new JSpinner(new SpinnerNumberModel(90, 0, 100, 1));

    public PubChemDialog(Dialog owner, String title, boolean modal) {
        super(null, CHOICES, owner, title, modal);
    }

    public PubChemDialog(Frame owner, String title, boolean modal) {
        super(null, CHOICES, owner, title, modal);
    }

    @Override
    protected JComponent createContent() {
        JPanel similarity = new JPanel(new FlowLayout(FlowLayout.LEFT));
        similarity.add(new JLabel("Similarity at least (%):"));
        similarity.add(percentage);
        JPanel p = new JPanel(new BorderLayout());
        // The radio buttons go in the centre and the spinner row to the south; the spinner stays
        // visible whatever search is chosen.
        p.add(super.createContent(), BorderLayout.CENTER);
        p.add(similarity, BorderLayout.SOUTH);
        return p;
    }

    public int getChoice() {
        return getSelectedIndex();
    }

    public int getPercentage() {
        return (Integer) percentage.getValue();
    }
}
