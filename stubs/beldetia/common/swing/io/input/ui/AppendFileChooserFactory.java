/* Stand-in for outside code that cannot be had here. */
package beldetia.common.swing.io.input.ui;


public class AppendFileChooserFactory {
    public AppendFileChooserFactory(String defaultFormat) {}
}
