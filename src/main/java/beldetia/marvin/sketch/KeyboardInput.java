package beldetia.marvin.sketch;

import beldetia.struc.PeriodicSystem;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The characters typed on the canvas: the start of an element symbol or of an abbreviated group name.
 */
public class KeyboardInput {
    private final KeyBufferListener listener;
    private final StringBuilder buffer = new StringBuilder();
    private volatile AbbrevGroupStorage abbrevGroups;

    public KeyboardInput(MolEditor e, KeyBufferListener l) {
        listener = l;
    }

    public void clear() {
        buffer.setLength(0);
        listener.keyBufferCleared();
    }

    public void setAbbrevGroups(AbbrevGroupStorage s) {
        abbrevGroups = s;
    }

    public String getString() {
        return buffer.toString();
    }

    /** Appends a typed character; the buffer is cleared when no name starts with the result. */
    public void append(char c) {
        buffer.append(c);
        if (getPossibleCompletions().length == 0) {
            clear();
        }
    }

    /** The element symbols and group names starting with the typed text, case ignored. */
    public String[] getPossibleCompletions() {
        List<String> r = new ArrayList<String>();
        if (buffer.length() > 0) {
            String s = getString();
            for (String n : getNames()) {
                if (n.regionMatches(true, 0, s, 0, s.length())) {
                    r.add(n);
                }
            }
        }
        return r.toArray(new String[0]);
    }

    /** The name the typed text spells, in its own case when one matches exactly, or null. */
    public String getName() {
        String s = getString();
        String r = null;
        for (String n : getNames()) {
            if (n.equals(s)) {
                return n;
            } else if (n.equalsIgnoreCase(s)) {
                r = n;
            }
        }
        return r;
    }

    public boolean isAbbreviation(String name) {
        AbbrevGroupStorage s = abbrevGroups;
        return s != null && s.getAbbreviationNames().contains(name);
    }

    private TreeSet<String> getNames() {
        TreeSet<String> names = new TreeSet<String>();
        for (int i = 1; i <= PeriodicSystem.getElementCount(); i++) {
            names.add(PeriodicSystem.getSymbol(i));
        }
        AbbrevGroupStorage s = abbrevGroups;
        if (s != null) {
            names.addAll(s.getAbbreviationNames());
        }
        return names;
    }

    public interface KeyBufferListener {
        void keyBufferCleared();
    }
}
