/*
 * Pairs a display name with a molecule, neither of which can be reassigned; toString returns the
 * name, which is the text a JList's default renderer shows for each entry in the library window.
 */
package beldetia.marvin.sketch.templates;

import beldetia.struc.Molecule;
import java.io.Serializable;

/**
 * A named structure of the template library.
 */
public class Template implements Serializable {
    private final String name;
    private final Molecule molecule;

    public Template(String name, Molecule molecule) {
        this.name = name;
        this.molecule = molecule;
    }

    public String getName() {
        return name;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public String toString() {
        return name;
    }
}
