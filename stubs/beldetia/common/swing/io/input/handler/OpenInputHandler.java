/* Stand-in for the file input library's handler that opens read structures (outside code). */
package beldetia.common.swing.io.input.handler;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OpenInputHandler {

    /** Puts the structures read from file in place of the panel's structure. */
    public void handle(SketchPanel target, File file, List<Molecule> mols) {
        if (mols.size() == 1) {
            target.setMoleculeFromFile(file, mols.get(0));
        } else {
            Map<Integer, Molecule> map = new LinkedHashMap<Integer, Molecule>();
            for (int i = 0; i < mols.size(); i++) {
                map.put(i, mols.get(i));
            }
            target.setMoleculesFromFile(file, map, true);
        }
    }
}
