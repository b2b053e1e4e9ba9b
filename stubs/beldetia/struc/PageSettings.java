/* Stand-in for outside code that cannot be had here. */
package beldetia.struc;


public class PageSettings {
    public boolean isMultiPageEnabled() { return false; }
    public void reset() {}
    public int getSelectedPage() { return 0; }
    public void setSelectedPage(int p) {}
    public int getColumnCount() { return 0; }
    public int getRowCount() { return 0; }
}
