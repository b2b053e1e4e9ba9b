/* Stand-in for outside code that cannot be had here. */
package beldetia.util.abbrevgroup;

import beldetia.struc.Molecule;
import beldetia.util.storage.ProgressAdapter;
import java.util.Collection;

public class AbbrevGroupStorage {
    public AbbrevGroupStorage(String file) {}
    public void addCustomFile(String file) {}
    public void setUserAbbreviationsAllowed(boolean b) {}
    public boolean isPreloadingStarted() { return false; }
    public void joinPreload() throws InterruptedException {}
    public void addProgressListener(ProgressAdapter l) {}
    public void prepareLoading() {}
    public void startPreload() {}
    public Collection<String> getAbbreviationNames() { return null; }
    public Molecule getAbbrevGroup(String name) { return null; }
    public void remove(String name) {}
    public void addMolecule(Molecule m) {}
}
