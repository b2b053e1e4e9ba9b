/* Stand-in for outside code that cannot be had here. */
package beldetia.common.swing.io.output;

import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import java.awt.Frame;
import java.io.File;
import java.util.Map;

public class FileSaver {
    public FileSaver() {}
    public FileSaver(boolean saveAs) {}
    public void setFormat(String fmt) {}
    public File preformSave(Molecule m, File f, Map<Integer, Molecule> molMap, Frame parent, MPropertyContainer guiProps, boolean advanced) { return null; }
    public boolean isAdvanced() { return false; }
    public String getFormat() { return null; }
}
