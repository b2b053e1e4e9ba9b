package beldetia.marvin.sketch.swing;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MTextBox;

/**
 * The format dialog of graphical objects with, when given, the selected structure: their colour and
 * the font size of the text boxes.
 */
public class FormatDialog extends FormatMoleculeDialog {
    private MObject[] objects = new MObject[0];

    @Override
    protected void setMObjects(Object o) {
        objects = (MObject[]) o;
        for (MObject m : objects) {
            if (m instanceof MTextBox) {
                fontSize = (int) Math.round(((MTextBox) m).getFontSize());
            }
        }
    }

    @Override
    protected void apply() {
        for (MObject o : objects) {
            o.setColor(color == null ? o.getColor() : color);
            if (o instanceof MTextBox) {
                ((MTextBox) o).setFontSize(fontSize);
            }
        }
        colorMolecule();
    }
}
