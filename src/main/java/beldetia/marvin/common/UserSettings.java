/*
 * Keeps sketcher preferences in a Properties file in the user's home directory, layered over
 * built-in defaults so that any key not stored falls back to its default. The constructor loads
 * the file once. Every typed setter goes through set, which rewrites the whole file and fires a
 * change named after the key, carrying the old and new effective values. Getters parse colors,
 * numbers, booleans and files on each call. The recent-file list is kept as one string of paths.
 */
package beldetia.marvin.common;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The user's settings, kept in ~/.sketch.properties; changes fire under their key. */
public class UserSettings implements Serializable {
    private static final String RECENT = "sketchRecentFiles";
    /**
     * Cap on the length of the stored recent-file list.
     */
    private static final int RECENT_MAX = 10;
    private static final Properties DEFAULTS = new Properties();

    static {
        // Space-separated key=value pairs, split at the first '=', so no default value may contain
        // a space; "atomSize=0.4" gives key atomSize and value "0.4".
        String d = "sketchColorScheme=cpk sketchImplicitH=heteroterm sketchRendering2d=wireframe"
                + " sketchRendering3d=wireframe sketchMolbg2d=#ffffff sketchMolbg3d=#ffffff sketchAnyBond=auto"
                + " sketchCarbonVisibility=off sketchLigandOrderVisibility=off atomSize=0.4"
                + " terminalBondDeletionStyle=bondOnly defaultSaveFormat=mol validateSgroupsAtCreation=true"
                + " aromatizeMethod=0";
        for (String kv : d.split(" ")) {
            DEFAULTS.setProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
    }

    private final File file = new File(System.getProperty("user.home"), ".sketch.properties");
    /**
     * Lookups fall back to DEFAULTS. Removing a key only drops the user's value, so its default
     * shows again. store writes only the user's own entries, not the defaults.
     */
    private final Properties props = new Properties(DEFAULTS);
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public UserSettings() {
        // With no file, only the defaults apply; a read error is printed and whatever was loaded
        // is kept.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                System.err.println("Cannot read " + file + ": " + e);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.removePropertyChangeListener(l);
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    /** Sets (null removes) a value, writes the file when save is true, and fires the change. */
    public void setProperty(String key, String value, boolean save) {
        // The old value is the effective one, default included, so clearing a key that has a
        // default reports a change from the user value to that default.
        String old = props.getProperty(key);
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        if (save) {
            // The whole table is rewritten on every saved change; a write failure is printed and
            // the in-memory value still changes.
            try (OutputStream out = new FileOutputStream(file)) {
                props.store(out, "sketcher settings");
            } catch (IOException e) {
                System.err.println("Cannot write " + file + ": " + e);
            }
        }
        // Fired even when saving failed; PropertyChangeSupport sends nothing when old and new are
        // equal and non-null.
        listeners.firePropertyChange(key, old, props.getProperty(key));
    }

    private void set(String key, String value) {
        setProperty(key, value, true);
    }

    private boolean isTrue(String key) {
        // Only "true", in any case, gives true; a missing key or any other text gives false.
        return Boolean.parseBoolean(props.getProperty(key));
    }

    private Color getColor(String key) {
        String s = props.getProperty(key);
        // Expects the "#rrggbb" form written by setColor; a malformed stored value makes
        // Color.decode throw NumberFormatException.
        return s != null ? Color.decode(s) : null;
    }

    private void setColor(String key, Color c) {
        set(key, c != null ? String.format("#%06x", c.getRGB() & 0xffffff) : null);
    }

    private File getFile(String key) {
        String s = props.getProperty(key);
        return s != null ? new File(s) : null;
    }

    public void setTerminalBondDeletionStyle(String s) { set("terminalBondDeletionStyle", s); }
    public String getTerminalBondDeletionStyle() { return props.getProperty("terminalBondDeletionStyle"); }
    /**
     * Parsed on each call; the default gives 0.4, and a stored non-number throws
     * NumberFormatException, as in getAromatizeMethod.
     */
    public double getAtomSize() { return Double.parseDouble(props.getProperty("atomSize")); }
    public void setCheckerConfigURL(String s) { set("checkerConfigURL", s); }
    public void setSketchMolbg2d(Color c) { setColor("sketchMolbg2d", c); }
    public void setSketchMolbg3d(Color c) { setColor("sketchMolbg3d", c); }
    public Color getSketchMolbg2d() { return getColor("sketchMolbg2d"); }
    public Color getSketchMolbg3d() { return getColor("sketchMolbg3d"); }
    public void setSketchColorScheme(String s) { set("sketchColorScheme", s); }
    public String getSketchColorScheme() { return props.getProperty("sketchColorScheme"); }
    public void setSketchImplicitH(String s) { set("sketchImplicitH", s); }
    public String getSketchImplicitH() { return props.getProperty("sketchImplicitH"); }
    public boolean getAbsoluteLabelVisible() { return isTrue("absoluteLabelVisible"); }
    public File getSketchLoadWorkingDir() { return getFile("sketchLoadWorkingDir"); }
    public void setSketchLoadWorkingDir(String path) { set("sketchLoadWorkingDir", path); }
    public File getSketchSaveWorkingDir() { return getFile("sketchSaveWorkingDir"); }
    public void setSketchSaveWorkingDir(String path) { set("sketchSaveWorkingDir", path); }
    public String getImageImportServiceURL() { return props.getProperty("imageImportServiceURL"); }
    public String getDefaultSaveFormat() { return props.getProperty("defaultSaveFormat"); }
    public void setDefaultSaveFormat(String fmt) { set("defaultSaveFormat", fmt); }
    public boolean isAdvancedSave() { return isTrue("advancedSave"); }
    public void setAdvancedSave(boolean b) { set("advancedSave", String.valueOf(b)); }
    public boolean isvalidateSgroupsAtCreation() { return isTrue("validateSgroupsAtCreation"); }
    public int getAromatizeMethod() { return Integer.parseInt(props.getProperty("aromatizeMethod")); }
    public boolean getSaveLoadZoomFactorToMRV() { return isTrue("saveLoadZoomFactorToMRV"); }
    public String getSketchRendering2d() { return props.getProperty("sketchRendering2d"); }
    public String getSketchRendering3d() { return props.getProperty("sketchRendering3d"); }
    public void setSketchRendering2d(String s) { set("sketchRendering2d", s); }
    public void setSketchRendering3d(String s) { set("sketchRendering3d", s); }
    public String getSketchAnyBond() { return props.getProperty("sketchAnyBond"); }
    public void setSketchCarbonVisibility(String s) { set("sketchCarbonVisibility", s); }
    public void setSketchLigandOrderVisibility(String s) { set("sketchLigandOrderVisibility", s); }
    public boolean isAutoCheckStructure() { return isTrue("autoCheckStructure"); }
    public void setAutoCheckStructure(boolean b) { set("autoCheckStructure", String.valueOf(b)); }
    public void setStartupSelectorShown(boolean b) { set("startupSelectorShown", String.valueOf(b)); }

    /** The recently used files, the latest first. */
    public List<File> getSketchRecentFileList() {
        List<File> files = new ArrayList<File>();
        // A missing key gives "", whose single empty piece is skipped, so the list is empty.
        // Entries are joined with the platform path separator, ':' or ';'.
        for (String name : props.getProperty(RECENT, "").split(File.pathSeparator)) {
            if (!name.isEmpty()) {
                files.add(new File(name));
            }
        }
        return files;
    }

    public void addToSketchRecentFileList(File f) {
        setRecent(f, true);
    }

    public void removeSketchRecentFile(File f) {
        setRecent(f, false);
    }

    private void setRecent(File f, boolean add) {
        List<File> files = getSketchRecentFileList();
        // Drops one entry equal to f's absolute form first, so adding a listed file moves it to
        // the front instead of duplicating it.
        files.remove(f.getAbsoluteFile());
        if (add) {
            files.add(0, f.getAbsoluteFile());
        }
        StringBuilder sb = new StringBuilder();
        // Only the first ten entries are written back; with ten listed, adding a new file drops
        // the oldest one.
        for (File r : files.subList(0, Math.min(RECENT_MAX, files.size()))) {
            // The separator goes only between entries, never before the first.
            sb.append(sb.length() > 0 ? File.pathSeparator : "").append(r.getPath());
        }
        set(RECENT, sb.toString());
    }
}
