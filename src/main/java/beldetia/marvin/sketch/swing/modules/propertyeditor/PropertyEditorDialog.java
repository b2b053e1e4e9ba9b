package beldetia.marvin.sketch.swing.modules.propertyeditor;


public class PropertyEditorDialog {
    public void showDialog() {}
    public boolean needHistorize() { return false; }
}
