/* Stand-in for outside code that cannot be had here. */
package beldetia.struc.graphics;


public class MNameTextBox extends MTextBox {
    public MNameTextBox() {}
    public void setHorizontalAlignment(int a) {}
    public void setPreferredWidth(double w) {}
}
