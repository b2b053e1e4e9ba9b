/* Stand-in for outside code that cannot be had here. */
package beldetia.common.swing.io.input;

import beldetia.common.swing.io.input.handler.AppendInputHandler;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.input.ui.AppendFileChooserFactory;
import beldetia.common.swing.io.input.ui.OpenFileChooserFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import java.awt.Component;
import java.io.File;

public class FileLoader {
    public FileLoader(OpenFileChooserFactory f, OpenInputHandler h, SketchPanel p) {}
    public FileLoader(AppendFileChooserFactory f, AppendInputHandler h, SketchPanel p) {}
    public void openFile(File dir, Component parent) {}
    public boolean isCanceled() { return false; }
    public String getFormat() { return null; }
    public static void openFile(SketchPanel parent, File file, OpenInputHandler h, SketchPanel target, String format) {}
}
