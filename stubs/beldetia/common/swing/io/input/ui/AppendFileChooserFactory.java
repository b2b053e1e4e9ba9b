/* Stand-in for the file dialog library's append-file chooser factory (outside code). */
package beldetia.common.swing.io.input.ui;

public class AppendFileChooserFactory extends OpenFileChooserFactory {

    public AppendFileChooserFactory(String defaultFormat) {
        super(defaultFormat, "Append");
    }
}
