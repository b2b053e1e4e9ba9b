// Stand-in for the structure model library: the text box that shows the molecule's name.
package beldetia.struc.graphics;

public class MNameTextBox extends MTextBox {
    private int horizontalAlignment;
    private double preferredWidth;

    public MNameTextBox() {
    }

    public void setHorizontalAlignment(int a) { horizontalAlignment = a; }
    public void setPreferredWidth(double w) { preferredWidth = w; }
}
