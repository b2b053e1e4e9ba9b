/* Stand-in for outside code that cannot be had here. */
package beldetia.formats;

import beldetia.struc.Molecule;
import java.io.IOException;

public class MolExporter {
    public static String exportToFormat(Molecule m, String fmt) throws IOException { return null; }
}
