/* Stand-in for outside code that cannot be had here. */
package beldetia.formats;

import beldetia.struc.Molecule;
import java.io.File;
import java.io.IOException;

public class MolImporter {
    public MolImporter(File f, String opts) throws IOException {}
    public Molecule read() throws IOException { return null; }
    public void close() throws IOException {}
}
