// Stand-in for the structure model library: a text box graphical object placed at one point.
package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MObject;

public class MTextBox extends MObject {
    private String text = "";
    private double fontSize = 12;

    public MTextBox() {
        points = new DPoint3[] {new DPoint3()};
    }

    public String getText() { return text; }
    public void setText(String s) { text = s; }
    /** In points. */
    public double getFontSize() { return fontSize; }
    public void setFontSize(double s) { fontSize = s; }
    public DPoint3 getLocation() { return new DPoint3(points[0]); }
    public void setLocation(DPoint3 p) { points[0] = new DPoint3(p); }
}
