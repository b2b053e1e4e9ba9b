/*
 * Makes a form dialog with a combo box of generic atoms. On OK a query atom is labelled with the
 * first letter of the chosen entry and set as the panel's atom sketch mode.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.AtomSM;
import beldetia.struc.MolAtom;
import javax.swing.JComboBox;

/**
 * Makes the generic atoms dialog: choosing one sets the atom mode of that query atom.
 */
public class GenericsDialogFactoryImpl implements DialogFactory {
    /**
     * Each entry starts with the one-letter label that ok takes.
     */
    private static final String[] GENERICS = {"A any atom", "Q hetero atom", "X halogen", "M metal"};

    private SketchPanel panel;

    public void setSketchPanel(SketchPanel p) {
        panel = p;
    }

    public Object createDialog() {
        final JComboBox<String> choice = new JComboBox<String>(GENERICS);
        FormDialog d = new FormDialog(panel, "Generic Atoms") {
            @Override
            protected boolean ok() {
                // A query atom with atomic number 0; e.g. "Q hetero atom" gives the label "Q".
                MolAtom a = new MolAtom(0);
                a.setQuery(true);
                a.setQueryLabel(((String) choice.getSelectedItem()).substring(0, 1));
                panel.setSketchMode(new AtomSM(panel.getEditor(), a), false, false, false, true);
                return true;
            }
        };
        d.addRow("Generic atom:", choice);
        return d;
    }

    public void showDialog() {
        ((FormDialog) createDialog()).open(panel);
    }
}
