/* Stand-in for the file input library's handler that appends read structures (outside code). */
package beldetia.common.swing.io.input.handler;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppendInputHandler extends OpenInputHandler {

    /** Adds the structures read from file beside the panel's structure. */
    @Override
    public void handle(SketchPanel target, File file, List<Molecule> mols) {
        target.appendMolecules(new ArrayList<Molecule>(mols));
    }
}
