// Stand-in for the structure model library: the page layout of a multipage document.
package beldetia.struc;

import java.io.Serializable;

public class PageSettings implements Serializable {
    private boolean multiPage;
    private int rows = 1;
    private int columns = 1;
    private int selectedPage;
    private final double pageWidth = 21;
    private final double pageHeight = 29.7;

    public boolean isMultiPageEnabled() { return multiPage; }
    public void setMultiPageEnabled(boolean b) { multiPage = b; }
    public int getRowCount() { return rows; }
    public void setRowCount(int n) { rows = n; }
    public int getColumnCount() { return columns; }
    public void setColumnCount(int n) { columns = n; }
    /** Size of one page cell in Angstrom. */
    public double getPageWidth() { return pageWidth; }
    public double getPageHeight() { return pageHeight; }
    public int getSelectedPage() { return selectedPage; }
    public void setSelectedPage(int p) { selectedPage = p; }

    /** Back to the defaults: multipage off, one page, first page selected. */
    public void reset() {
        multiPage = false;
        rows = 1;
        columns = 1;
        selectedPage = 0;
    }

    PageSettings copy() {
        PageSettings s = new PageSettings();
        s.multiPage = multiPage;
        s.rows = rows;
        s.columns = columns;
        s.selectedPage = selectedPage;
        return s;
    }
}
