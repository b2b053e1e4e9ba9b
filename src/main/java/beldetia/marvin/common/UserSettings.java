package beldetia.marvin.common;

import java.awt.Color;
import java.io.File;

public class UserSettings {
    public void setProperty(String key, String value, boolean b) {}
    public String getProperty(String key) { return null; }
    public void setTerminalBondDeletionStyle(String s) {}
    public String getTerminalBondDeletionStyle() { return null; }
    public double getAtomSize() { return 0; }
    public void setCheckerConfigURL(String s) {}
    public void setSketchMolbg2d(Color c) {}
    public void setSketchMolbg3d(Color c) {}
    public Color getSketchMolbg2d() { return null; }
    public Color getSketchMolbg3d() { return null; }
    public void setSketchColorScheme(String s) {}
    public String getSketchColorScheme() { return null; }
    public void setSketchImplicitH(String s) {}
    public String getSketchImplicitH() { return null; }
    public boolean getAbsoluteLabelVisible() { return false; }
    public File getSketchLoadWorkingDir() { return null; }
    public void setSketchLoadWorkingDir(String path) {}
    public File getSketchSaveWorkingDir() { return null; }
    public void setSketchSaveWorkingDir(String path) {}
    public String getImageImportServiceURL() { return null; }
    public String getDefaultSaveFormat() { return null; }
    public void setDefaultSaveFormat(String fmt) {}
    public boolean isAdvancedSave() { return false; }
    public void setAdvancedSave(boolean b) {}
    public boolean isvalidateSgroupsAtCreation() { return false; }
    public int getAromatizeMethod() { return 0; }
    public boolean getSaveLoadZoomFactorToMRV() { return false; }
    public void addToSketchRecentFileList(File f) {}
    public void removeSketchRecentFile(File f) {}
    public String getSketchRendering2d() { return null; }
    public String getSketchRendering3d() { return null; }
    public void setSketchRendering2d(String s) {}
    public void setSketchRendering3d(String s) {}
    public String getSketchAnyBond() { return null; }
    public void setSketchCarbonVisibility(String s) {}
    public void setSketchLigandOrderVisibility(String s) {}
    public boolean isAutoCheckStructure() { return false; }
    public void setAutoCheckStructure(boolean b) {}
    public void setStartupSelectorShown(boolean b) {}
}
