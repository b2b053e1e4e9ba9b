/* Stand-in for the file dialog library's open-file chooser factory (outside code). */
package beldetia.common.swing.io.input.ui;

import beldetia.common.swing.io.FormatFilters;
import java.io.File;
import javax.swing.JFileChooser;

public class OpenFileChooserFactory {
    private final String defaultFormat;
    private final String title;

    public OpenFileChooserFactory(String defaultFormat) {
        this(defaultFormat, "Open");
    }

    protected OpenFileChooserFactory(String defaultFormat, String title) {
        this.defaultFormat = defaultFormat;
        this.title = title;
    }

    public JFileChooser createFileChooser(File dir) {
        return FormatFilters.createChooser(dir, defaultFormat, title);
    }
}
