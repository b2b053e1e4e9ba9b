package beldetia.marvin.sketch;

import beldetia.util.abbrevgroup.AbbrevGroupStorage;

public class KeyboardInput {
    public KeyboardInput(MolEditor e, KeyBufferListener l) {}
    public void clear() {}
    public void setAbbrevGroups(AbbrevGroupStorage s) {}
    public String getString() { return null; }
    public String[] getPossibleCompletions() { return null; }
    public interface KeyBufferListener {
        void keyBufferCleared();
    }
}
