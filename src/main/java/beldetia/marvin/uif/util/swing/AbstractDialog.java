package beldetia.marvin.uif.util.swing;


public abstract class AbstractDialog {
    public void open() {}
    public boolean isCanceled() { return false; }
}
